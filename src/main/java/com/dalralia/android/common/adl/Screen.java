/*
 * Describes one screen built from a SAX element and filled in afterwards. Pages, links,
 * sub-screens and linked screens are appended in order, data-feed settings arrive through
 * parseData, and a key and parent form are set later. It also serves as a ValueStore, keeping
 * named string values in a map. The type attribute decides which feed fields the constructor reads
 * and the grid column count. isGrid accepts more types than those that set a column count.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Screen implements ValueStore, DataSource {

    /**
     * Set only through setKey and null until then.
     */
    private String key;
    
    private String dataUrl;
    private String recordSeparator;
    private String fieldSeparator;
    private boolean cache;

    private Form parent;    
    private String name;
    private String iconPortrait;
    private String iconLandscape;
    private String type;
    private String url;
    private String layout;
    private String analytics; 
 
    private List<Page> pages;
    private List<Link> links;
    private List<Screen> subScreens;
    private List<Screen> linkedScreens;
    private AccessControlList accessControl;
    private Map values;

    // for rss, videorss and audiorss
    private String startToken;
    private String endToken;
    private String stripLinks;
    private String browserUrl;

    /**
     * Column count for grid types. It stays 0 for types the constructor does not map, including
     * customgrid and filler, even though isGrid counts them as grids.
     */
    private int gridColumns;
    
    public Screen(Attributes attrs) {
        
        this.name = attrs.getValue("name");
        this.iconPortrait = attrs.getValue("iconportrait");
        this.iconLandscape = attrs.getValue("iconlandscape");
        this.type = attrs.getValue("type");
        this.url = attrs.getValue("url");
        this.layout = attrs.getValue("layout");
        this.analytics = attrs.getValue("analytics");
        
        this.pages = new ArrayList<Page>();
        this.links = new ArrayList<Link>();
        this.subScreens = new ArrayList<Screen>();
        this.linkedScreens = new ArrayList<Screen>();
        
        // The acl attribute is passed to AccessControlList as read, which is null when the element
        // lacks it.
        this.accessControl = new AccessControlList(attrs.getValue("acl"));
        
        this.values = new HashMap();
        
        // type must be non-null. Unlike Page, audiorss also counts as a feed type here. In the
        // grid mapping, grid3 gets three columns and grid, cross and plus get two.
        if (this.type.equalsIgnoreCase("rss") || this.type.equalsIgnoreCase("videorss") 
                || this.type.equalsIgnoreCase("audiorss")) {
            
            this.startToken = attrs.getValue("starttoken");
            this.endToken = attrs.getValue("endtoken");
            this.stripLinks = attrs.getValue("striplinks");
            this.browserUrl = attrs.getValue("browserurl");        
        }
        else if (this.type.equalsIgnoreCase("grid1")) {
            
            this.gridColumns = 1;
        }
        else if (this.type.equalsIgnoreCase("grid2") || this.type.equalsIgnoreCase("grid") || this.type.equalsIgnoreCase("cross") || this.type.equalsIgnoreCase("plus")) {
            
            this.gridColumns = 2;
        }
        else if (this.type.equalsIgnoreCase("grid3")) {
            
            this.gridColumns = 3;
        }
        else if (this.type.equalsIgnoreCase("grid4")) {
            
            this.gridColumns = 4;
        }
    }
    
    public void parseExtras(Attributes attrs) {
        
    }

    @Override
    public void parseData(Attributes attrs) {
        
        this.dataUrl = attrs.getValue("dataurl");
        
        String cache = attrs.getValue("cache");
        // Only the exact value "1" turns caching on; anything else or a missing attribute leaves
        // it off.
        this.cache = (cache == null || !cache.equals("1")) ? false : true;
        
        this.recordSeparator = attrs.getValue("recordsep");
        this.fieldSeparator = attrs.getValue("fieldsep");
    }    
    
    public void addPage(Page p) {
        pages.add(p);
    }
    
    @Override
    public void addLink(Link link) {
        links.add(link);
    }
    
    public void addSubScreen(Screen s) {
        subScreens.add(s);
    }

    public void addLinkedScreen(Screen s) {
        linkedScreens.add(s);
    }
    
    public String getName() {
        return name;
    }
    
    public String getIconPortrait() {
        return iconPortrait;
    }
    
    public String getIconLandscape() {
        return iconLandscape;
    }

    public String getType() {
        
        return type;
    }

    /**
     * Case-insensitive check against nine grid-like type names; the type must be non-null.
     */
    public boolean isGrid() {
        
        return (type.equalsIgnoreCase("customgrid") 
                || type.equalsIgnoreCase("grid")
                || type.equalsIgnoreCase("grid1")
                || type.equalsIgnoreCase("grid2")
                || type.equalsIgnoreCase("grid3")
                || type.equalsIgnoreCase("grid4")
                || type.equalsIgnoreCase("cross")
                || type.equalsIgnoreCase("plus")
                || type.equalsIgnoreCase("filler"));
    }
    
    public List<Page> getPages() {
        return pages;
    }
    
    public List<Link> getLinks() {
        return links;
    }

    public List<Screen> getSubScreens() {
        return subScreens;
    }
    
    public List<Screen> getLinkedScreens() {
        return linkedScreens;
    }

    public String getUrl() {
        return url;
    }
    
    public int getGridColumns() {
        return gridColumns;
    }

    @Override
    public String getRecordSeparator() {
        return recordSeparator;
    }

    @Override
    public String getFieldSeparator() {
        return fieldSeparator;
    }
    
    public AccessControlList getAccessControl() {
        return accessControl;
    }
    
    public String getLayout() {
        return layout;
    }
    
    /**
     * Returns null for names never set. The cast needs every entry to be a String, so anything put
     * in through the map from getValues must be a String too.
     */
    @Override
    public String getValue(String name) {
        return (String) values.get(name);
    }

    @Override
    public void setValue(String name, String value) {
        values.put(name, value);
    }
    
    /**
     * Returns the live map, so changes made through it are seen by getValue and setValue.
     */
    public Map getValues() {
        return values;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
    
    public Form getParent() {
        return parent;
    }
    
    public void setParent(Form parent) {
        this.parent = parent;
    }
}
