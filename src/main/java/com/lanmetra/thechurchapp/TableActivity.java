package com.lanmetra.thechurchapp;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.thechurchapp.table.Table;
import com.lanmetra.thechurchapp.table.TableAdapter;
import com.lanmetra.thechurchapp.table.TableParser;
import com.lanmetra.thechurchapp.table.TableRow;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain table: the feed at the intent's data, its rows as the list. A tapped row opens its own
 * handler.
 */
public class TableActivity extends StatefulListActivity implements StructureDelegate
{
    static final private String TAG = "TableActivity";
    static final private int LAYOUT = R.layout.table;

    protected Table table = null;
    private List<Object> items = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT);
		showLoading();

		String feedUrl = getIntent().getData().toString();
		getHandlerCommon().loadStructure(feedUrl, this);
	}

	/* 
	 * StructureDelegate methods
	 */
	@Override
	public void StructureLoaded(String json) {
		try {
			table = new TableParser().parse(json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			showError();
			return;
		}

		setTitle(table.title);
		// Headers must be added to the list before its adapter is set.
		configureContentForDisplay();
		items = getItems();
		setListAdapter(new TableAdapter(this, items, getImageLoader()));
		showContent();
	}

	@Override
	public void StructureLoadError(Exception e) {
		Log.e(TAG, e.toString());
		showError();
	}

	/**
	 * The list's items in order, each a TableRow or a TableSection header.
	 */
	protected List<Object> getItems() {
		return new ArrayList<Object>(table.rows);
	}

	/**
	 * Maps a list position to an item index, for screens with a list header.
	 */
	protected int getRowPositionOffset(int position) {
		return position;
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		TableRow row = (TableRow) items.get(getRowPositionOffset(position));
		NavigationHandler.loadHandler(TAG, row.handler, row.title, this);
	}
}
