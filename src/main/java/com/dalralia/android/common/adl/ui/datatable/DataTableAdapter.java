/*
 * Backs a list view of JSON rows. setRows copies the rows into an array, sorts them by their name
 * column, and applyFilter builds the visible subset that getCount, getItem and getView read.
 * setFilter keeps the last filter text so that a later setRows applies it again. getView fills
 * each row's title from the name column and adds one text line per list-info field, formatting
 * each value by its field's schema type.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.field.DateUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

class DataTableAdapter extends BaseAdapter {

	final DataTableListActivity activity;

	/**
	 * All rows in sorted order; null until setRows is first called, so applyFilter shows nothing
	 * before then.
	 */
	private JSONObject[] rows;
	/**
	 * Rows that pass the current filter; getCount, getItem and getView index into this list, not
	 * into rows.
	 */
	private List visibleRows;
	/**
	 * Last text given to setFilter; null until then, which applyFilter treats as no filter.
	 */
	private String filter;

	private LayoutInflater inflater;

	public DataTableAdapter(DataTableListActivity activity, Context ctx) {
		this.activity = activity;

		inflater = LayoutInflater.from(ctx);

		this.visibleRows = new ArrayList();
		// rows is still null here, so this leaves the visible list empty.
		applyFilter(null);
	}

	public int getCount() {
		return visibleRows.size();
	}

	public Object getItem(int i) {
		return visibleRows.get(i);
	}

	public long getItemId(int i) {
		// Ids are positions in the filtered list, so the same row gets a different id when the
		// filter changes.
		return i;
	}

	public View getView(final int i, View convertView, ViewGroup parent) {
		if (convertView == null) 
			convertView = inflater.inflate(LayoutIds.datatable_list_item, parent, false);

		JSONObject row  = (JSONObject) visibleRows.get(i);

		TextView title = (TextView) convertView.findViewById(ViewIds.title);
		title.setText(row.optString(activity.permissions.getRowNameColumn()));

		LinearLayout info = (LinearLayout) convertView.findViewById(ViewIds.info);
		// The info lines are rebuilt on every call, since a recycled view still holds the lines of
		// the row it showed before.
		info.removeAllViews();

		List infoFields = activity.permissions.getListInfoFields();
		for (Iterator iter = infoFields.iterator(); iter.hasNext(); ) {
			String fieldSpec = (String) iter.next();

			// A spec may end in ':n' to set the line limit, e.g. 'notes:3' shows column notes in
			// at most 3 lines; a non-numeric suffix such as 'notes:x' keeps the limit at 1 but is
			// still cut off.
			int maxLines = 1;
			int colon = fieldSpec.indexOf(':');
			if (colon >= 0) {
				try {
					maxLines = Integer.parseInt(fieldSpec.substring(colon+1));
				} catch (NumberFormatException e) {
					// ignore
				}

				fieldSpec = fieldSpec.substring(0, colon);
			}

			FieldSchema field = activity.permissions.findField(fieldSpec);

			// A missing column gives empty text, and a spec with no matching field is shown raw.
			String text = row.optString(fieldSpec, "");
			if (field != null) {
				text = formatValue(field, text);
			}

			TextView infoItem = new TextView(info.getContext());
			infoItem.setText(text);
			infoItem.setMaxLines(maxLines);
			info.addView(infoItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		return convertView;
	}

	public void setFilter(String text) {
		filter = text;

		applyFilter(filter);

		notifyDataSetChanged();
	}

	/**
	 * A null array is treated as empty; each element is read with optJSONObject.
	 */
	public void setRows(JSONArray rows) {
		if (rows != null) {
			this.rows = new JSONObject[rows.length()];
			for (int i = 0; i < rows.length(); ++i)
				this.rows[i] = rows.optJSONObject(i);
		} else {
			this.rows = new JSONObject[0];
		}

		// Sorting happens once here, so every filtered subset keeps the name order.
		Arrays.sort(this.rows, new RowNameComparator(this));

		// Applies the stored filter again so new data keeps what the user typed.
		applyFilter(filter);

		notifyDataSetChanged();
	}

	/**
	 * Matching is a case-insensitive substring test on the name column, e.g. filter ' Ann ' trims
	 * to 'ann' and matches 'Joanne'. The length check runs before trimming, so a filter of only
	 * spaces trims to '' and keeps every row, as does a null or empty filter.
	 */
	private void applyFilter(String filter) {
		List filteredRows = new ArrayList();

		if (rows != null) {
			if (filter != null && filter.length() > 0) {
				String filterCmp = filter.trim().toLowerCase();
				for (int i = 0; i < rows.length; ++i) {
					JSONObject row = rows[i];

					String name = row.optString(activity.permissions.getRowNameColumn());
					if (name != null && name.toLowerCase().contains(filterCmp))
						filteredRows.add(row);
				}
			} else {
				for (int i = 0; i < rows.length; ++i)
					filteredRows.add(rows[i]);
			}
		}

		visibleRows = filteredRows;
	}

	/**
	 * Turns a raw column value into display text by field type; types not handled here come back
	 * unchanged.
	 */
	private String formatValue(FieldSchema field, String value) {
		if (field.getType().equals("date") || field.getType().equals("datetime") || field.getType().equals("time")) {
			// The first flag is true for date and datetime, the second for time and datetime. A
			// parsed result of 0 is shown as empty text; any other result is shown as milliseconds
			// in the default locale's medium style.
			long d = DateUtils.parseDate(value, field.getFormat(), field.getType().equals("date") || field.getType().equals("datetime"), field.getType().equals("time") || field.getType().equals("datetime"));
			if (d == 0)
				value = "";
			else { 
				DateFormat fmt;
				if (field.getType().equals("date"))
					fmt = DateFormat.getDateInstance(DateFormat.MEDIUM);
				else if (field.getType().equals("time"))
					fmt = DateFormat.getTimeInstance(DateFormat.MEDIUM);
				else
					fmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
				value = fmt.format(new Date(d));
			}
		} else if (field.getType().equals("checkbox")) {
			// Empty or '0' reads as unchecked; any other text, e.g. '1' or 'Y', reads as 'Yes'.
			if (value == null || value.equals("") || value.equals("0"))
				value = "No";
			else
				value = "Yes";
		} else if (field.getType().equals("switch")) {
			if (value == null || value.equals("") || value.equals("0"))
				value = "Off";
			else
				value = "On";
		} else if (field.getType().equals("radio") || field.getType().equals("picklist")) {
			if (value != null) {
				// List items are read as flat value,label pairs: even indexes hold stored values
				// and the next index the label, e.g. {'a','Apple','b','Banana'} turns 'b' into
				// 'Banana'. A value not in the list is left as is.
				for (int i = 0; i < field.getListItems().length; i += 2) {
					if (value.equals(field.getListItems()[i])) {
						value = field.getListItems()[i+1];
						break;
					}
				}
			}
		} else if (field.getType().equals("multipicklist")) {
			if (value != null) {
				StringBuilder b = new StringBuilder();
				// Each comma-separated value is trimmed and mapped to its label, and the labels
				// are joined one per line, e.g. 'a, b' becomes 'Apple' newline 'Banana'. The scan
				// doesn't stop at a match, so if a value repeats in the list its last label wins.
				StringTokenizer st = new StringTokenizer(value, ",");
				while (st.hasMoreElements()) {
					String token = st.nextToken().trim();

					String label = token;
					for (int i = 0; i < field.getListItems().length; i += 2) {
						if (token.equals(field.getListItems()[i])) {
							label = field.getListItems()[i+1];
						}
					}

					if (b.length() > 0) b.append("\n");
					b.append(label);
				}

				value = b.toString();
			}
		}

		return value;
	}

}
