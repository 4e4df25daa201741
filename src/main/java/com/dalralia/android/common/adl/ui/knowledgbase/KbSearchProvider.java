/*
 * Runs a free-text search against the KB API and turns each hit into a KnowledgeBaseSearchResult,
 * then builds the Intent that opens a chosen hit in ViewArticleActivity. Each hit's category is
 * looked up in the shared CategoryRegistry, so the first search also downloads the categories if
 * they are not cached yet. The category's path travels in the result and becomes the article
 * screen's breadcrumbs.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import android.content.Context;
import android.content.Intent;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.plugin.search.SearchPlugin;
import com.dalralia.android.common.adl.ui.plugin.search.SearchResult;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalralia.android.common.util.HttpRequests;

/**
 * SearchPlugin implementation for the Mobile KB Search Tool.
 */
public class KbSearchProvider implements SearchPlugin {
    @Override
    public List search(Screen screen, String query) {
        try {
            String apiUrl = AdlApp.getInstance().getAppletStore().getValue("kbapi");

            if (apiUrl == null) {
                throw new IllegalArgumentException("Missing Mobile KB API URL");
            }

            // A null or blank query falls back to "router", the same text getNoteText returns.
            query = (query == null) ? "" : query.trim();

            if (query.equals("")) {
                query = "router";
            }

            // The encoded query is appended last, and the language is fixed to en.
            apiUrl = apiUrl +
                    CategoryRegistry.accountQuery() +
                    "&action=search" +
                    "&lang=en" +
                    "&q=" + URLEncoder.encode(query);

            HttpEntity entity = HttpRequests.get(apiUrl);
            String json = EntityUtils.toString(entity);
            List itemList = new ArrayList();

            try {
                JSONArray arr = new JSONArray(json);

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    // Each hit carries id, category_id, question and answer. category_id is
                    // resolved through the registry to get the breadcrumb path.
                    KbCategory category = CategoryRegistry.getInstance().get(obj.getString("category_id"));
                    String title = "Q: " + obj.getString("question");
                    // For example, a hit in category path "Home > Network" with answer "Restart
                    // it" gives the snippet "Category: Home > Network\nA: Restart it".
                    String snippet = "Category: " + category.getPath() + "\nA: " + obj.getString("answer");
                    // false marks the result as an article rather than a folder.
                    KnowledgeBaseSearchResult rec = new KnowledgeBaseSearchResult(
                            obj.getString("id"),
                            category,
                            false,
                            title,
                            snippet);

                    itemList.add(rec);
                }
            } catch (JSONException e) {
                // Parse errors become an IOException carrying the parser message, which the outer
                // catch rethrows unchanged.
                throw new IOException("Error parsing JSON: " + e.getMessage());
            }

            return itemList;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Intent createItemIntent(Screen screen, Context context, SearchResult item) {
        // Expects items built by search above; any other SearchResult type fails this cast with
        // ClassCastException.
        KnowledgeBaseSearchResult result = (KnowledgeBaseSearchResult) item;
        Intent intent = new Intent(context, ViewArticleActivity.class);

        intent.putExtra("title", result.getTitleText());
        intent.putExtra("id", result.getRecordId());
        // The path of the result's node becomes the breadcrumbs shown by the article screen.
        intent.putExtra("breadcrumbs", result.getNode().getPath());

        return intent;
    }

    @Override
    public String getNoteText(Screen screen) {
        return "router";
    }

    //Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Throws the given throwable unchanged through an unchecked, erased cast; it never
        // returns.
        throw (T) thrown;
    }
}
