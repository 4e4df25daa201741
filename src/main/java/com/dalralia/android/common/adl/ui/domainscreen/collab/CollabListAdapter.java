/*
 * Feeds a list view with collab items held as JSON objects. loadItems copies the response's
 * "items" array into the full list, and applyFilter builds the visible list from it by a
 * case-insensitive match on title or description. sortItems then orders that list with
 * CollabItemComparator, which reads this adapter's sortBy. Every count, item and view lookup reads
 * only the visible list. Each row's type (folder, document or discussion) picks its layout, the
 * activity's layoutFields set decides which fields appear, and date strings are reformatted for
 * display.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.DateHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CollabListAdapter extends BaseAdapter {
	
	final CollabListActivity activity;
	
	private LayoutInflater inflater;
	
	/**
	 * Display pattern: abbreviated month, day, year, 12-hour time and an AM/PM marker.
	 */
	private DateFormat dateFormat;
	/**
	 * Handed to DateHelper.parse with each date string from an item.
	 */
	private TimeZone timeZone;
	
	/** List of all items loaded *without* the current filter applied. */
	private List items;
	/** List of currently visible items, after the current filter is applied. */
	private List visibleItems; 
	
	/**
	 * The last filter passed to setFilter, kept unnormalised so loadItems can reapply it to newly
	 * loaded items.
	 */
	private String filter;
	
	/**
	 * Package-private so CollabItemComparator can read it directly: 0 title, 1 view count, 2
	 * rating, 3 update date; any other value makes the comparator throw. It starts at 0, so items
	 * sort by title until setSortBy changes it.
	 */
	int sortBy;
	
	public CollabListAdapter(CollabListActivity activity, Context context) {
		this.activity = activity;
		
		inflater = LayoutInflater.from(context);
		
		// No time zone is set on this formatter, so formatted times use the device's default zone.
		dateFormat = new SimpleDateFormat("MMM d, yyyy, h:mm aa");
		
		timeZone = TimeZone.getTimeZone("UTC");
		
		visibleItems = new ArrayList();
		
		// items is still null here, so this leaves visibleItems as an empty list and getCount
		// returns 0 until loadItems runs.
		applyFilter(null);
	}
	
	@Override
	public boolean isEnabled(int position) {
		// All list items are selectable
		return true;
	}
	
	@Override
	public int getViewTypeCount() {
		// 3 = folder, document, discussion
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// A missing "type" becomes the string "null" and throws below. Each known type maps to a
		// value below getViewTypeCount's 3, so recycled views always come from a row of the same
		// layout.
		String type = ((JSONObject)visibleItems.get(position)).optString("type", "null");
		if (type.equals("folder")) return 0;
		if (type.equals("document")) return 1;
		if (type.equals("discussion")) return 2;
		throw new IllegalStateException("Unknown item type: " + type);
	}
	
	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so the same item gets a different id after the filter or sort
		// order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case 0:
			convertView = buildFolderView(position, convertView, parent);
			break;
		case 1:
			convertView = buildDocumentView(position, convertView, parent);
			break;
		case 2:
			convertView = buildDiscussionView(position, convertView, parent);
			break;
		default:
			Log.w(CollabListActivity.TAG, "Unknown item type: " + getItemViewType(position));
			break;
		}
		return convertView;
	}
	
	public String getFilter() {
		return filter;
	}
	
	public void setFilter(String f) {
		// The raw string is stored; trimming and lower-casing happen on applyFilter's local copy,
		// so getFilter returns exactly what was set.
		filter = f;
		applyFilter(f);
		notifyDataSetChanged();
	}
	
	public void loadItems(JSONObject data) throws JSONException {
		// The old list is replaced before parsing. If "items" is missing or an entry isn't an
		// object, JSONException leaves items empty or partial while visibleItems still holds the
		// previous rows.
		items = new ArrayList();
		
		JSONArray array = data.getJSONArray("items");
		for (int i = 0; i < array.length(); i++)
			items.add(array.getJSONObject(i));
		
		applyFilter(filter);
		
		notifyDataSetChanged();
	}
	
	public int getSortBy() {
		return sortBy;
	}
	
	public void setSortBy(int sortBy) {
		// Only a changed value re-sorts, and only the visible list; the full list is sorted
		// whenever applyFilter rebuilds the visible list.
		if (this.sortBy != sortBy) {
			this.sortBy = sortBy;
			sortItems();
			notifyDataSetChanged();
		}
	}
	
	/** Filters 'items' list down to only those that match the given filter and puts
	 * the result in 'visibleItems'. */
	@SuppressWarnings("unchecked")
	private void applyFilter(String f) {
		List results = new ArrayList();
		if (items != null) {
			// A whitespace-only filter passes this check but trims to "", which every title
			// contains, so all items are kept. Example: " Report " becomes "report" and matches
			// the title "Annual Report".
			if (f != null && f.length() > 0) {
				f = f.trim().toLowerCase();
				for (JSONObject item : (List<JSONObject>)items) {
					String itemTitle = item.optString("title", "");
					String itemDesc = item.optString("description", "");
		
					if (itemTitle.toLowerCase().contains(f) || itemDesc.toLowerCase().contains(f))
						results.add(item);
				}
				
			} else {
				// No filter specified, return all items
				for (JSONObject item : (List<JSONObject>)items)
					results.add(item);
			}
		}
		visibleItems = results;
		
		sortItems();
	}
	
	/** Sorts the current 'visibleItems' list based on the current sort type. */
	@SuppressWarnings("unchecked")
	private void sortItems() {
		// A new comparator is built on each call, so it always sees the current sortBy.
		// Arrays.sort on objects is stable, so items that compare equal keep their relative order;
		// the sorted array is then copied back into the same list.
		JSONObject[] sorted = (JSONObject[])visibleItems.toArray(new JSONObject[visibleItems.size()]);
		Arrays.sort(sorted, new CollabItemComparator(this) );
		
		visibleItems.clear();
		for (JSONObject item : sorted)
			visibleItems.add(item);
	}
	
	private View buildFolderView(int position, View convertView, ViewGroup root) {
		// A recycled view is reused as-is, which works because getItemViewType guarantees it came
		// from a folder row.
		if (convertView == null)
			convertView = inflater.inflate(LayoutIds.list_item_collab_folder, root, false);
		
		JSONObject item = (JSONObject)visibleItems.get(position);
		TextView tvTitle = (TextView)convertView.findViewById(ViewIds.title);
		if (tvTitle != null) {
			// optString without a default returns "" when the key is missing, so the emptiness
			// check hides the title for items without one.
			String title = item.optString("title");
			if (activity.layoutFields.contains("title") && title != null && !title.equals("")) {
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(title);
			} else {
				tvTitle.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	private View buildDocumentView(int position, View convertView, ViewGroup root) {
		if (convertView == null)
			convertView = inflater.inflate(LayoutIds.list_item_collab_document, root, false);
		
		bindItemViews(convertView, (JSONObject)visibleItems.get(position));
		
		return convertView;
	}
	
	private View buildDiscussionView(int position, View convertView, ViewGroup root) {
		if (convertView == null)
			convertView = inflater.inflate(LayoutIds.list_item_collab_discussion, root, false);
		
		bindItemViews(convertView, (JSONObject)visibleItems.get(position));
		
		return convertView;
	}
	
	private void bindItemViews(View convertView, JSONObject item) {
		ImageView ivImage = (ImageView)convertView.findViewById(ViewIds.image);
		if (ivImage != null) {
			// A recycled row may still have an image load pending for its previous item, so that
			// load is cancelled before anything else.
			activity.getDialogManager().cancelImageLoad(ivImage);
			
			if ( activity.layoutFields.contains("icon") ) {
				ivImage.setVisibility(View.VISIBLE);
				
				String url = item.optString("thumbnail");
				if (url != null && !url.equals(""))
					activity.getDialogManager().loadImage(ivImage, url);
			} else {
				ivImage.setVisibility(View.GONE);
			}
		}
		
		TextView tvTitle = (TextView)convertView.findViewById(ViewIds.title);
		if (tvTitle != null) {
			String title = item.optString("title");
			if (activity.layoutFields.contains("title") && title != null && !title.equals("")) {
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(title);
			} else {
				tvTitle.setVisibility(View.GONE);
			}
		}
		
		TextView tvDesc = (TextView)convertView.findViewById(ViewIds.description);
		if (tvDesc != null) {
			String desc = item.optString("description");
			if (activity.layoutFields.contains("desc") && desc != null && !desc.equals("")) {
				tvDesc.setVisibility(View.VISIBLE);
				tvDesc.setText(desc);
			} else {
				tvDesc.setVisibility(View.GONE);
			}
		}
		
		TextView tvPubDate = (TextView)convertView.findViewById(ViewIds.pubDate);
		if (tvPubDate != null) {
			String date = item.optString("published");
			if (activity.layoutFields.contains("published") && date != null && !date.equals("")) {
				tvPubDate.setVisibility(View.VISIBLE);
				tvPubDate.setText("Published: " + formatDate(date));
			} else {
				tvPubDate.setVisibility(View.GONE);
			}
		}
		
		TextView tvUpdateDate = (TextView)convertView.findViewById(ViewIds.updateDate);
		if (tvUpdateDate != null) {
			String date = item.optString("updated");
			if (activity.layoutFields.contains("updated") && date != null && !date.equals("")) {
				tvUpdateDate.setVisibility(View.VISIBLE);
				tvUpdateDate.setText("Updated: " + formatDate(date));
			} else {
				tvUpdateDate.setVisibility(View.GONE);
			}
		}
		
		TextView tvAuthor = (TextView)convertView.findViewById(ViewIds.author);
		if (tvAuthor != null) {
			JSONObject author = item.optJSONObject("author");
			if (activity.layoutFields.contains("author") && author != null) {
				
				String authorName = author.optString("fullName");
				if (authorName != null && !authorName.equals("")) {
					tvAuthor.setVisibility(View.VISIBLE);
					tvAuthor.setText(authorName);
				} else {
					tvAuthor.setVisibility(View.GONE);
				}
				
			} else {
				tvAuthor.setVisibility(View.GONE);
			}
		}
		
		RatingBar ratingBar = (RatingBar)convertView.findViewById(ViewIds.ratingBar);
		if (ratingBar != null) {
			// The bar shows whenever the key exists; a non-numeric value falls back to 0 stars.
			if (activity.layoutFields.contains("rating") && item.has("rating")) {
				double rating = item.optDouble("rating", 0);
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setRating((float)rating);
				
			} else {
				ratingBar.setVisibility(View.GONE);
			}
		}
		
		TextView tvStats = (TextView)convertView.findViewById(ViewIds.stats);
		if (tvStats != null) {
			// Example: ratingCount 1 and viewCount 25 give "(1 rating) 25 views". Rating counts
			// are governed by the "rating" field flag, not a separate one.
			String stats = "";
			
			if (activity.layoutFields.contains("rating") && item.has("ratingCount")) {
				int ratingCount = item.optInt("ratingCount", 0);
				stats += "(" + ratingCount + " " + (ratingCount == 1 ? "rating" : "ratings") + ") ";
			}
			
			if (activity.layoutFields.contains("viewcount") && item.has("viewCount")) {
				int viewCount = item.optInt("viewCount", 0);
				stats += viewCount + " " + (viewCount == 1 ? "view" : "views");
			}
			
			// The row stays hidden when neither part applies, leaving stats empty.
			if (stats != null && !stats.equals("")) {
				tvStats.setVisibility(View.VISIBLE);
				tvStats.setText(stats);
			} else {
				tvStats.setVisibility(View.GONE);
			}
		}
	}
	
	private String formatDate(String date) {
		if (date != null) {
			try {
				// Any parse or format failure falls through to returning the input string
				// unchanged.
				Date time = DateHelper.parse(date, timeZone).getTime();
				date = dateFormat.format(time);
			} catch (Exception e) {
				// leave the date unformatted
			}
		}
		return date;
	}
}
