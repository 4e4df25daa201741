/*
 * Supplies one level of the KB tree browser. For a category id, it lists that category's child
 * categories from the shared CategoryRegistry as folders, followed by the FAQs the KB API returns
 * for that category as articles. Choosing a folder reopens TreePluginActivity with the folder's
 * id, and choosing an article opens ViewArticleActivity. Folders come from the cached registry,
 * but the FAQ list is fetched again on every call.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import android.content.Context;
import android.content.Intent;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.plugin.tree.TreeItem;
import com.dalralia.android.common.adl.ui.plugin.tree.TreePlugin;
import com.dalralia.android.common.adl.ui.plugin.tree.TreePluginActivity;
import com.dalralia.android.common.util.HttpRequests;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TreePlugin implementation for the Mobile KB Tree Browser.
 */
public class KbTreeProvider implements TreePlugin {
    @Override
    public List search(Screen screen, String categoryId) {
        try {
            String apiUrl = AdlApp.getInstance().getAppletStore().getValue("kbapi");

            if (apiUrl == null) {
                throw new IllegalArgumentException("Missing Mobile KB API URL");
            }

            // A null or empty id means the top of the tree, which both the API and the registry
            // address as "0".
            if ((categoryId == null) || categoryId.equals("")) {
                categoryId = "0";
            }

            apiUrl = apiUrl +
                    CategoryRegistry.accountQuery() +
                    "&action=getFaqs" +
                    "&lang=en" +
                    "&categoryId=" + URLEncoder.encode(categoryId);

            // The request is sent before the registry is consulted, so a network failure aborts
            // the whole level, folders included.
            HttpEntity entity = HttpRequests.get(apiUrl);
            String json = EntityUtils.toString(entity);
            List itemList = new ArrayList();

            try {
                //add children categories
                List children;

                // For "0" the registry's root list is used directly, so roots appear in the order
                // of the categories response.
                if (categoryId.equals("0")) {
                    children = CategoryRegistry.getInstance().getRootCategories();
                } else {
                    KbCategory category = CategoryRegistry.getInstance().get(categoryId);

                    // An id unknown to the registry yields no folders instead of an error, and its
                    // FAQs are still listed.
                    children = (category != null) ? category.getChildren() : new ArrayList();
                }

                for (Iterator i = children.iterator(); i.hasNext();) {
                    KbCategory category = (KbCategory) i.next();
                    // A folder's node is its parent (null for a root) and its snippet is the
                    // category description; true flags it as a folder.
                    KnowledgeBaseSearchResult result = new KnowledgeBaseSearchResult(
                            category.getId(),
                            category.getParent(),
                            true,
                            category.getName(),
                            category.getDescription());

                    itemList.add(result);
                }

                //add FAQs
                JSONArray arr = new JSONArray(json);

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    // FAQ objects use record_id, record_title, record_preview and category_id,
                    // which differ from the search action's field names.
                    KbCategory category = CategoryRegistry.getInstance().get(obj.getString("category_id"));
                    String title = "Q: " + obj.getString("record_title");
                    String snippet = "Category: " + category.getPath() + "\nA: " + obj.getString("record_preview");
                    KnowledgeBaseSearchResult result = new KnowledgeBaseSearchResult(
                            obj.getString("record_id"),
                            category,
                            false,
                            title,
                            snippet);

                    itemList.add(result);
                }
            } catch (JSONException e) {
                // JSON errors are reported as an IOException with the parser message and rethrown
                // unchanged by the outer catch.
                throw new IOException("Error parsing JSON: " + e.getMessage());
            }

            return itemList;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Intent createItemIntent(Screen screen, Context context, TreeItem item) {
        Intent intent;
        KnowledgeBaseSearchResult result = (KnowledgeBaseSearchResult) item;

        if (result.isFolder()) {
            // Reopens the tree screen under the KBBrowse key, with the folder's category id as
            // input and its name as the title.
            intent = new Intent(context, TreePluginActivity.class);
            intent.putExtra("url", "KBBrowse");
            intent.putExtra("title", result.getTitleText());
            intent.putExtra("input", result.getRecordId());
        } else {
            intent = new Intent(context, ViewArticleActivity.class);
            intent.putExtra("title", result.getTitleText());
            intent.putExtra("id", result.getRecordId());
            // The path of the FAQ's node is passed as the article screen's breadcrumbs.
            intent.putExtra("breadcrumbs", result.getNode().getPath());
        }

        return intent;
    }

    @Override
    public String getNoteText(Screen screen) {
        // The tree browser supplies no note text, unlike the search provider.
        return null;
    }

    //Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Throws the given throwable unchanged through an unchecked, erased cast; it never
        // returns.
        throw (T) thrown;
    }
}
