package com.lanmetra.thechurchapp.table;

import java.util.List;

/**
 * A table feed: a title, a banner, the featured images, plain rows and grouped sections.
 */
public class Table {
	public String title;
	public TableImage bannerImage;
	public List<TableImage> featured;
	public List<TableRow> rows;
	public List<TableSection> sections;
}
