/*
 * Robolectric tests that walk from Bible translations to books to a chapter's verses, log in
 * through the authentication form against the test server, and open a sub-tab screen from the more
 * list. Each screen is opened by handler and feed through TestSupport, and the next one is taken
 * from the intent the previous one started. Table screens are read only after their view state
 * reaches content, because their feeds load in the background.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetra.thechurchapp.connectionchurch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BibleAuthenticationSubtabsTest {
	private static final String MEMBERS = "http://api.lanmetra.com/auth/members";

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/**
	 * Casts the screen, then blocks until the table's feed has loaded, so counts and titles read
	 * afterwards are the loaded ones.
	 */
	private static TableActivity loaded(Activity screen) {
		TableActivity table = (TableActivity) screen;
		TestSupport.waitFor("the table", () -> table.getViewState() == HandlerCommon.VIEW_STATE_CONTENT);
		return table;
	}

	private static String title(Activity screen) {
		return ((TitleBar) screen.findViewById(R.id.title_bar)).getTitle();
	}

	@Test
	public void translationsLeadToBooksAndToAChapter() throws Exception {
		TableActivity translations = loaded(TestSupport.open("bible translations", TestSupport.FEEDS + "bible_translations.json"));
		assertTrue(translations instanceof BibleTranslationActivity);
		// Clicking position 1 picks a row in each list; the rows chosen lead to the World English
		// Bible and then to Psalm 23, whose six verses are checked.
		translations.getListView().performItemClick(null, 1, 1);

		TableActivity books = loaded(TestSupport.next(translations));
		assertTrue(books instanceof BibleBookActivity);
		assertEquals("World English Bible", title(books));
		books.getListView().performItemClick(null, 1, 1);

		TableActivity chapter = loaded(TestSupport.next(books));
		assertTrue(chapter instanceof BibleActivity);
		assertEquals("Psalm 23", title(chapter));
		assertEquals(6, chapter.getListAdapter().getCount());
		View verse = chapter.getListAdapter().getView(0, null, null);
		assertEquals("Yahweh is my shepherd: I shall lack nothing.", ((TextView) verse.findViewById(R.id.row_title)).getText().toString());
	}

	/**
	 * Fills the form opened on the members address and presses log in; the answer arrives later,
	 * so callers wait on the next screen or on a dialog.
	 */
	private static AuthenticationActivity logIn(String username, String password) throws HandlerException {
		AuthenticationActivity form = (AuthenticationActivity) TestSupport.open("authenticator", MEMBERS);
		((EditText) form.findViewById(R.id.username)).setText(username);
		((EditText) form.findViewById(R.id.password)).setText(password);
		form.findViewById(R.id.login_button).performClick();
		return form;
	}

	@Test
	public void goodLoginOpensTheScreenTheAnswerNames() throws Exception {
		AuthenticationActivity form = logIn("anna", "grace123");
		TableActivity members = loaded(TestSupport.next(form));
		// The login answer decides the next screen: here its feed is members.json and its title
		// Members.
		assertEquals(TestSupport.FEEDS + "members.json", members.getIntent().getData().toString());
		assertEquals("Members", title(members));
		assertTrue(form.isFinishing());
	}

	@Test
	public void refusedOrEmptyLoginShowsTheErrorOnTheForm() throws Exception {
		for (String[] login : new String[][] { { "anna", "faith456" }, { "", "" } }) {
			// The wait below only checks that some dialog exists, so the dialog from the previous
			// pass must be cleared first.
			ShadowAlertDialog.reset();
			AuthenticationActivity form = logIn(login[0], login[1]);
			TestSupport.waitFor("the login error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(form.getString(R.string.login_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			// A refused or empty login leaves the form showing its content and starts no other
			// screen.
			assertEquals(HandlerCommon.VIEW_STATE_CONTENT, form.getViewState());
			assertNull(shadowOf(form).getNextStartedActivity());
		}
	}

	@Test
	public void subtabStructureShowsItsTitleAndTabsWithoutTheirTitleBars() throws Exception {
		// Kept so the assertSame at the end proves the sub tabs did not replace the shared
		// structure's tab list.
		List<NavigationItem> mainTabs = ApplicationStructure.getSharedStructure().getNavigationItems();
		TableActivity more = loaded(TestSupport.open("more", TestSupport.FEEDS + "more.json"));
		// Position 4 of the more list is the Ministries entry, which opens the sub-tab screen.
		more.getListView().performItemClick(null, 4, 4);
		StructureFileSubtabsActivity subtabs = (StructureFileSubtabsActivity) TestSupport.next(more);
		assertEquals("Ministries", title(subtabs));
		// Robolectric's TabHost keeps the tab specs without drawing indicators or starting their screens.
		ShadowTabHost tabHost = shadowOf(subtabs.getTabHost());
		// The tabs are added only once the sub-tab structure has loaded, so wait for one before
		// reading any spec.
		TestSupport.waitFor("the sub tabs", () -> tabHost.getSpecByTag("Events") != null);
		assertEquals("Groups", shadowOf(tabHost.getSpecByTag("Groups")).getIndicatorLabel());

		TableActivity groups = loaded(TestSupport.launchIntent(shadowOf(tabHost.getSpecByTag("Groups")).getContentAsIntent()));
		assertEquals(TestSupport.FEEDS + "plain.json", groups.getIntent().getData().toString());
		// A screen started as a sub tab hides its own title bar.
		assertEquals(View.GONE, groups.findViewById(R.id.title_bar).getVisibility());
		// The sub tabs' structure is their own: the main tabs stay as they were.
		assertSame(mainTabs, ApplicationStructure.getSharedStructure().getNavigationItems());
	}
}
