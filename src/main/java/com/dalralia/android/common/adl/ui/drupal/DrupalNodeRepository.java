/*
 * Reads Drupal node lists and vote data through a DrupalClient built from the applet store,
 * configured by values from the screen and the applet store. loadNodes builds a positional query
 * for a category and looks for a cached result in the NodeCache keyed by that query. On a miss or
 * a forced update it calls taxonomy.selectNodes, filters the raw nodes into DrupalNode objects and
 * writes them back. Vote and page-view calls go to votingapi services and copy the returned totals
 * onto the node. The cache must be registered through clearCache before any load or save.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.content.Context;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.drupal.DrupalClient;
import com.dalralia.android.common.json.CmsValue;
import com.dalralia.android.common.util.FileCache;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DrupalNodeRepository {

    /**
     * Registers a NodeCache in the app cache directory with FileCache. loadNodes, loadNodeIds and
     * saveNodes look it up under the name NodeCache gives it, so this must run before them.
     */
    public static void clearCache(Context c) {
        NodeCache cache = new NodeCache(c.getCacheDir());
        FileCache.register(cache);
    }

    private Screen screen;
    /**
     * Client for every remote call here, not only voting ones; selectNodes also uses it for
     * taxonomy.selectNodes.
     */
    private DrupalClient votingApi;

    public DrupalNodeRepository(Screen screen) {
        this.screen = screen;
        votingApi = DrupalClient.fromProperties(AdlApp.getInstance().getAppletStore());
    }

    /**
     * Required screen and applet values throw IllegalArgumentException when missing; the optional
     * applet values below return null instead.
     */
    public String getCategoryTypeTid() {
        String categoryTypeTid = screen.getValue("categorytypetid");
        if (categoryTypeTid == null) {
            throw new IllegalArgumentException("Drupal ADL screen is missing the categorytypetid property.");
        }
        return categoryTypeTid;
    }

    public String getContentTypesVid() {
        String contentTypesVid = screen.getValue("contenttypesvid");
        if (contentTypesVid == null) {
            throw new IllegalArgumentException("Drupal ADL screen is missing the contenttypesvid property.");
        }
        return contentTypesVid;
    }

    /**
     * Splits the screen's comma-separated contenttypetids, for example 42,43, into the tid strings
     * that selectNodes compares against.
     */
    public List getContentTypeTids() {
        String contentTypesString = screen.getValue("contenttypetids");
        if (contentTypesString == null) {
            throw new IllegalArgumentException("Drupal screen is missing contenttypes property");
        }
        return StringUtils.split(contentTypesString, ',', true);
    }

    public String getAppletTid() {
        String appletTid = AdlApp.getInstance().getAppletStore().getValue("drupalapplettid");
        if (appletTid == null) {
            throw new IllegalArgumentException("ADL applet is missing the drupalapplettid property.");
        }
        return appletTid;
    }

    public String getAppletVid() {
        String appletVid = AdlApp.getInstance().getAppletStore().getValue("drupalappletvid");
        if (appletVid == null) {
            throw new IllegalArgumentException("ADL applet is missing the drupalappletvid property.");
        }
        return appletVid;
    }

    public String getFilterTids() {
        return screen.getValue("filtertids");
    }

    public String getSourceContentTypeVid() {
        return AdlApp.getInstance().getAppletStore().getValue("sourcecontenttypevid");
    }

    public String getDocumentSecurityVid() {
        return AdlApp.getInstance().getAppletStore().getValue("documentsecurityvid");
    }

    public String getSecureDocumentTid() {
        return AdlApp.getInstance().getAppletStore().getValue("securedocumenttid");
    }

    /**
     * The cache key is derived from the query only, so two calls for the same category with
     * different extensionMap values share one cached list. forceUpdate skips the cached copy but
     * still rewrites it with the fresh result.
     */
    public List loadNodes(String categoryTid, String extensionMap, boolean forceUpdate) {
        List querySpec = buildNodeQuery(categoryTid);
        NodeCache cache = (NodeCache)FileCache.getCache("cmsSelectNodes");
        String key = cache.buildCacheKey(querySpec);
        List rawNodes = cache.readNodes(key);
        if (rawNodes == null || forceUpdate) {
            rawNodes = selectNodes(categoryTid, extensionMap, querySpec);
            cache.writeNodes(key, rawNodes);
        }
        return rawNodes;
    }

    /**
     * Returns the cached DrupalNode list for the category, or null when nothing is cached; it
     * never contacts the server.
     */
    public List loadNodeIds(String categoryTid, String extensionMap) {
        List querySpec = buildNodeQuery(categoryTid);
        NodeCache cache = (NodeCache)FileCache.getCache("cmsSelectNodes");
        String key = cache.buildCacheKey(querySpec);
        return cache.readNodes(key);
    }
    
    /**
     * Overwrites the cached list under the same key loadNodes uses; extensionMap is not used.
     */
    public void saveNodes(String categoryTid, String extensionMap, List rawNodes)
    {
        List querySpec = buildNodeQuery(categoryTid);
        NodeCache cache = (NodeCache)FileCache.getCache("cmsSelectNodes");
        String key = cache.buildCacheKey(querySpec);
        cache.writeNodes(key,rawNodes);
    }

    /**
     * Rating and count are zeroed first, so when the returned totals lack a value the node shows
     * zero rather than a stale figure. The first element of the service result must be a map with
     * average and count entries.
     */
    public void loadVote(DrupalNode node) {
        node.setRating(0.0);
        node.setRatingCount(0);

        List args = new ArrayList();
        args.add(new CmsValue("node"));
        args.add(new CmsValue(node.getNid()));
        CmsValue value = (CmsValue)votingApi.callService("votingapi.getContentVotes", args).get(0);
        applyVotes(node, value.getMap());
    }

    /**
     * Sends the vote string, 0 to 100 from DrupalNodeActions.submitRating, and applies the totals
     * returned by the call.
     */
    public void setVote(DrupalNode node, String vote) {
        List args = new ArrayList();
        args.add(new CmsValue("node"));
        args.add(new CmsValue(node.getNid()));
        args.add(new CmsValue(vote));
        CmsValue value = (CmsValue)votingApi.callService("votingapi.setVote", args).get(0);
        applyVotes(node, value.getMap());
    }

    /**
     * The new count comes from the node's local value; for example, 9 local views sends 10. The
     * node is updated only after the call returns, so a thrown failure leaves it unchanged.
     */
    public void incrementPageViews(DrupalNode node) {
        int pageViews = node.getPageViews() + 1;
        List args = new ArrayList();
        args.add(new CmsValue("node"));
        args.add(new CmsValue(node.getNid()));
        args.add(new CmsValue(pageViews + ""));
        votingApi.callService("votingapi.setPageViews", args);
        node.setPageViews(pageViews);
    }

    /**
     * The list serves as positional arguments for taxonomy.selectNodes and as cache-key input.
     * Changing its order or contents changes the request and means existing cache entries are no
     * longer found.
     */
    private List buildNodeQuery(String categoryTid) {
        List querySpec = new ArrayList();

        List categoryClauses = new ArrayList();
        categoryClauses.add(new CmsValue(getAppletTid()));
        categoryClauses.add(new CmsValue(getCategoryTypeTid()));
        categoryClauses.add(new CmsValue(categoryTid));

        // Added only when the screen defines filtertids, which also changes the cache key.
        String filterTids = getFilterTids();
        if (filterTids != null) {
            categoryClauses.add(new CmsValue(filterTids));
        }

        querySpec.add(new CmsValue(categoryClauses));

        // Always empty here; content types are filtered on the client in selectNodes.
        List contentTypeClauses = new ArrayList();
        querySpec.add(new CmsValue(contentTypeClauses));

        // conjunction
        querySpec.add(new CmsValue("and"));

        querySpec.add(new CmsValue("0"));

        Integer pagerStart = 0;
        querySpec.add(new CmsValue(pagerStart.intValue()));

        // order by clause
        querySpec.add(new CmsValue("n.sticky DESC, n.created DESC"));
        return querySpec;
    }

    /**
     * Keeps only nodes that are not sticky, carry a term from the applet vocabulary, and carry a
     * term whose tid equals categoryTid. That tid must appear in contenttypetids, and its vid must
     * equal contenttypesvid. For example, categoryTid 42 with contenttypetids 42,43 keeps a node
     * whose term 42 is in the contenttypesvid vocabulary. Votes embedded in the raw node are
     * applied when present.
     */
    private List selectNodes(String categoryTid, String extensionMap, List querySpec) {
        List result = votingApi.callService("taxonomy.selectNodes", querySpec);

        // an empty result or a single empty string means no nodes were found
        if (result.size() == 0 || (((CmsValue)result.get(0)).getType() == 1 &&
                                   ((CmsValue)result.get(0)).getString().equals(""))) {
            return new ArrayList();
        }

        List rawNodes = ((CmsValue)result.get(0)).getList();

        List cookedNodes = new ArrayList();

        // Configuration is read once before the loop, so a missing required value throws before
        // any node is processed.
        String categoryTypeTid = getCategoryTypeTid();
        String appletVid = getAppletVid();
        List contentTypeTids = getContentTypeTids();
        String contentTypesVid = getContentTypesVid();
        String sourceContentTypeVid = getSourceContentTypeVid();
        String documentSecurityVid = getDocumentSecurityVid();
        String secureDocumentTid = getSecureDocumentTid();

        for (int i = 0; i < rawNodes.size(); ++i) {
            CmsValue rawNodeValue = (CmsValue)rawNodes.get(i);
            Map rawNode = rawNodeValue.getMap();

            // Nodes with sticky equal to 1 are dropped, even though the query orders them first.
            CmsValue stickyValue = (CmsValue)rawNode.get("sticky");
            if (stickyValue != null && stickyValue.getString() != null && stickyValue.getString().equals("1")) {
                continue;
            }

            CmsValue taxonomyValue = (CmsValue)rawNode.get("taxonomy");
            if (taxonomyValue != null) {
                boolean containsApplet = false;
                Map categoryTerm = null;
                Map sourceContentTypeTerm = null;
                boolean containsSecureDocument = false;

                Iterator termValues;
                // Type 7 is read with getList and any other type with getMap; both are walked the
                // same way afterwards.
                if (taxonomyValue.getType() == 7) {
                    termValues = taxonomyValue.getList().iterator();
                } else {
                    termValues = taxonomyValue.getMap().values().iterator();
                }

                while (termValues.hasNext()) {
                    CmsValue termValue = (CmsValue)termValues.next();
                    Map term = termValue.getMap();
                    CmsValue vidValue = (CmsValue)term.get("vid");
                    // Terms without a vid are skipped. The branches are checked in order and the
                    // first match wins, so a term in the applet vocabulary is never taken as the
                    // category term. A later matching term replaces an earlier categoryTerm.
                    if (vidValue != null) {
                        String tid = ((CmsValue)term.get("tid")).getString();
                        String vid = vidValue.getString();

                        if (vid.equals(appletVid)) {
                            containsApplet = true;
                        } else if (tid.equals(categoryTypeTid)) {
                            // ignore
                        } else if (sourceContentTypeVid != null && vid.equals(sourceContentTypeVid)) {
                            sourceContentTypeTerm = term;
                        } else if (documentSecurityVid != null && vid.equals(documentSecurityVid)) {
                            // A term in the security vocabulary marks the node secure only when
                            // its tid is the configured secure tid; other terms in that vocabulary
                            // are ignored.
                            if (secureDocumentTid != null && tid.equals(secureDocumentTid)) {
                                containsSecureDocument = true;
                            }
                        } else if (tid.equals(categoryTid)) {
                            categoryTerm = term;
                        }
                    }
                }

                // categoryTid2 is the tid that matched categoryTid, so in effect the requested
                // category itself must be among the content type tids.
                if (containsApplet && categoryTerm != null) {
                    String categoryTid2 = ((CmsValue)categoryTerm.get("tid")).getString();
                    String categoryVid = ((CmsValue)categoryTerm.get("vid")).getString();

                    boolean matchingType = false;
                    Iterator contentTypeTidsIter = contentTypeTids.iterator();
                    while (contentTypeTidsIter.hasNext()) {
                        String contentTypeTid = (String)contentTypeTidsIter.next();
                        if (categoryTid2.equals(contentTypeTid)) {
                            matchingType = true;
                            break;
                        }
                    }
                    if (matchingType && contentTypesVid.equals(categoryVid)) {
                        DrupalNode node = new DrupalNode(rawNode, categoryTerm, extensionMap,
                                sourceContentTypeTerm, containsSecureDocument);
                        CmsValue votesValue = (CmsValue)rawNode.get("votes");
                        if (votesValue != null) {
                            applyVotes(node, votesValue.getMap());
                        }
                        cookedNodes.add(node);
                    }
                }
            }
        }

        return cookedNodes;
    }

    /**
     * Both average and count must be present in the map, and each total is read from a nested
     * value entry. Average takes type 4 as a double, type 2 as an int, and otherwise parses the
     * string, so the text 3.5 yields 3.5. Count takes type 2 or parses the text. An unparsable
     * string throws NumberFormatException, and an outer type other than 8 leaves the node's value
     * untouched.
     */
    private void applyVotes(DrupalNode node, Map votesMap) {
        CmsValue averageValue = (CmsValue)votesMap.get("average");
        if (averageValue.getType() == 8) {
            CmsValue valueValue = (CmsValue)averageValue.getMap().get("value");
            if (valueValue != null) {
                if (valueValue.getType() == 4) {
                    node.setRating(valueValue.getDouble());
                } else if (valueValue.getType() == 2) {
                    node.setRating((double)valueValue.getInt());
                } else {
                    node.setRating(Double.parseDouble(valueValue.getString()));
                }
            }
        }

        CmsValue countValue = (CmsValue)votesMap.get("count");
        if (countValue.getType() == 8) {
            CmsValue valueValue = (CmsValue)countValue.getMap().get("value");
            if (valueValue != null) {
                if (valueValue.getType() == 2) {
                    node.setRatingCount(valueValue.getInt());
                } else {
                    node.setRatingCount(Integer.parseInt(valueValue.getString()));
                }
            }
        }
    }

}
