/*
 * Groups form fields under a name, label and icon read from a SAX element, keeping them in the
 * order addItem receives them; getItems returns that list itself.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class Section {

    private String name;
    private String label;
    private String icon;
    private String hidden;
    
    private List items;

    public Section(Attributes attrs) {
        
        this.name = attrs.getValue("name");
        this.label = attrs.getValue("label");
        this.icon = attrs.getValue("icon");
        // Reads the attribute named "hidden_", with the trailing underscore, not the "hidden"
        // attribute that FormField reads.
        this.hidden = attrs.getValue("hidden_");
        
        this.items = new ArrayList();
    }
    
    public String getName() {
        return name;
    }
    
    public String getLabel() {
        return label;
    }
    
    public List getItems() {
        return items;
    }
    
    public void addItem(FormField f) {
        items.add(f);
    }
    
}
