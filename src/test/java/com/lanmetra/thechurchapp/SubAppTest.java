/*
 * Covers opening a second app from inside this one. AppDetail's open button starts MainActivity
 * under the app key SISTER, whose feed and structure requests go through the launching app's
 * wrapper with both keys. A cancelled result then brings back the launching key and the same
 * shared structure. The other test checks that an unknown key shows an error and leaves the
 * current app as it was. tearDown resets the current ApplicationInstance so that a test failing
 * midway does not leave the sub app current for the next test.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.lanmetra.stubs.StubServer;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.api.SetupDelegate;
import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.ApplicationInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SubAppTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		ApplicationInstance.setCurrentInstance(ApplicationInstance.getInstance("YOUR_APP_KEY", false));
	}

	@Test
	public void appDetailOpensTheSubAppsTabsWithTheReferrerKeyAndItsButtonReturns() throws Exception {
		// The launching app's setup gives the wrapper that every feed goes through.
		final boolean[] setUp = new boolean[1];
		// setup reports back through the delegate. The one-element array lets the lambda see the
		// callback's result. The error callback leaves the flag false, so a failed setup ends in a
		// waitFor timeout.
		Lanmetra.getInstance().setup(new SetupDelegate() {
			public void SetupLoaded(String structureUrl) {
				setUp[0] = true;
			}

			public void SetupLoadError(Exception e) {
			}
		});
		TestSupport.waitFor("the setup", () -> setUp[0]);

		// Kept so the end of the test can prove the very same structure object is shared again,
		// not a reloaded one.
		ApplicationStructure launching = ApplicationStructure.getSharedStructure();
		Activity detail = DetailTest.openDetail("appDetail", "app.json");
		detail.findViewById(R.id.detail_open).performClick();
		final Intent[] started = new Intent[1];
		// Assigning inside the condition captures the intent as soon as it is recorded, because
		// getNextStartedActivity removes what it returns.
		TestSupport.waitFor("the sub app", () -> (started[0] = shadowOf(detail).getNextStartedActivity()) != null);
		Activity main = TestSupport.launchIntent(started[0]);
		assertEquals("SISTER", ApplicationInstance.getCurrentInstance().getAppKey());
		TabHost tabs = ((MainActivity) main).getTabHost();
		// The first tab becoming current shows the sub app's structure has loaded and its tabs are
		// built.
		TestSupport.waitFor("the sub app's tabs", () -> tabs.getCurrentTab() == 0);
		assertEquals("News", shadowOf(tabs).getCurrentTabSpec().getTag());
		assertTrue(shadowOf(tabs).getSpecByTag("Website") != null);

		// Under Robolectric a tab's screen runs on its own, so its sub-app button finishes just it.
		Activity tab = TestSupport.launchIntent(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
		// Requires the app key SISTER to come before the referrer key YOUR_APP_KEY later in the
		// same request.
		String referred = "\\S*appkey=SISTER\\S*referrerkey=YOUR_APP_KEY.*";
		// %2F is the URL-encoded slash, so the destination carries the feed path as an encoded
		// query value.
		TestSupport.waitFor("the tab's feed", () -> String.join(" ", StubServer.requests).matches(".*/wrapper\\?destination=\\S*feeds%2Fplain.json" + referred));
		assertTrue(String.join(" ", StubServer.requests).matches(".*/wrapper\\?destination=\\S*sister%2Fstructure.xml" + referred));
		View subAppButton = tab.findViewById(R.id.titlebar_sub_app_button);
		assertEquals(View.VISIBLE, subAppButton.getVisibility());
		subAppButton.performClick();
		assertTrue(tab.isFinishing());
		// Delivering a cancelled result to detail acts as the sub app closing. The checks after it
		// show that this switches the current key and structure back.
		shadowOf(detail).receiveResult(started[0], Activity.RESULT_CANCELED, null);
		assertEquals("YOUR_APP_KEY", ApplicationInstance.getCurrentInstance().getAppKey());
		assertSame(launching, ApplicationStructure.getSharedStructure());
	}

	@Test
	public void anUnknownAppKeyReportsTheError() {
		String current = ApplicationInstance.getCurrentInstance().getAppKey();
		Activity utility = TestSupport.launch(AppUtilityActivity.class, new Intent());
		((EditText) utility.findViewById(R.id.app_key)).setText("NO_SUCH_APP");
		utility.findViewById(R.id.open_button).performClick();
		TestSupport.waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The dialog title must be the app's error_app_not_opened string, and the current key must
		// be unchanged.
		assertEquals(utility.getString(R.string.error_app_not_opened), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(current, ApplicationInstance.getCurrentInstance().getAppKey());
	}
}
