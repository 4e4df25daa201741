/*
 * Names a group and collects its screens in the order addScreen is called; the list starts empty.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ScreenGroup {

    private String name;
    private List screens;

    public ScreenGroup(Attributes attrs) {
        
        this.name = attrs.getValue("name");
        this.screens = new ArrayList();
    }
    
    public void addScreen(Screen s) {
        screens.add(s);
    }
}
