/*
 * Robolectric tests of how handler strings map to screens, of the options menu built from the
 * shared app structure, and of loading a structure through the wrapper service.
 * NavigationHandler.getIntent turns a handler string into an intent and throws for handlers that
 * have no screen, and loadHandler shows a toast in that case. The structure test runs setup before
 * loadStructure and then checks that the feed request went through the wrapper address.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.lanmetra.stubs.StubServer;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.connectionchurch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void handlerStringsResolveToTheirScreens() throws HandlerException {
		// A bare built activity is enough as the context for resolving intents.
		Activity context = Robolectric.buildActivity(Activity.class).get();
		assertEquals(HeaderPlainTableActivity.class.getName(), new NavigationHandler("header plain", "http://h/t.json").getIntent(context).getComponent().getClassName());
		assertEquals(TableActivity.class.getName(), new NavigationHandler("plain", "http://h/t.json").getIntent(context).getComponent().getClassName());

		// a .pdf feed forces the PDF screen, which keeps no history
		Intent pdf = new NavigationHandler("internalBrowser", "http://h/bulletin.pdf?v=2").getIntent(context);
		assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
		// The mask checks only that flag, whatever other flags the intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, pdf.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);

		// unsupported and undefined handlers give no screen: loadHandler toasts instead
		for (String handler : new String[] { "email", "unknown" }) {
			try {
				new NavigationHandler(handler, "http://h/x").getIntent(context);
				// This line is reached only if no exception was thrown, and the failure message
				// names the handler.
				fail(handler);
			} catch (HandlerException expected) {
			}
		}
		NavigationHandler.loadHandler("test", new NavigationHandler("email", "mailto:a@b.c"), context);
		assertEquals(context.getString(R.string.error_content_is_unavailable), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(context).getNextStartedActivity());
	}

	@Test
	public void optionsMenuListsTheTabsAndOpensOne() {
		ApplicationStructure structure = new ApplicationStructure();
		structure.parse("<structure><tabs><tab><name>Home</name><icon>h</icon><handler>plain</handler><url>http://h/a.json</url></tab>"
				+ "<tab><name>Web</name><icon>w</icon><handler>internalBrowser</handler><url>http://h/p.html</url></tab></tabs></structure>");
		// populateMenu and menuItemSelected take no structure, so the shared one is set first.
		ApplicationStructure.setSharedStructure(structure);
		Activity context = Robolectric.buildActivity(Activity.class).get();
		Menu menu = new RoboMenu(context);
		ApplicationStructure.populateMenu(menu);
		assertEquals(2, menu.size());
		assertEquals("Web", menu.getItem(1).getTitle());
		ApplicationStructure.menuItemSelected(menu.getItem(1), context);
		assertEquals(BrowserActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
		// Each item's id is its tab's index, so the second tab has id 1.
		assertEquals(1, menu.getItem(1).getItemId());
	}

	@Test
	public void loadStructureGoesThroughTheWrapperAndFailsOverToAnError() {
		// A one-element array lets the anonymous delegates write the result that the waits poll.
		final String[] result = new String[1];
		StructureDelegate delegate = new StructureDelegate() {
			public void StructureLoaded(String structure) {
				result[0] = structure;
			}

			public void StructureLoadError(Exception e) {
				result[0] = "error";
			}
		};
		// the setup gives the wrapper_url constant
		Lanmetra.getInstance().setup(new com.lanmetra.thechurchapp.api.SetupDelegate() {
			public void SetupLoaded(String structureUrl) {
				result[0] = structureUrl;
			}

			public void SetupLoadError(Exception ex) {
				result[0] = "error";
			}
		});
		TestSupport.waitFor("setup", () -> result[0] != null);
		// Both are cleared so the checks below see only the result and the requests of
		// loadStructure.
		result[0] = null;
		StubServer.requests.clear();
		Lanmetra.getInstance().loadStructure(TestSupport.FEEDS + "home.json", "plain", delegate);
		TestSupport.waitFor("the feed", () -> result[0] != null);
		assertTrue(result[0].contains("\"sections\""));
		// The feed address reaches the wrapper URL-encoded in the destination parameter.
		assertTrue(StubServer.requests.toString(), StubServer.requests.stream().anyMatch(r -> r.contains("/wrapper?destination=http%3A%2F%2Fapi.lanmetra.com%2Ffeeds%2Fhome.json")));

		// a missing feed is an error that is asked for again, through the wrapper once each time
		result[0] = null;
		Lanmetra.getInstance().loadStructure(TestSupport.FEEDS + "missing.json", "plain", delegate);
		TestSupport.waitFor("the error", () -> result[0] != null);
		assertEquals("error", result[0]);
		// No request wraps the wrapper address itself, so the retries do not nest.
		assertEquals(0, StubServer.requests.stream().filter(r -> r.contains("destination=http%3A%2F%2Fapi.lanmetra.com%2Fwrapper")).count());
		// More than two wrapped requests for the missing feed show that it was asked for again.
		assertTrue(StubServer.requests.stream().filter(r -> r.contains("/wrapper?destination=http%3A%2F%2Fapi.lanmetra.com%2Ffeeds%2Fmissing.json")).count() > 2);

		result[0] = null;
		// An empty feed address also ends in StructureLoadError.
		Lanmetra.getInstance().loadStructure("", "plain", delegate);
		TestSupport.waitFor("the error", () -> result[0] != null);
		assertEquals("error", result[0]);
	}
}
