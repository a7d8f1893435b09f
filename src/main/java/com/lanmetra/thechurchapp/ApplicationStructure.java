/*
 * Holds the app's navigation tabs, theme settings and tint color, read from an XML structure
 * document, and keeps one process-wide instance of itself. parse registers SAX listeners on a
 * RootElement tree, runs Xml.parse, and fills the fields as each element ends. A single mutable
 * NavigationItem gathers one tab at a time and is copied into the list when that tab ends.
 * populateMenu gives each menu entry its list position as its id, and menuItemSelected uses that
 * id as the list index to start the tab's intent. parse must run on the shared instance before the
 * menu methods, which read its list.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;

import com.lanmetra.util.ColorUtil;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.ParseUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ApplicationStructure {
	private static final String TAG = "Structure";
	private static final String STRUCTURE = "structure";
	private static final String HEADER = "header";
	private static final String TABS = "tabs";
	private static final String DEBUG = "debug";
	private static final String THEME = "theme";
	private static final String OFFLINE_ART = "offlineart";
	private static final String COLOR = "color";
	private static final String HEX = "hex";
	private static final String RED = "red";
	private static final String GREEN = "green";
	private static final String BLUE = "blue";
	private static final String TAB = "tab";
	private static final String NAME = "name";
	private static final String TAB_ICON = "icon";
	private static final String HANDLER = "handler";
	private static final String HANDLER_PRIORITY = "handlerandroid";
	private static final String URL = "url";
	private static final String LINK_PRIORITY = "linkandroid";

	private static final String STRUCTURE_BASE_URL = "http://dashboard.example/platform/feeds/structure.php?url=";

	/**
	 * Guarded by the class lock; it is set directly or created empty on first get.
	 */
	private static ApplicationStructure sharedStructure;

	/**
	 * Set by parse: false when Xml.parse completes, true when it throws.
	 */
	private boolean loadFailure;
	private boolean debugMode;

	private String theme;
	private URL offlineArt;

	/**
	 * Filled from the header color element; getTintColor prefers the hex string and falls back to
	 * the three components.
	 */
	private String tintColorHex;
	private double tintColorRed;
	private double tintColorGreen;
	private double tintColorBlue;

	/**
	 * Filled by parse in document order and null until parse runs.
	 */
	private List<NavigationItem> navigationItems;
	/**
	 * Starts at 0, so getCurrentNavigationItem returns the first tab before any menu selection.
	 */
	private int navigationIndex;

	public static void setSharedStructure(ApplicationStructure structure) {
		synchronized (ApplicationStructure.class) {
			sharedStructure = structure;
		}
	}

	/**
	 * Creates an empty instance when none is set; that instance has no navigation items until
	 * parse runs.
	 */
	public static ApplicationStructure getSharedStructure() {
		synchronized (ApplicationStructure.class) {
			if (sharedStructure == null) {
				sharedStructure = new ApplicationStructure();
			}
		}

		return sharedStructure;
	}

	/**
	 * Ids and order equal list positions, so the third tab gets id 2, which menuItemSelected reads
	 * back as the list index.
	 */
	public static void populateMenu(final Menu menu) {
		List<NavigationItem> menuItems = ApplicationStructure.getSharedStructure().getNavigationItems();
		int i = 0;
		
		for (NavigationItem item : menuItems) {
			menu.add(Menu.NONE, i, i, item.getName());
			i++;
		}
	}

	public static void menuItemSelected(MenuItem item, Context context) {
		ApplicationStructure structure = ApplicationStructure.getSharedStructure();
		List<NavigationItem> navItems = structure.getNavigationItems();
		// The item id is the list index assigned by populateMenu.
		NavigationHandler nextHandler = navItems.get(item.getItemId()).getNavigationHandler();
		Intent nextIntent;
		
		// The index is recorded only after startActivity returns, so a HandlerException is logged
		// and leaves the current item unchanged.
		try {
			nextIntent = nextHandler.getIntent(context);
			context.startActivity(nextIntent);
			structure.setNavigationIndex(item.getItemId());
		} catch (HandlerException e) {
			Log.e("MenuItemSelected", e.toString());
		}
	}

	/**
	 * The root is the first tab's handler; this throws when there are no tabs or that handler is
	 * null or of Undefined type.
	 */
	public NavigationHandler resolveRootHandler() throws HandlerException {
		if (navigationItems == null || navigationItems.isEmpty()) {
			throw new HandlerException("Structure found no navigation items.");
		}
		
		NavigationHandler root = navigationItems.get(0).getNavigationHandler();
		
		if (root == null || root.type == HandlerType.Undefined) {
			throw new HandlerException("Could not resolve root handler.");
		}
		
		return root;
	}

	public String getIdentity() {
		return TAG;
	}

	/**
	 * Always returns null; results land in the fields. The list is replaced on every call, even if
	 * parsing later fails. The header is optional, but tabs and each tab's name, icon and handler
	 * are required, and a missing one makes Xml.parse throw.
	 */
	public Object parse(String xmlString) {
		RootElement root = new RootElement(STRUCTURE);
		final Element header = root.getChild(HEADER);
		final Element tabs = root.requireChild(TABS);

		final Element color = header.getChild(COLOR);

		final Element tab = tabs.requireChild(TAB);

		navigationItems = new ArrayList<NavigationItem>();
		// One reused instance: the listeners below write into it, and the tab end listener copies
		// it and then resets it.
		final NavigationItem currentTab = new NavigationItem(false);

		header.getChild(DEBUG).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				debugMode = body.equals("yes");
			}
		});

		header.getChild(THEME).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				theme = body;
			}
		});

		header.getChild(OFFLINE_ART).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				offlineArt = ParseUtil.optionalUrl(TAG, body);
			}
		});

		color.getChild(HEX).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				tintColorHex = ParseUtil.optionalString(TAG, body);
			}
		});

		color.getChild(RED).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				tintColorRed = ParseUtil.optionalNumber(TAG, body);
			}
		});

		color.getChild(GREEN).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				tintColorGreen = ParseUtil.optionalNumber(TAG, body);
			}
		});

		color.getChild(BLUE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				tintColorBlue = ParseUtil.optionalNumber(TAG, body);
			}
		});

		tab.requireChild(NAME).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentTab.setName(ParseUtil.requiredString(TAG, body));
			}
		});

		tab.requireChild(TAB_ICON).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentTab.icon = ParseUtil.requiredString(TAG, body);
			}
		});

		// The default handler is only skipped when handlerandroid ends before handler inside the
		// same tab, because the check runs at handler's end.
		tab.getChild(HANDLER_PRIORITY).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentTab.getPriorityHandler().resolveType(body);
			}
		});

		tab.requireChild(HANDLER).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				if (!currentTab.priorityHandlerDefined()) {
					currentTab.getDefaultHandler().resolveType(body);
				}
			}
		});

		tab.getChild(LINK_PRIORITY).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentTab.getPriorityHandler().setFeedUri(body);
			}
		});

		// As with the handler pair, linkandroid only overrides url when it appears earlier in the
		// tab.
		tab.getChild(URL).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				if (!currentTab.priorityHandlerDefined()) {
					currentTab.getDefaultHandler().setFeedUri(body);
				}
			}
		});

		// Copying is needed because reuse clears currentTab for the next tab; adding it directly
		// would leave every entry pointing at one object. Tabs whose returnsData is false are
		// logged and dropped.
		tab.setEndElementListener(new EndElementListener() {
			public void end() {
				if (currentTab.returnsData()) {
					navigationItems.add(currentTab.copy());
					Log.i(TAG, "Nav item found: " + currentTab.getName());
				} else {
					Log.e(TAG, "Nav item returns no data: " + currentTab.getName());
				}
				
				currentTab.reuse();
			}
		});

		try {
			Xml.parse(xmlString, root.getContentHandler());
			Log.i("ApplicationStructure", "Parsed");
			loadFailure = false;
		} catch (Exception e) {
			Log.e("ApplicationStructure", "Problem parsing InputStream", e);
			loadFailure = true;
		}

		return null;
	}

	/*******************/
	/* Debug Accesors */
	/*****************/

	public boolean inDebugMode() {
		return debugMode;
	}

	/******************/
	/* Load Metadata */
	/*****************/

	public boolean notLoaded() {
		// True when parsing failed or when no shared instance has been set or created yet.
		return didFailToLoad() || sharedStructure == null;
	}

	public boolean didFailToLoad() {
		return loadFailure;
	}

	/*******************/
	/* Navigation Info */
	/*****************/

	public List<NavigationItem> getNavigationItems() {
		return navigationItems;
	}

	private void setNavigationIndex(int index) {
		navigationIndex = index;
	}

	public NavigationItem getCurrentNavigationItem() {
		// Returns null before parsing or when the stored index is past the end of the list.
		return navigationItems != null && navigationIndex < navigationItems.size() ? navigationItems.get(navigationIndex) : null;
	}

	/*****************/
	/* Theme Attrs! */
	/***************/

	public String getTheme() {
		return theme;
	}

	public URL getOfflineArt() {
		return offlineArt;
	}

	public int getTintColor() {
		// A non-blank hex string wins; otherwise any component above 0 selects ColorUtil.rgb. For
		// example, blank hex with red 0.2 and green and blue 0 takes the rgb path, and all
		// components 0 yields 0.
		return LangUtil.isNotBlank(tintColorHex) ? Color.parseColor(tintColorHex) : (tintColorRed > 0 || tintColorGreen > 0 || tintColorBlue > 0) ? ColorUtil.rgb(tintColorRed, tintColorGreen, tintColorBlue) : 0;
	}

}
