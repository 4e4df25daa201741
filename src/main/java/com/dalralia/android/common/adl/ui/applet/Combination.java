package com.dalralia.android.common.adl.ui.applet;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * An entry in the map of combinations of an {@link AppletConfig}.
 * Each combination maps questions to their selected responses.
 */
public class Combination {

    private String id;
    /**
     * Map of question/selection pairs.
     */
    private Map selections;

    /**
     * An error message specified for this combination.
     */
    private String error;

    public Combination(Attributes atts) {
        id = atts.getValue("id");
        selections = new HashMap();
    }

    public String getId() {
        return id;
    }

    /**
     * Returns null when the combination has no selection for that question.
     */
    public String getSelection(String question) {
        return (String) selections.get(question);
    }

    /**
     * Adding a second selection for the same question overwrites the first.
     */
    public void addSelection(String question, String selection) {
        selections.put(question, selection);
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
