/*
 * Turns table JSON into a Table, reading the top-level rows and each section's rows through the
 * same row reader. Optional strings become empty when missing, while image sources become null. A
 * list element of the wrong type throws JSONException, which aborts the whole parse.
 */
package com.lanmetra.thechurchapp.table;

import com.lanmetra.thechurchapp.NavigationHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the table format: {"title","bannerImage","featured":[image urls],"rows":[row],
 * "sections":[{"title","rows":[row]}]}, row = {"title","subtitle","image","handler","url"}.
 * Missing lists read as empty.
 */
public class TableParser {

	public Table parse(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		Table table = new Table();
		// optString without a default gives "" for a missing title, never null.
		table.title = object.optString("title");
		// The banner always exists as an object, with a null source when the key is missing.
		table.bannerImage = new TableImage(object.optString("bannerImage", null));

		table.featured = new ArrayList<TableImage>();
		JSONArray featured = optArray(object, "featured");
		for (int i = 0; i < featured.length(); i++) {
			table.featured.add(new TableImage(featured.getString(i)));
		}

		table.rows = parseRows(optArray(object, "rows"));

		table.sections = new ArrayList<TableSection>();
		JSONArray sections = optArray(object, "sections");
		for (int i = 0; i < sections.length(); i++) {
			// Throws JSONException when a section is not an object, so one bad section fails the
			// whole table.
			JSONObject section = sections.getJSONObject(i);
			TableSection tableSection = new TableSection();
			tableSection.title = section.optString("title");
			tableSection.rows = parseRows(optArray(section, "rows"));
			table.sections.add(tableSection);
		}

		return table;
	}

	private List<TableRow> parseRows(JSONArray rows) throws JSONException {
		List<TableRow> tableRows = new ArrayList<TableRow>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			TableRow tableRow = new TableRow();
			tableRow.title = row.optString("title");
			tableRow.subtitle = row.optString("subtitle");
			tableRow.image = new TableImage(row.optString("image", null));
			// Both values become "" when absent, so each row gets a handler even when it names
			// none.
			tableRow.handler = new NavigationHandler(row.optString("handler"), row.optString("url"));
			tableRows.add(tableRow);
		}
		return tableRows;
	}

	/**
	 * A missing key, or a value that is not an array, both read as an empty array, so callers can
	 * loop without null checks.
	 */
	private JSONArray optArray(JSONObject object, String name) {
		JSONArray array = object.optJSONArray(name);
		return array != null ? array : new JSONArray();
	}
}
