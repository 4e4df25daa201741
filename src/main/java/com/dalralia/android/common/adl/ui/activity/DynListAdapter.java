package com.dalralia.android.common.adl.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the contents of a dynlist and formats their appearance for
 * the UI.
 */
class DynListAdapter extends BaseAdapter {
    /**
     * Displays a flat list of headers and items built from a JSON root; a search query narrows it.
     */
    final DynListActivity activity;

    /** The root of the hierarchical data to be displayed. */
    private JSONObject root;

    /**
     * The flat list of items that match this adapter's current search
     * query, with category headers added.
     */
    private List items;

    /**
     * The current search query, or null if nothing is currently
     * specified.
     */
    private String query;

    private LayoutInflater inflater;

    
    public DynListAdapter(DynListActivity activity, Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        items = new ArrayList();
    }

    /**
     * Each call runs getItemViewType over every item, so it is linear in the list size and throws
     * on an unknown type.
     */
    public int countItemsOfType(int type) {
        int count = 0;
        for (int i = 0 ; i < getCount() ; i++) {
            if (getItemViewType(i) == type) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject item = (JSONObject) items.get(position);
        // optString returns "" for a missing key, never null, so a missing type is caught by the
        // unknown-type branch.
        String type = item.optString("type");
        if (type == null) {
            throw new IllegalArgumentException("Dynlist view object does not have a type");
        } else if (type.equals("category_list_item")) {
            // The view type numbers 0 and 1 must stay within getViewTypeCount; ListView uses them
            // to recycle views.
            return 0;
        } else if (type.equals("list_item")) {
            return 1;
        } else {
            throw new IllegalArgumentException(
                    "Unknown dynlist view object type: " + type);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // disable list headers, which aren't tappable
        if (getItemViewType(position) == 0) {
            return false;
        }
        
        JSONObject item = (JSONObject) items.get(position);
        // Items without a target object cannot be tapped.
        return (item.optJSONObject("target") != null);
    }

    @Override
    public int getViewTypeCount() {
        // There are two possible types;  list headings and list
        // items.  The headings identify the sections of the screen,
        // and are displayed with a different background color.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject item = (JSONObject) items.get(position);

        switch (getItemViewType(position)) {
            case 0:
                // For a header, its "title" object is rendered; for an ordinary item, the item
                // itself is rendered.
                convertView = bindView(convertView, parent,
                        item.optJSONObject("title"), true);
                break;
            case 1:
                convertView = bindView(convertView, parent, item, false);
                break;
            default:
                // Unreachable in practice, since getItemViewType throws before returning any other
                // value.
                Log.w(DynListActivity.logTag, "Unknown item type: " +
                        getItemViewType(position));
        }

        return convertView;
    }

    /**
     * Fills the given view, inflating a new one if necessary, with the
     * HTML content of the given item.
     */
    public View bindView(View convertView, ViewGroup parent, JSONObject item, boolean isHeader) {
        // If necessary, construct a new view.
        if (convertView == null) {
            // Headers and items share one layout, so recycled views work across both types.
            convertView = inflater.inflate(
                    LayoutIds.list_item_dynlist, parent, false);
        }

        // Get the view content from the data.
        String contentType = item.optString("content_type");
        String content;
        // Only "html" content is shown; any other type displays the literal "???".
        if (contentType != null && contentType.equals("html")) {
            content = item.optString("content_html");
        } else {
            content = "???";
        }

        // Wrap the inner content in an HTML body section with a minimal
        // inline style.
        String html =
            "<!DOCTYPE html>\n" +
            "<html>\n" +
            "<head>\n" +
                "<meta name=\"viewport\" content=\"width=device-width\"/>\n" +
                "<style type=\"text/css\">" +
                    "body {" +
                        "border: 0; padding: 0; " +
                        "background-color: " + (isHeader ? "gray" : "transparent") + "; " +
                        "font-family: Helvetica, Arial, Verdana, sans-serif; " +
                    "}" +
                "</style>\n" +
            "</head>\n" +
            "<body>\n" +
                content + "\n" +
            "</body>\n" +
            "</html>\n";

        // Use the given height field, if any, to tell the WebView
        // how big it should be.  The units for this field are dp,
        // which have to be converted to pixels using the device's
        // display metrics.
        WebView contentView = (WebView) convertView.findViewById(ViewIds.content);
        // A height of -1 or a missing height leaves the recycled view's earlier layout params in
        // place.
        int contentHeightDp = item.optInt("content_height", -1);
        if (contentHeightDp != -1) {
            float contentHeightPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, contentHeightDp,
                activity.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, (int) (contentHeightPx + 0.5));
            contentView.setLayoutParams(layout);
        }

        // Format the view for display and immutability.
        configureWebView(contentView);

        // Load the item's content into the WebView.
        contentView.loadDataWithBaseURL(null, html, "text/html",
                "utf-8", null);
        // Made transparent so the CSS background, gray for headers, shows through.
        contentView.setBackgroundColor(Color.TRANSPARENT);

        return convertView;
    }

    /**
     * Returns a string of words to filter list items by.
     */
    public String getQuery() {
        return query;
    }

    /**
     * Sets a string of words to filter list items by, updating the
     * display as necessary.
     */
    public void setQuery(String query) throws JSONException {
        this.query = query;
        // The list is rebuilt from root on every query change; with a null root it becomes empty.
        this.items = filterItems(query);
        notifyDataSetChanged();
    }

    /**
     * Changes the root object that's formatted in this adapter, and
     * notifies any associated observer.
     */
    public void setRoot(JSONObject root) throws JSONException {
        this.root = root;
        // The current query is reapplied to the new root.
        this.items = filterItems(query);
        notifyDataSetChanged();
    }

    /**
     * Returns the categories and items from the root object that match
     * the given query string, or all of them if the query is null or
     * empty.
     */
    private List filterItems(String query) throws JSONException {
        List items = new ArrayList();
        
        // Return the empty list if we don't have data.
        if (root == null) return items;

        // getJSONObject and getString throw when body or type is missing, and setRoot passes that
        // exception on.
        JSONObject body = root.getJSONObject("body");
        String type = body.getString("type");
        
        // For category lists, include each category that has matching
        // items (or no items at all), followed by its matching items.
        if (type.equals("category_list")) {
            JSONArray categories = body.getJSONArray("children");
            for (int i = 0 ; i < categories.length() ; i++) {
                JSONObject category = categories.getJSONObject(i);
    
                List categoryItems = new ArrayList();
                JSONArray children = category.getJSONArray("children");
                for (int j = 0 ; j < children.length() ; j++) {
                    JSONObject child = children.getJSONObject(j);
                    if (matchesQuery(child, query)) {
                        categoryItems.add(child);
                    }
                }
    
                // Discard this category if none of its items matched the
                // query, unless it has no child items at all.
                if (categoryItems.size() > 0 || children.length() == 0) {
                    // Include the category as a header, unless it has no
                    // title, or it is the first entry and its title is empty.
                    if ((items.size() > 0 && category.optJSONObject("title") != null) ||
                            ! isEmptyTitle(category.optJSONObject("title"))) {
                        items.add(category);
                    }
    
                    for (Iterator j = categoryItems.iterator() ; j.hasNext() ;) {
                        items.add(j.next());
                    }
                }
            }
        }
        
        // For item lists, include everything that matches the query.
        else if (type.equals("item_list")) {
            JSONArray children = body.getJSONArray("children");
            for (int i = 0 ; i < children.length() ; i++) {
                JSONObject child = children.getJSONObject(i);
                if (matchesQuery(child, query)) {
                    items.add(child);
                }
            }
        }
        
        // Otherwise we don't know how to display the given data.
        else {
            throw new IllegalArgumentException("Unknown dynlist view type: " + type);
        }

        return items;
    }

    /**
     * Returns true if the given item's content contains the given
     * query string, or if the query is null or empty.
     */
    private boolean matchesQuery(JSONObject item, String query)
            throws JSONException {
        // Everything is included if no query is specified.
        if (query == null || query.equals("")) {
            return true;
        }

        // If we have a query, normalize it and check that it occurs
        // in the item's contents.
        query = query.trim().toLowerCase();

        // getString throws when content_type is missing, so filtering an item without it fails the
        // whole list.
        String contentType = item.getString("content_type");
        
        // For HTML content we strip the tags from the content and
        // convert it to lowercase before comparing.
        if (contentType.equals("html")) {
            String contentHtml = item.getString("content_html");
            if (contentHtml != null &&
                    StringUtils.stripTags(contentHtml).toLowerCase().contains(query)) {
                return true;
            }
        }
        
        // For a view type we don't understand, throw an exception.
        else {
            // Any content type other than html stops filtering with an exception, though bindView
            // would have shown it as "???".
            throw new IllegalArgumentException("Unknown dynlist view type: " + contentType);
        }
        
        return false;
    }

    /**
     * Returns true if the given title object is missing or has a
     * content height of zero.
     */
    private boolean isEmptyTitle(JSONObject title) {
        // A missing height, given as -1, counts as non-empty; only an explicit 0 marks the title
        // empty.
        return title == null || title.optInt("content_height", -1) == 0;
    }

    /**
     * Sets attributes to the given WebView to format it for proper display.
     */
    private void configureWebView(WebView contentView) {
        // Taps must reach the list row rather than the WebView, otherwise the item click listener
        // never fires.
        contentView.setClickable(false);
        contentView.setLongClickable(false);
        contentView.setFocusable(false);
        contentView.setFocusableInTouchMode(false);
        contentView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        contentView.setHorizontalScrollBarEnabled(false);
        contentView.setVerticalScrollBarEnabled(false);
        contentView.getSettings().setSupportZoom(false);
    }
}
