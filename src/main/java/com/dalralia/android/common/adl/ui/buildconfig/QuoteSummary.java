/*
 * Sets up the whole quote screen: one ConfigItemGroup per configuration, stacked in the
 * quote-items container, plus a totals view. Changes from each group and from the totals view
 * itself both end in refreshTotals. That method adds up the groups' values and pushes the sum to
 * the totals view. With one group, the text and CSV exports list only its line items; with more,
 * they give every group with its header.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class QuoteSummary {
    private QuoteTotals totalView;
    private List sections;
    
    /**
     * specConfigs must already hold every spec named by the configurations, as QuoteConfigLoader
     * prepares them; nothing is loaded here.
     */
    public QuoteSummary(View root, Map specConfigs, List configs) {
        View summaryView = root.findViewById(ViewIds.totalSummary);
        totalView = new QuoteTotals(summaryView);
        totalView.setListener(new TotalChangeListener(this));
        
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        LinearLayout sectionContainer = (LinearLayout) root.findViewById(ViewIds.quoteItems);
        
        sections = new ArrayList();
        Iterator i = configs.iterator();
        while (i.hasNext()) {
            Spec c = (Spec) i.next();
            String specId = c.getProperty("spec");
            if (specId == null) {
                specId = AdlApp.getInstance().getAppletStore().getProperty("spec");
            }
            Spec spec = (Spec) specConfigs.get(specId);
            
            // A top item that names its own spec is rendered against that child spec, provided it
            // is in the map; otherwise the parent spec is used.
            String itemId = ((Item) c.getTopItems().get(0)).getId();
            Item item = spec.getItem(itemId);
            String childSpecId = item.getProperty("spec");
            Spec childSpec = null;
            if (childSpecId != null) {
                childSpec = (Spec) specConfigs.get(childSpecId);
            }
            if (childSpec != null) {
                spec = childSpec;
            }
            
            ConfigItemGroup group = new ConfigItemGroup(inflater, sectionContainer, spec, c);
            group.setListener(new GroupToSummaryListener(this));
            sections.add(group);
        }
        
        // Needed once here because each group computed its initial total before its listener was
        // attached, so none of them reported it.
        refreshTotals();
    }
    
    /**
     * Sums each group's net price and shows the result as the list total; for example, groups
     * netting 900 and 450 give 1350.
     */
    public void refreshTotals() {
        int listQuantity = 0;
        
        Iterator i = sections.iterator();
        while (i.hasNext()) {
            ConfigItemGroup group = (ConfigItemGroup) i.next();
            listQuantity += group.getTotalQuantity();
        }
                
        totalView.setListTotal(listQuantity);
    }
    
    final String buildSummaryText() {
        StringBuffer text = new StringBuffer();
        text.append("Price Quote\n\n");
        text.append(totalView.describe());
        text.append("\n\n");
        
        // A single group contributes only its numbered line items, without its own summary header.
        if (sections.size() <= 1) {
            // Display a summary of line-items only.
            ConfigItemGroup group = (ConfigItemGroup) sections.get(0);
            text.append(group.buildSummaryText(false));
        }
        else {
            // Display line-items for each config group.
            Iterator i = sections.iterator();
            while (i.hasNext()) {
                ConfigItemGroup group = (ConfigItemGroup) i.next();
                text.append("----------------\n");
                text.append(group.buildSummaryText(true));
                text.append("\n");
            }
        }
        
        return text.toString();
    }
    
    final String buildCsv() {
        StringBuffer text = new StringBuffer();
        // The totals block comes first, followed by the group sections.
        text.append(totalView.toCsv());
        
        if (sections.size() <= 1) {
            // Display a summary of line-items only.
            ConfigItemGroup group = (ConfigItemGroup) sections.get(0);
            text.append(group.buildCsv(false));
        }
        else {
            // Display line-items for each config group.
            Iterator i = sections.iterator();
            while (i.hasNext()) {
                ConfigItemGroup group = (ConfigItemGroup) i.next();
                text.append(group.buildCsv(true));
            }
        }
        
        return text.toString();
    }
}
