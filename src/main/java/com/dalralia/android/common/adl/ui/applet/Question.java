/*
 * Holds one selector question as parsed from XML: its ID, whether it is the root, its text, its
 * choices and the index of its default choice.
 */
package com.dalralia.android.common.adl.ui.applet;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class Question {

    private String id;
    private boolean root;
    private String text;
    private List choices;
    private int defaultChoice;

    public Question(Attributes atts) {
        id = atts.getValue("id");
        String rootStr = atts.getValue("root");
        // Only the exact value "1" marks a root question; any other value or a missing attribute
        // gives false.
        root = rootStr != null && rootStr.equals("1");
        choices = new ArrayList();
        defaultChoice = 0;
    }

    public String getId() {
        return id;
    }

    public boolean isRoot() {
        return root;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List getChoices() {
        return choices;
    }

    public int getDefaultChoice() {
        return defaultChoice;
    }

    public void setDefaultChoice(int defaultChoice) {
        this.defaultChoice = defaultChoice;
    }
}
