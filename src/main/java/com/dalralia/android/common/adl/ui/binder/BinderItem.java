/*
 * Holds one binder entry as four strings (title, link, icon, detail) and converts it to and from
 * JSON and to an HTML anchor. The static helpers turn a list into a JSON array string stored under
 * the key "binderJSON", either in the app preferences or in the user data held by AdlApp, and
 * parse that string back into a list. Each load method returns an empty list when its key is
 * absent, so a load only sees what the matching store method wrote under that key.
 */
package com.dalralia.android.common.adl.ui.binder;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.util.StreamException;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BinderItem {
    public String title;
    public String link;
    public String icon;
    public String detail;

    /**
     * optString returns an empty string, not null, for a missing key, so every field of a parsed
     * item is non-null.
     */
    public BinderItem(JSONObject json) {
        title = json.optString("title");
        link = json.optString("link");
        icon = json.optString("icon");
        detail = json.optString("detail");
    }

    public JSONObject toJson() {
        // put declares the checked JSONException, so it is rethrown unchecked to keep toJson free
        // of a throws clause.
        try {
            JSONObject json = new JSONObject();
            json.put("title", title);
            json.put("link", link);
            json.put("icon", icon);
            json.put("detail", detail);

            return json;
        }
        catch(JSONException ex) {
            throw new RuntimeException("JSONExceptipn", ex);
        }

    }

    /**
     * Both link and title pass through StringUtils.escapeXml before being placed in the markup;
     * sendBrochureEmail builds its email list from this output.
     */
    public String toHtmlLink() {
        StringBuilder sb = new StringBuilder();

        sb.append("<a href=\"");
        sb.append(StringUtils.escapeXml(link));
        sb.append("\">");
        sb.append(StringUtils.escapeXml(title));
        sb.append("</a>");

        return sb.toString();
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * A null list yields an empty array, so storing null writes "[]" rather than removing the key.
     */
    private static JSONArray toJsonArray(List<BinderItem> items) {
        JSONArray json = new JSONArray();

        if(items != null) {
            for(BinderItem item : items) {
                json.put(item.toJson());
            }
        }

        return json;
    }

    /**
     * getJSONObject throws JSONException when an element is not an object, so one bad entry fails
     * the whole parse.
     */
    public static List<BinderItem> fromJsonArray(JSONArray json) throws JSONException{
        List<BinderItem> items = new ArrayList<BinderItem>(json.length());

        if(json != null) {
            for(int i = 0;  i < json.length(); ++i) {
                items.add(new BinderItem(json.getJSONObject(i)));
            }
        }

        return items;
    }

    /**
     * A missing preference gives an empty list; a present but malformed string makes the JSONArray
     * constructor throw JSONException.
     */
    static List<BinderItem> loadBinders() throws JSONException {
        String binderJSON = AdlApp.getInstance().getPrefs().getString("binderJSON", null);
        List<BinderItem> items;

        if(binderJSON != null) {
            items = fromJsonArray(new JSONArray(binderJSON));
        }
        else {
            items = new ArrayList<BinderItem>();
        }

        return items;
    }

    /**
     * Overwrites the whole stored array under "binderJSON"; it is not merged with what was stored
     * before.
     */
    static void storeBinders(List<BinderItem> binders) {
        JSONArray json = toJsonArray(binders);
        AdlApp.getInstance().getPrefs().putString("binderJSON", json.toString());
    }

    /**
     * Same parsing as loadBinders, but the string comes from the user properties map instead of
     * the preferences.
     */
    static List<BinderItem> loadBindersFromMap() throws JSONException {
        Map<String, String> userData = AdlApp.getInstance().getUserProperties();

        String binderJSON = userData.get("binderJSON");
        List<BinderItem> items;

        if(binderJSON != null) {
            items = fromJsonArray(new JSONArray(binderJSON));
        }
        else {
            items = new ArrayList<BinderItem>();
        }

        return items;
    }

    /**
     * Wraps the serialized array in a one-entry map under the same "binderJSON" key that
     * loadBindersFromMap reads back.
     */
    static void storeBindersInMap(List<BinderItem> binders) throws StreamException {
        Map<String,String> entry = new HashMap<String,String>();
        JSONArray json = toJsonArray(binders);
        entry.put("binderJSON", json.toString());

        AdlApp.getInstance().setUserData(entry, false);
    }
}
