/*
 * Robolectric tests of the locations screen, a tab host with a map tab and a nearby-list tab over
 * one feed. The map must be centred and spanned to fit all pins, and each pin must open its
 * location's detail. The nearby list sorts locations into distance bands from the last known
 * network position, or into one Unknown group when no position is set. An unreachable feed sends
 * the user to the failure screen instead.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.lanmetra.thechurchapp.connectionchurch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest {
	private static final String FEED = TestSupport.FEEDS + "locations.json";

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private static LocationsActivity openLocations() throws HandlerException {
		LocationsActivity activity = (LocationsActivity) TestSupport.open("locations", FEED);
		// The tab host is ready once its current tab has become the first.
		TestSupport.waitFor("the locations tabs", () -> activity.getTabHost().getCurrentTab() == 0);
		return activity;
	}

	/**
	 * Robolectric's tab host keeps each tab's intent without starting it: the tab's screen is
	 * started from that intent.
	 */
	private static Activity tab(LocationsActivity activity, int index) {
		// The current spec is read after switching, so the index chosen here is the one launched.
		activity.getTabHost().setCurrentTab(index);
		return TestSupport.launchIntent(shadowOf(shadowOf(activity.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	@Test
	public void locationsHandlerShowsTitledMapFittedToThePins() throws Exception {
		LocationsActivity activity = openLocations();
		assertEquals("Our Campuses", ((TitleBar) activity.findViewById(R.id.title_bar)).getTitle());

		// Latitudes 47.0379 (Olympia) to 47.6588 (Spokane), longitudes -122.9007 (Olympia) to -117.4260 (Spokane).
		LocationsMapActivity map = (LocationsMapActivity) tab(activity, 0);
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		// The values are in micro-degrees from the extremes above. Latitude span 47.6588 - 47.0379
		// = 0.6209; longitude span -117.4260 - (-122.9007) = 5.4747; centre (47.0379 + 47.6588) /
		// 2 = 47.34835 and (-122.9007 - 117.4260) / 2 = -120.16335. The delta of 1 allows for
		// rounding.
		assertEquals(620900, mapView.getLatitudeSpan(), 1);
		assertEquals(5474700, mapView.getLongitudeSpan(), 1);
		assertEquals(47348350, mapView.getMapCenter().getLatitudeE6(), 1);
		assertEquals(-120163350, mapView.getMapCenter().getLongitudeE6(), 1);

		assertEquals(1, mapView.getOverlays().size());
		MapOverlay pins = (MapOverlay) mapView.getOverlays().get(0);
		assertEquals(5, pins.size());
		// Pins keep the order the nearby list shows with no position set, so index 2 is Olympia.
		assertEquals("Olympia Campus", pins.getItem(2).getTitle());
		assertEquals(47037900, pins.getItem(2).getPoint().getLatitudeE6(), 1);
		// Tapping a pin starts the detail screen with the Location serialised under the location
		// extra.
		pins.onTap(2);
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(LocationDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Olympia Campus", ((Location) detail.getSerializableExtra("location")).name);
	}

	@Test
	public void nearbyGroupsByDistanceFromThePositionAndRowOpensDetail() throws Exception {
		// Without a position every location stays in the Unknown group, in feed order.
		assertEquals("Unknown|Spokane Campus|Downtown Campus|Olympia Campus|Bellevue Campus|Capitol Hill Campus",
				items(((LocationsNearbyActivity) tab(openLocations(), 1)).getListAdapter()));

		// Downtown Seattle: Downtown 0.3 mi, Capitol Hill 1.4, Bellevue 6.1, Olympia 50, Spokane 228.
		android.location.Location here = new android.location.Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(47.6062);
		here.setLongitude(-122.3321);
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The nearby screen is opened again after the position is set, and it now groups by
		// distance from that position.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		LocationsNearbyActivity nearby = (LocationsNearbyActivity) tab(openLocations(), 1);
		ListAdapter adapter = nearby.getListAdapter();
		// With the distances above, Downtown and Capitol Hill fall under 5 miles, Bellevue under
		// 25, Olympia under 100 and Spokane beyond; each group's header row comes before its
		// members.
		assertEquals("Within5Miles|Downtown Campus|Capitol Hill Campus|Within25Miles|Bellevue Campus"
				+ "|Within100Miles|Olympia Campus|Farther|Spokane Campus", items(adapter));
		// Position 3 is the second header, and its view spells the band out.
		assertEquals("Within 25 miles", texts(adapter.getView(3, null, nearby.getListView())));

		// Position 4 is the Bellevue row that follows that header.
		adapter.getView(4, null, nearby.getListView()).performClick();
		Activity detail = TestSupport.next(nearby);
		assertEquals("Bellevue Campus|address|10500 NE 8th St\nBellevue, WA 98004|Service Times|Sundays 9:30 AM|Phone|(425) 555-0125",
				texts(detail.findViewById(R.id.location_detail_tables_container)));
	}

	@Test
	public void unreachableFeedOpensFailureScreen() throws Exception {
		// The .invalid top-level domain never resolves, so the feed load fails.
		Activity activity = TestSupport.open("locations", "http://feeds.unknown.invalid/locations.json");
		Activity failure = TestSupport.next(activity);
		assertTrue(failure instanceof FailureActivity);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Header rows print the enum name of their group type and location rows print their name,
	 * joined by |.
	 */
	private static String items(ListAdapter adapter) {
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			items.append(i == 0 ? "" : "|").append(item instanceof LocationGroup ? ((LocationGroup) item).getLocationGroupType().name() : ((Location) item).name);
		}
		return items.toString();
	}

	/**
	 * Flattens a view tree depth first into its texts joined by |, with no separator before the
	 * first text or for empty ones; a view that is neither text nor group gives an empty string.
	 * For example, children "A", "" and "B" give A|B.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			texts.append(texts.length() == 0 || text.isEmpty() ? "" : "|").append(text);
		}
		return texts.toString();
	}
}
