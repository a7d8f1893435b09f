/*
 * One table row, with the handler that a tap on it opens.
 */
package com.lanmetra.thechurchapp.table;

import com.lanmetra.thechurchapp.NavigationHandler;

public class TableRow {
	public String title;
	public String subtitle;
	public TableImage image;
	public NavigationHandler handler;
}
