package com.dalralia.android.common.feed;

import com.dalralia.android.common.util.DateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses feed items from a JSON data feed.
 */
public class FeedJsonParser {
	/**
	 * Parses a JSON string and return as a FeedResult object.
	 */
	public static FeedResult parseFeed(String jsonFeed) throws JSONException {
        // A missing "data" array throws JSONException and fails the whole feed.
        JSONObject top = new JSONObject(jsonFeed);
        JSONArray data = top.getJSONArray("data");
        
        List items = new ArrayList();
        for (int i = 0; i < data.length(); i++) {
        	FeedItem parsedItem = parseItem(data.getJSONObject(i));
        	// Hidden items are dropped, so the result can hold fewer items than "data".
        	if (parsedItem != null) items.add(parsedItem);
        }
		// Kind 2 marks a JSON feed; the RSS parser uses 1.
		return new FeedResult(2, 
				(FeedItem[])items.toArray(new FeedItem[items.size()]));
	}
	
	/**
	 * Translates a single feed item. Returns null for hidden items.
	 */
	private static FeedItem parseItem(JSONObject itemData) throws JSONException {
		if (itemData.optBoolean("is_hidden", false)) {
			return null;
		}
		FeedItem item = new FeedItem();
		item.setId(itemData.optString("id"));
		item.setTitle(itemData.optString("name"));
		item.setLink(itemData.optString("link"));
		// Falls back to "message" when "description" is absent; optString returns an empty string
		// for a missing key, not null.
		if (itemData.has("description")) {
			item.setDescription(itemData.optString("description"));
		} else {
			item.setDescription(itemData.optString("message"));
		}
		
		// optString gives "" when both time fields are missing: the item then has no date.
		String dateStr;
		if (itemData.has("updated_time")) {
			dateStr = itemData.optString("updated_time");
		} else {
			dateStr = itemData.optString("created_time");
		}
		if (dateStr.length() > 0) {
			TimeZone tz = TimeZone.getTimeZone("UTC");
			item.setDate(DateHelper.parse(dateStr, tz).getTime());
		}
		item.setImageUrl(itemData.optString("picture"));
		
		if (itemData.has("from")) {
			// getJSONObject throws when "from" is not an object, failing the whole feed.
			item.setAuthor(itemData.getJSONObject("from").optString("name"));
		}
		
		// If no link was specified, attempt to extract one from the end
		// of the description.
		if (item.getLink() == null || item.getLink().equals("")) {
			item.setLink(extractLink(item.getDescription()));
		}
		return item;
	}
	
	/**
	 * Extracts a URL from the end of a string.
	 * Returns null if no URL is detected at the end.
	 */
	private static String extractLink(String input) {
		if (input != null) {
			String s = input.trim();
			if (s.length() > 0) {
				// With no space, lastSpace is -1 and the whole string is the last word.
				int lastSpace = s.lastIndexOf(' ');
				String lastWord = s.substring(lastSpace + 1);
				if (lastWord.startsWith("http://") || lastWord.startsWith("https://")) {
					return lastWord;
				}
			}
		}
		return null;
	}
}
