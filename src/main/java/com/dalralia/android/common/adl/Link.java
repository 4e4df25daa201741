/*
 * Represents a titled link with a type, URL and target. It is built from a SAX element's
 * attributes, from explicit values, or in bulk by parsing a delimited string. parseLinks turns
 * each complete record of such a string into one Link typed "web".
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class Link {

    private String title;
    private String type;
    private String url;
    private String target;

    public Link(Attributes attrs) {
        
        this.title = attrs.getValue("title");
        this.type = attrs.getValue("type");
        this.url = attrs.getValue("url");
        this.target = attrs.getValue("target");
    }
    
    public Link(String title, String type, String url, String target) {
        
        this.title = title;
        this.type = type;
        this.url = url;
        this.target = target;
    }
    
    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
    
    public String getTarget() {
        return target;
    }
    
    
    /**
     * StringTokenizer treats every character of a separator as a delimiter and skips empty tokens,
     * so a record needs three non-empty fields; any beyond the third are ignored. For example,
     * with ";" and ",", "Home,page1,_self;Bad,x" yields one Link titled Home, because the second
     * record has only two fields. Null or empty input gives an empty list.
     */
    public static List parseLinks(String s, String recordSeparator, String fieldSeparator) {
        
 
       List<Link> links = new ArrayList<Link>();
       
        if (s != null && !s.equals("")) {
            
            StringTokenizer records = new StringTokenizer(s, recordSeparator);
            
            String record;
            
            while (records.hasMoreTokens()) {
                
                record = records.nextToken();
                
                StringTokenizer fields = new StringTokenizer(record, fieldSeparator);
                
                if (fields.hasMoreTokens()) {
                    
                    String title = fields.nextToken();
                    
                    if (fields.hasMoreTokens()) {
                        
                        String url = fields.nextToken();
                        
                        if (fields.hasMoreTokens()) {
                            
                            String target = fields.nextToken();
                            
                            Link r = new Link(title, "web", url, target);
                            links.add(r);
                        }
                    }
                }
            }
        }
        
        return links;
    }
}
