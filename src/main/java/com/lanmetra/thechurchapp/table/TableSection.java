/*
 * A titled group of rows, listed under a header.
 */
package com.lanmetra.thechurchapp.table;

import java.util.List;

public class TableSection {
	public String title;
	public List<TableRow> rows;
}
