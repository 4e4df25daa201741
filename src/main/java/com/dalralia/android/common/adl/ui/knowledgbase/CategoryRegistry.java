/*
 * Builds and caches one shared tree of knowledge base categories fetched from the KB API.
 * getInstance loads it lazily on first use through loadCategories, which downloads the flat
 * category list, indexes it by id, links each category to its parent, and fills in each category's
 * breadcrumb path. clearInstance drops the cache, so the next getInstance call downloads the list
 * again. The search and tree providers reuse accountQuery to start their own request URLs, and
 * they look up categories by id in the shared instance.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import android.util.Log;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.util.HttpRequests;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * a Knowledge Base category registry.
 *
 * @see com.dalralia.android.common.adl.ui.knowledgbase.KbCategory
 */
public class CategoryRegistry {
    private static final String TAG = CategoryRegistry.class.getName();
    /**
     * Cached registry. It is null until the first getInstance call, and null again after
     * clearInstance.
     */
    private static CategoryRegistry instance;

    public static CategoryRegistry getInstance() {
        if (instance == null) {
            // If loading throws, the exception propagates from here and instance stays null, so
            // the next call retries the download.
            instance = loadCategories();
        }

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Every category from the last load, keyed by its id string, with KbCategory values.
     */
    private Map categoriesById;
    /**
     * Holds categories whose parent_id is "0" or names an id absent from the response, in response
     * order.
     */
    private List rootCategories; //top-level categories

    public KbCategory get(String id) {
        // Returns null for an id that was not in the loaded list.
        return (KbCategory) categoriesById.get(id);
    }

    public List getRootCategories() {
        return rootCategories;
    }

    /**
     * Copies the keys into an array, orders them with CategoryIdComparator, and returns them in a
     * new list that callers can change without touching the registry.
     */
    public List getSortedIds() {
        String[] ids = new String[categoriesById.size()];
        int index = 0;

        for (Iterator i = categoriesById.keySet().iterator(); i.hasNext();) {
            ids[index++] = (String) i.next();
        }

        Arrays.sort(ids, new CategoryIdComparator());

        List idList = new ArrayList();

        for (int i = 0; i < ids.length; i++) {
            idList.add(ids[i]);
        }

        return idList;
    }

    /**
     * The start of each knowledge base request's query: the account from the settings
     * DalraliaKbUserName and DalraliaKbPassword, as "?faqusername=...&faqpassword=...".
     */
    static String accountQuery() {
        // Each value is URL-encoded, so characters such as & or = in the account settings cannot
        // break the query.
        return "?faqusername=" + URLEncoder.encode(AdlApp.getInstance().getConfig().get("DalraliaKbUserName"))
                + "&faqpassword=" + URLEncoder.encode(AdlApp.getInstance().getConfig().get("DalraliaKbPassword"));
    }

    private static CategoryRegistry loadCategories() {
        try {
            Log.i(TAG, "Loading knowledgebase categories");

            // The appended account query starts with "?", so the stored kbapi value is used as a
            // base URL without a query of its own.
            String apiUrl = AdlApp.getInstance().getAppletStore().getValue("kbapi");

            if (apiUrl == null) {
                throw new IllegalArgumentException("Missing Mobile KB API URL");
            }

            apiUrl = apiUrl +
                    accountQuery() +
                    "&action=getCategories";

            HttpEntity entity = HttpRequests.get(apiUrl);
            String json = EntityUtils.toString(entity);
            Map categoriesById = new HashMap();
            List rootCategories = new ArrayList();
            CategoryRegistry registry;

            // Expects a JSON array of category objects, each with at least id and parent_id plus
            // the fields KbCategory reads.
            JSONArray arr = new JSONArray(json);

            // The first pass only indexes every category, so the second pass can find a parent
            // wherever it appears in the array.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                KbCategory category = new KbCategory(obj);

                categoriesById.put(category.getId(), category);
            }

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String id = obj.getString("id");
                String parentId = obj.getString("parent_id");
                KbCategory category = (KbCategory) categoriesById.get(id);
                KbCategory parent = null;

                // A parent_id of "0" marks a top-level category. A parent id missing from the map
                // also lands in rootCategories instead of failing.
                if ((parentId != null) && !parentId.equals("0")) {
                    parent = (KbCategory) categoriesById.get(parentId);
                }

                if (parent != null) {
                    category.setParent(parent);
                    parent.addChild(category);
                } else {
                    rootCategories.add(category);
                }
            }

            // The third pass runs after all parent links exist. It walks up from each category and
            // prepends ancestor names, so Wi-Fi under Network under Home becomes "Home > Network >
            // Wi-Fi".
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String id = obj.getString("id");
                KbCategory category = (KbCategory) categoriesById.get(id);
                String path = category.getName();
                KbCategory parent = category.getParent();

                while (parent != null) {
                    path = parent.getName() + " > " + path;
                    parent = parent.getParent();
                }

                category.setPath(path);
            }

            Log.i(TAG, "Knowledgebase categories loaded");

            registry = new CategoryRegistry(categoriesById, rootCategories);

            return registry;
        } catch (Throwable e) {
            // Checked exceptions from the HTTP and JSON calls are rethrown unchanged, so
            // getInstance does not need to declare them.
            throw sneakyThrow(e);
        }
    }

    private CategoryRegistry(Map categoriesById, List rootCategories) {
        this.categoriesById = categoriesById;
        this.rootCategories = rootCategories;
    }

    //Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e), and the
        // method never returns.
        throw (T) thrown;
    }
}
