/*
 * A node in the knowledge base category tree, read from one JSON object with id, name and
 * description; getString throws JSONException if any of these is missing. Path, parent and
 * children start empty and are filled in by CategoryRegistry once all categories are loaded, so
 * getPath returns null until then.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a Knowledge Base question category.
 */
public class KbCategory {
    private String id;
    private String name;
    private String description;
    private String path;
    private KbCategory parent;
    private List children;

    public KbCategory(JSONObject json) throws JSONException {
        this.id = json.getString("id");
        this.name = json.getString("name");
        this.description = json.getString("description");
        this.parent = null;
        this.children = new ArrayList();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public KbCategory getParent() {
        return parent;
    }

    public void setParent(KbCategory parent) {
        this.parent = parent;
    }

    public List getChildren() {
        return children;
    }

    public void addChild(KbCategory child) {
        this.children.add(child);
    }
}
