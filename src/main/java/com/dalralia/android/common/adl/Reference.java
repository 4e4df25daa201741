/*
 * Stores the title, type and URL attributes of one reference element; Page keeps these in its item
 * list.
 */
package com.dalralia.android.common.adl;

import org.xml.sax.Attributes;

public class Reference {

    private String title;
    private String type;
    private String url;

    public Reference(Attributes attrs) {
        
        this.title = attrs.getValue("title");
        this.type = attrs.getValue("type");
        this.url = attrs.getValue("url");
    }
}
