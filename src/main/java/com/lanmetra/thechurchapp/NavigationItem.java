/*
 * Holds one navigation entry's name, icon and two handlers, and decides which handler runs. The
 * priority handler is used whenever it reports itself defined, otherwise the default one. Both
 * getNavigationHandler and returnsData go through that choice, and copy and reuse treat both
 * handlers alike.
 */
package com.lanmetra.thechurchapp;

/**
 * One tab: its name and icon, the default handler from handler/url and the priority handler from
 * handlerandroid/linkandroid, which wins once it has a type.
 */
public class NavigationItem {
	private String name;
	public String icon;
	/**
	 * Both handlers exist from construction, so the getters never return null, even before
	 * anything has been parsed into them.
	 */
	private NavigationHandler defaultHandler = new NavigationHandler();
	private NavigationHandler priorityHandler = new NavigationHandler();

	/**
	 * The subtab flag goes to both handlers, so whichever one is later chosen already knows
	 * whether it runs inside a tab.
	 */
	public NavigationItem(boolean subtab) {
		defaultHandler.setSubtabHandler(subtab);
		priorityHandler.setSubtabHandler(subtab);
	}

	/**
	 * The false passed here only reaches handlers that the next lines replace at once, so the copy
	 * keeps whatever the copied handlers carry.
	 */
	public NavigationItem copy() {
		NavigationItem item = new NavigationItem(false);
		item.name = name;
		item.icon = icon;
		item.defaultHandler = defaultHandler.copy();
		item.priorityHandler = priorityHandler.copy();
		return item;
	}

	/**
	 * Clears the entry in place so the same object can be filled again, keeping its two handler
	 * objects rather than making new ones.
	 */
	public void reuse() {
		name = null;
		icon = null;
		defaultHandler.reuse();
		priorityHandler.reuse();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public NavigationHandler getDefaultHandler() {
		return defaultHandler;
	}

	public NavigationHandler getPriorityHandler() {
		return priorityHandler;
	}

	public boolean priorityHandlerDefined() {
		return priorityHandler.isDefined();
	}

	public NavigationHandler getNavigationHandler() {
		return priorityHandlerDefined() ? priorityHandler : defaultHandler;
	}

	/**
	 * True only when the chosen handler is defined and has a feed URI; a defined handler with no
	 * feed gives false.
	 */
	public boolean returnsData() {
		NavigationHandler handler = getNavigationHandler();
		return handler.isDefined() && handler.getFeedUri() != null;
	}
}
