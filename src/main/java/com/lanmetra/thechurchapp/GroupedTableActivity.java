package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.table.TableSection;

import java.util.ArrayList;
import java.util.List;

/**
 * The table's sections, each a header followed by its rows.
 */
public class GroupedTableActivity extends TableActivity
{
    static final private String TAG = "GroupedTableActivity";

	@Override
	protected List<Object> getItems() {
		List<Object> items = new ArrayList<Object>();
		for (TableSection section : table.sections) {
			items.add(section);
			items.addAll(section.rows);
		}
		return items;
	}
}
