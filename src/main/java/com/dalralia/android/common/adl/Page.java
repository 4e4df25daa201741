/*
 * Describes one page built from a SAX element. Its identity and display attributes come from the
 * constructor. Icons and data-feed settings come from separate parseIcons and parseData calls, and
 * references and links are appended afterwards. Through DataSource it reports the record and field
 * separators read by parseData, which stay null until that method runs.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class Page implements DataSource {
    
    private String leftIcon;
    private String rightIcon;

    private String dataUrl;
    private String recordSeparator;
    private String fieldSeparator;
    private boolean cache;
    
    private String title;
    private String name;
    private String icon;
    private String type;
    private String url;
    private String layout;
    private String analytics;
    /**
     * Holds the Reference objects passed to addReference, in insertion order.
     */
    private List items;
    /**
     * Holds the Link objects passed to addLink; getLinks hands out this list itself, not a copy.
     */
    private List links;
    
    private String startToken;
    private String endToken;
    private String stripLinks;
    private String browserUrl;
    
    public Page(Attributes attrs) {
        
        this.title = attrs.getValue("title");
        this.name = attrs.getValue("name");
        this.icon = attrs.getValue("icon");
        this.type = attrs.getValue("type");
        this.url = attrs.getValue("url");
        this.layout = attrs.getValue("layout");
        this.analytics = attrs.getValue("analytics");
        
        this.items = new ArrayList();
        this.links = new ArrayList();
        
        // The type attribute must be present, because equalsIgnoreCase is called on it. The feed
        // tokens and browser URL are read only for rss and videorss pages and stay null otherwise.
        if (this.type.equalsIgnoreCase("rss") || this.type.equalsIgnoreCase("videorss")) {
            
            this.startToken = attrs.getValue("starttoken");
            this.endToken = attrs.getValue("endtoken");
            this.stripLinks = attrs.getValue("striplinks");
            this.browserUrl = attrs.getValue("browserurl");        
        }
    }
    
    public void parseIcons(Attributes attrs) {
        
        this.leftIcon = attrs.getValue("lefticon");
        this.rightIcon = attrs.getValue("righticon");
    }
    
    @Override
    public void parseData(Attributes attrs) {
        
        this.dataUrl = attrs.getValue("dataurl");
        
        String cache = attrs.getValue("cache");
        // Caching is on only for the exact value "1"; any other value or a missing attribute
        // leaves it off.
        this.cache = (cache == null || !cache.equals("1")) ? false : true;
        
        this.recordSeparator = attrs.getValue("recordsep");
        this.fieldSeparator = attrs.getValue("fieldsep");
    }
    
    public void addReference(Reference ref) {
        items.add(ref);
    }

    @Override
    public void addLink(Link link) {
        links.add(link);
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getName() {
        return name;
    }
    
    public String getIcon() {
        return icon;
    }
    
    public String getType() {
        return type;
    }
    
    public List getLinks() {
        return links;
    }
    
    public String getUrl() {
        return url;
    }

    @Override
    public String getRecordSeparator() {
        return recordSeparator;
    }

    @Override
    public String getFieldSeparator() {
        return fieldSeparator;
    }
    
    public String getLayout() {
        return layout;
    }
}
