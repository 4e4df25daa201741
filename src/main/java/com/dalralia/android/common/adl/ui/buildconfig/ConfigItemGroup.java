/*
 * Builds one quote section: a summary row followed by a line-item row for every item of a local
 * spec, including items nested in containers at any depth. Line items and the summary row report
 * edits through small listener objects that all call recalculateTotal. That method sums the line
 * items' net totals into the summary row's list price and then notifies the group's own listener.
 * Both exports walk the items in the order they were created.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ConfigItemGroup {
    private Spec config;
    private ConfigSummaryRow summary;
    /**
     * Pre-order list of line-item rows; its order fixes the item numbers in both exports.
     */
    private List items;
    private GroupChangeListener listener;
    
    public ConfigItemGroup(LayoutInflater inflater, LinearLayout container, Spec globalConfig, Spec localConfig) {
        this.config = globalConfig;
        
        // Add header.
        summary = new ConfigSummaryRow(inflater, container, globalConfig, localConfig);
        summary.setChangeListener(new GroupSummaryListener(this));
        
        // Add rows for each item.
        items = new ArrayList();
        Iterator i = localConfig.getItems().iterator();
        while (i.hasNext()) {
            Item item = (Item) i.next();
            addItem(inflater, container, item, 1);
        }
        
        // Recalculate total price.
        recalculateTotal();
    }
    
    /**
     * Attach this after construction; the constructor's own recalculation runs while this is still
     * null, so it notifies nobody.
     */
    public void setListener(GroupChangeListener l) {
        listener = l;
    }
    
    /**
     * Returns the summary row's net price, which is the summed line totals after the summary row's
     * discount.
     */
    public int getTotalQuantity() {
        return summary.getNetPrice();
    }
    
    public String buildSummaryText(boolean header) {
        StringBuffer text = new StringBuffer();
        if (header) {
            text.append(summary.describe());
            text.append("\n\n");
        }
        
        int itemNo = 1;
        Iterator i = items.iterator();
        while (i.hasNext()) {
            QuoteLineItem item = (QuoteLineItem) i.next();
            text.append("----------------\n");
            text.append("[Item ");
            text.append(itemNo++);
            text.append("]\n");
            text.append(item.describe());
            text.append("\n");
        }
        
        return text.toString();
    }
    
    public String buildCsv(boolean header) {
        StringBuffer text = new StringBuffer();
        if (header) {
            text.append(summary.toCsvRow());
        }
        // The column header row is written even when the summary block is left out.
        text.append("\"itemid\",\"name\",\"sku\",\"quantity\",\"unitprice\",\"discount\",\"listprice\",\"netprice\"\n");
        
        int itemNo = 1;
        Iterator i = items.iterator();
        while (i.hasNext()) {
            QuoteLineItem item = (QuoteLineItem) i.next();
            text.append(item.toCsv(itemNo++));
        }
        
        return text.toString();
    }

    /**
     * The multiplier is the product of ancestor quantities: a top item of quantity 2 holding a
     * child of quantity 3 gives the child 2 and any grandchild 6.
     */
    private void addItem(LayoutInflater inflater, LinearLayout container, Item item, int multiplier) {
        QuoteLineItem lineItem = new QuoteLineItem(inflater, container, config, item, multiplier);
        lineItem.setListener(new ItemChangeListener(this));
        items.add(lineItem);
        
        // Recurse with child items.
        multiplier *= item.getQuantity();
        Iterator i = item.getContainers().iterator();
        while (i.hasNext()) {
            Container c = (Container) i.next();

            Iterator j = c.getItems().iterator();
            while (j.hasNext()) {
                Item child = (Item) j.next();
                addItem(inflater, container, child, multiplier);
            }
        }
    }

    /**
     * Setting the list price refreshes the summary's net-price label before the group listener
     * runs.
     */
    final void recalculateTotal() {
        int totalQuantity = 0;
        
        Iterator i = items.iterator();
        while (i.hasNext()) {
            QuoteLineItem item = (QuoteLineItem) i.next();
            totalQuantity += item.getNetTotal();
        }
        summary.setListPrice(totalQuantity);
               
        if (listener != null) {
            listener.onGroupChanged(this);
        }
    }
}
