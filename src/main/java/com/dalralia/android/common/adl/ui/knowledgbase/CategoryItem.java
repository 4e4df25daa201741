/*
 * Holds an id and a name. getId gives the id of the chosen entry, while toString, which adapters
 * use by default, gives the name.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

/**
 * A knowledge base category in the ask-question spinner; the spinner shows its name.
 */
class CategoryItem {
    private final String id;
    private final String name;

    CategoryItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
