/*
 * Shows a title-sorted list of data sheets read from a JSON array string in the jsonDataSheets
 * intent extra. Tapping a row hands it to DataSheetClickListener. Parsing happens once, in
 * onCreate, and any JSON error leaves the list empty instead of failing the screen.
 */
package com.dalralia.android.common.adl.ui.products;

import android.os.Bundle;
import android.util.Log;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class DataSheetsActivity extends AdlListActivity {
	private static final String TAG = DataSheetsActivity.class.getName();

	public DataSheetsActivity() {
	}

	@Override
	public int getListLayoutId() {
		return LayoutIds.data_sheets;
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		String json = getIntent().getStringExtra("jsonDataSheets");
		DataSheet[] dataSheets;
		try {
			JSONArray jsonArray = new JSONArray(json);
			dataSheets = parseDataSheets(jsonArray);
		} catch (JSONException e) {
			Log.w(TAG, "Error parsing data sheets", e);
			// An empty array gives the adapter nothing to show and keeps dataSheets definitely
			// assigned.
			dataSheets = new DataSheet[0];
		}
		setListAdapter(new DataSheetAdapter(this, this, android.R.layout.simple_list_item_1, dataSheets));
		getListView().setOnItemClickListener(new DataSheetClickListener(this));
	}
	
	private DataSheet[] parseDataSheets(JSONArray jsonArray) throws JSONException {
		// One bad element, either a non-object or one lacking TITLE or DATASHEET_URL, throws out
		// of this loop, so the whole list falls back to empty.
		DataSheet[] array = new DataSheet[jsonArray.length()];
		for (int i=0; i<array.length; ++i) {
			array[i] = new DataSheet(jsonArray.getJSONObject(i));
		}
		Arrays.sort(array, new DataSheetComparator(this));
		return array;
	}
}
