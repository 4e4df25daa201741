package com.dalralia.android.common.adl.ui.applet;

import org.xml.sax.Attributes;

/**
 * A choice in a question, with its text and the ID of the
 * next question.
 */
public class Choice {

    private String text;
    private String nextId;

    /**
     * The text is not an attribute; the parser sets it when the element closes.
     */
    public Choice(Attributes atts) {
        nextId = atts.getValue("nextid");
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNextId() {
        return nextId;
    }
}
