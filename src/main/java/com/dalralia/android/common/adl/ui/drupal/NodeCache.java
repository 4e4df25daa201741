/*
 * File-backed cache of node lists for DrupalNodeRepository, registered under the name
 * cmsSelectNodes. Keys are hashes of the serialized query. Entries are JSON arrays of node values:
 * writeNodes stores each DrupalNode's toValue, and readNodes rebuilds DrupalNode objects from
 * them, so the two representations must match.
 */
package com.dalralia.android.common.adl.ui.drupal;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.dalralia.android.common.json.CmsValue;
import com.dalralia.android.common.util.FileCache;

class NodeCache extends FileCache {

    public NodeCache(File cacheDir) {
        super("cmsSelectNodes", cacheDir, -1L, -1L);
    }

    /**
     * Concatenates each query element's JSON in order before hashing, so equal queries give equal
     * keys and any change in order or value gives a new key.
     */
    public String buildCacheKey(List querySpec) {
        StringBuilder key = new StringBuilder();

        Iterator querySpecIter = querySpec.iterator();
        while (querySpecIter.hasNext()) {
            CmsValue nextValue = (CmsValue)querySpecIter.next();
            key.append(nextValue.toJson());
        }

        return hashKey(key.toString());
    }

    /**
     * Returns null on a miss, which loadNodes treats as a reason to fetch; an empty list is a
     * valid hit.
     */
    public List readNodes(String key) {
        byte[] bytes = readEntry(key);
        if (bytes != null) {
            CmsValue arrayValue = CmsValue.fromBytes(bytes);

            List rawNodes = new ArrayList();

            Iterator iter = arrayValue.getList().iterator();
            while (iter.hasNext()) {
                CmsValue nodeValue = (CmsValue)iter.next();
                rawNodes.add(new DrupalNode(nodeValue));
            }

            return rawNodes;
        } else {
            return null;
        }
    }

    public void writeNodes(String key, List nodes) {
        try {
            List nodeValues = new ArrayList();

            Iterator iter = nodes.iterator();
            while (iter.hasNext()) {
                DrupalNode node = (DrupalNode)iter.next();
                nodeValues.add(node.toValue());
            }

            CmsValue arrayValue = new CmsValue(nodeValues);

            // UTF-8 is required on every Java platform, so the wrapped exception is not expected
            // in practice.
            writeEntry(key, arrayValue.toJson().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

}
