/*
 * Inflates and manages the header row for one quote section, showing the spec's name, its
 * quantity, a list price, an editable discount percentage and the resulting net price. The list
 * price is pushed in from outside through setListPrice. The net price is computed on each call
 * from that list price and whatever is currently typed in the discount field. The row adds itself
 * to the given container during construction. describe and toCsvRow export the same five values as
 * readable text and as two-column CSV rows.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.util.StringUtils;

class ConfigSummaryRow {
    private Spec spec;
    private View view;
    /**
     * Parsed once from the spec's quantity property and only displayed or exported; it takes no
     * part in the price calculation.
     */
    private int quantity;
    private int listPrice;
    ChangeListener listener;
    
    public ConfigSummaryRow(LayoutInflater inflater, LinearLayout container, Spec globalConfig, Spec localConfig) {
        spec = localConfig;
        
        view = inflater.inflate(LayoutIds.build_config_quote_config_summary, container, false);
        
        // Defaults to 1 when the property is absent, empty or not an integer; a malformed value is
        // logged and otherwise ignored.
        quantity = 1;
        String quantityProperty = localConfig.getProperty("quantity");
        if (quantityProperty != null && !quantityProperty.equals("")) {
            try {
                quantity = Integer.parseInt(quantityProperty);
            }
            catch (NumberFormatException e) {
                Log.w(QuoteConfigActivity.TAG, "Quantity property for spec " + localConfig.getName() + " is not a number: " + quantityProperty);
            }
        }
                
        // Set spec info.
        ((TextView) view.findViewById(ViewIds.title)).setText(spec.getName());
        ((TextView) view.findViewById(ViewIds.quantity)).setText("" + quantity);
        
        // Set initial discount.
        ((TextView) view.findViewById(ViewIds.configPrice)).setText(QuoteConfigActivity.formatPrice(getListPrice()));
        // Until the owning group calls setListPrice, the price label above shows a list price of
        // 0. The discount starts at 0, and the watcher is added after setText so that this initial
        // value does not reach it.
        EditText discount = ((EditText) view.findViewById(ViewIds.configDiscount));
        discount.setText("0");
        discount.addTextChangedListener(
        		new DiscountTextWatcher(this));
        
        // Set initial net price.
        ((TextView) view.findViewById(ViewIds.configNetPrice)).setText(QuoteConfigActivity.formatPrice(getNetPrice()));
                
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(view);
    }
    
    public void setChangeListener(ChangeListener l) {
        listener = l;
    }
    
    public int getListPrice() {
        return listPrice;
    }
    
    /**
     * Updates both the price label and the net-price label, so callers need no separate refresh.
     */
    public void setListPrice(int price) {
        listPrice = price;
        ((TextView) view.findViewById(ViewIds.configPrice)).setText(QuoteConfigActivity.formatPrice(listPrice));
        refreshNetPrice();
    }
    
    /**
     * Recomputed on each call, so it reflects the discount text at that moment.
     */
    public int getNetPrice() {
        return QuoteConfigActivity.netPrice(getListPrice(), getDiscountPercent());
    }
    
    public String describe() {
        StringBuffer text = new StringBuffer();
        text.append("Config Name: ").append(spec.getName()).append("\n");
        text.append("Config Quantity: ").append(quantity).append("\n");
        text.append("Config List Price: ").append(QuoteConfigActivity.formatPrice(getListPrice())).append("\n");
        text.append("Config Discount: ").append(getDiscountPercent()).append("%\n");
        text.append("Config Net Price: ").append(QuoteConfigActivity.formatPrice(getNetPrice())).append("\n");
        return text.toString();
    }
    
    public String toCsvRow() {
        StringBuffer text = new StringBuffer();
        text.append(StringUtils.quoteCsv("Config Name")).append(",").append(StringUtils.quoteCsv(spec.getName())).append("\n");
        text.append(StringUtils.quoteCsv("Config Quantity")).append(",").append(quantity).append("\n");
        // CSV rows carry the raw integer prices, whereas describe formats them.
        text.append(StringUtils.quoteCsv("Config List Price")).append(",").append(getListPrice()).append("\n");
        text.append(StringUtils.quoteCsv("Config Discount")).append(",").append(getDiscountPercent()).append("\n");
        text.append(StringUtils.quoteCsv("Config Net Price")).append(",").append(getNetPrice()).append("\n");
        return text.toString();
    }
    
    final void refreshNetPrice() {
        ((TextView) view.findViewById(ViewIds.configNetPrice)).setText(QuoteConfigActivity.formatPrice(getNetPrice()));
    }
    
    /**
     * Reads the discount field on every call. The text is trimmed, blank or non-numeric text
     * counts as 0, and the result is clamped to 0..100, so "150" gives 100 and "-5" gives 0.
     */
    private int getDiscountPercent() {
        String value = ((EditText) view.findViewById(ViewIds.configDiscount)).getText().toString().trim();
        int discount;
        try {
        	discount = Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
        	discount = 0;
        }
        
        if (discount > 100) {
        	discount = 100;
        }
        else if (discount < 0) {
        	discount = 0;
        }
        
        return discount;
    }
}
