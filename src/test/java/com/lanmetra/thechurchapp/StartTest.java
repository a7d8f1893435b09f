/*
 * Checks the start-up path from SplashActivity to MainActivity or to FailureActivity, and the
 * rules ApplicationStructure.parse applies to a structure document. tabNames and openTab read tabs
 * through Robolectric's TabHost shadow, which records each tab's spec and intent instead of
 * starting its screen; Start also uses them. Every test depends on the server started in setUp.
 * The failing-server test switches StubServer to fail and restores it in a finally block, so later
 * tests see a working server.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.lanmetra.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/**
	 * The labels of the tabs a MainActivity shows, once it has them. Robolectric's TabHost keeps
	 * each tab's spec rather than starting its screen.
	 */
	static List<String> tabNames(SubtabsActivity main) {
		List<String> names = new ArrayList<String>();
		// Checking navItems for null lets waitFor poll this before the structure has loaded: it
		// gives an empty list instead of throwing. A tab with no spec under its name is left out.
		for (int i = 0; main.navItems != null && i < main.navItems.size(); i++) {
			TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(main.navItems.get(i).getName());
			if (spec != null) {
				names.add(shadowOf(spec).getIndicatorLabel());
			}
		}
		return names;
	}

	/**
	 * The screen the named tab runs.
	 */
	static Activity openTab(SubtabsActivity main, String name) {
		// The name must be an existing tab's tag. The tab's intent is launched as a separate
		// activity, so the returned screen runs apart from main.
		return TestSupport.launchIntent(shadowOf(shadowOf(main.getTabHost()).getSpecByTag(name)).getContentAsIntent());
	}

	@Test
	public void splashReachesMainActivityWithTheStructuresTabs() {
		// Reading the count before the splash starts lets the later check prove that this start
		// added exactly one launch.
		int launches = TheChurchApp.getApplicationLaunches();
		Activity main = TestSupport.next(TestSupport.launch(SplashActivity.class, new Intent()));
		assertTrue(main instanceof MainActivity);
		TestSupport.waitFor("the tabs", () -> !tabNames((MainActivity) main).isEmpty());
		assertEquals(List.of("Home", "Locations", "Blog", "Website", "More"), tabNames((MainActivity) main));
		assertTrue(openTab((MainActivity) main, "Home") instanceof FeaturedGroupedTableActivity);
		assertEquals(launches + 1, TheChurchApp.getApplicationLaunches());
		// The tint is read from the shared structure, so the splash path must have stored the
		// loaded structure there.
		assertEquals(0xFF2E4A7A, ApplicationStructure.getSharedStructure().getTintColor());
	}

	@Test
	public void setupWithEveryApiServerFailingReachesFailureActivity() {
		// Clearing the recorded requests first means the host order checked below comes only from
		// this start-up.
		StubServer.requests.clear();
		StubServer.setFailing(true);
		try {
			Activity next = TestSupport.next(TestSupport.launch(SplashActivity.class, new Intent()));
			assertTrue(next instanceof FailureActivity);
		} finally {
			StubServer.setFailing(false);
		}
		String hosts = String.join(" ", StubServer.requests);
		// Each host's first request must come after the previous host's, so setup tries the
		// unnumbered host, then api1, then api2.
		assertTrue(hosts, hosts.indexOf("api.lanmetra.com/apps") < hosts.indexOf("api1.lanmetra.com/apps"));
		assertTrue(hosts, hosts.indexOf("api1.lanmetra.com/apps") < hosts.indexOf("api2.lanmetra.com/apps"));
	}

	@Test
	public void aStructureThatFailsToLoadOpensFailureActivity() {
		// A structure URL the server has no file for makes MainActivity give up and start
		// FailureActivity.
		Intent intent = new Intent().putExtra("structure", "http://api.lanmetra.com/no-such-structure.xml");
		Activity next = TestSupport.next(TestSupport.launch(MainActivity.class, intent));
		assertTrue(next instanceof FailureActivity);
	}

	/**
	 * Wraps the header and tab XML in the structure, header and tabs skeleton, so each case states
	 * only what it varies.
	 */
	private static ApplicationStructure parse(String header, String tabs) {
		ApplicationStructure structure = new ApplicationStructure();
		structure.parse("<structure><header>" + header + "</header><tabs>" + tabs + "</tabs></structure>");
		return structure;
	}

	@Test
	public void structureParseRules() {
		String tab = "<tab><name>News</name><icon>n</icon><handler>rss</handler><url>http://h/n.rss</url></tab>";
		ApplicationStructure structure = parse("<debug>yes</debug><color><red>255</red></color>", tab);
		assertFalse(structure.didFailToLoad());
		assertTrue(structure.inDebugMode());
		// With only red 255 given, the tint is 0xFFFF0000: green and blue count as 0 and alpha is
		// full.
		assertEquals(0xFFFF0000, structure.getTintColor());
		assertEquals(HandlerType.RSSList, structure.getNavigationItems().get(0).getNavigationHandler().getType());

		// "YES" leaves debug mode off, so the match is case-sensitive. The hex colour wins over
		// the red component: #00FF00 gives 0xFF00FF00 even though red 255 is also given.
		structure = parse("<debug>YES</debug><color><hex>#00FF00</hex><red>255</red></color>", tab);
		assertFalse(structure.inDebugMode());
		assertEquals(0xFF00FF00, structure.getTintColor());

		// handlerandroid and linkandroid win over handler and url
		structure = parse("", "<tab><name>Web</name><icon>w</icon><handlerandroid>internalBrowser</handlerandroid>"
				+ "<linkandroid>http://h/android</linkandroid><handler>rss</handler><url>http://h/n.rss</url></tab>");
		NavigationHandler handler = structure.getNavigationItems().get(0).getNavigationHandler();
		assertEquals(HandlerType.InternalBrowser, handler.getType());
		assertEquals("http://h/android", handler.getFeedSource());

		// a tab without its icon fails the whole structure
		structure = parse("", "<tab><name>News</name><handler>rss</handler><url>http://h/n.rss</url></tab>");
		assertTrue(structure.didFailToLoad());
	}
}
