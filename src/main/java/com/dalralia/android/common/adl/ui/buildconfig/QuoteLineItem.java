package com.dalralia.android.common.adl.ui.buildconfig;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.util.StringUtils;

/**
 * Represents a line item in the quote.  The user provides discounts.
 *
 */
class QuoteLineItem {
  QuoteLineItemListener listener;
  private Spec parentConfig;
  private Item item;
  private Item itemDetail;
  private View view;
  private int price;
  private int quantity;

  public QuoteLineItem(LayoutInflater inflater, LinearLayout intoLayout,
      Spec parentConfig, Item configuration, int quantityMultiplier) {
    this.parentConfig = parentConfig;
    this.item = configuration;
    // itemDetail may be null when the shared spec has no item with this id; every use below falls
    // back to the configured item's own name and treats the price as 0.
    this.itemDetail = this.parentConfig.getItem(this.item.getId());

    view = inflater.inflate(LayoutIds.build_config_quote_item, intoLayout, false);
    // Quantity defaults to 1 when the "quantity" property is missing, empty or not a number, and
    // is then scaled, so 3 with a multiplier of 2 gives 6.
    this.quantity = 1;
    String rawQuantity = this.item.getProperty("quantity");
    if (rawQuantity != null && !rawQuantity.equals("")) {
      try {
        this.quantity = Integer.parseInt(rawQuantity);
      } catch (NumberFormatException ex) {
        Log.w(QuoteConfigActivity.TAG, "Quantity property for item " + item.getId() + " is not a number: " + rawQuantity);
      }
    }
    // A multiplier of 0 makes the quantity 0 and so the list and net totals 0 as well.
    this.quantity *= quantityMultiplier;
    this.price = 0;
    String rawPrice = itemDetail != null ? itemDetail.getProperty("price") : null;
    if (rawPrice != null && !rawPrice.equals("")) {
      try {
        this.price = Integer.parseInt(rawPrice);
      } catch (NumberFormatException ex) {
        Log.w(QuoteConfigActivity.TAG, "Price property for item " + item.getId() + " is not a number: " + rawPrice);
      }
    }

    ((TextView) view.findViewById(ViewIds.title)).setText(
        itemDetail != null ? itemDetail.getName() : item.getName());
    ((TextView) view.findViewById(ViewIds.description)).setText(item.getProperty("sku"));
    ((TextView) view.findViewById(ViewIds.quantity))
        .setText(this.quantity + " \u00D7 " + QuoteConfigActivity.formatPrice(this.price));
    ((TextView) view.findViewById(ViewIds.listPrice))
        .setText(QuoteConfigActivity.formatPrice(getListTotal()));

    // The discount field starts at "0" so the first net price shown equals the list price; the
    // watcher is attached after the text is set, so this initial value does not go through it.
    EditText discount = (EditText) view.findViewById(ViewIds.discount);
    discount.setText("0");
    discount.addTextChangedListener(new LineItemDiscountWatcher(this));
    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    // The view is attached here, so callers must not add it to the layout a second time.
    intoLayout.addView(view);
    // Sets the default value for net price.
    updateNetPriceView();
  }

  public void setListener(QuoteLineItemListener listener) {
    this.listener = listener;
  }

  /**
   * Gets the list price for the line item.  That is, the price times the quantity, without any
   * discounts applied.
   */
  public int getListTotal() {
    // Plain int arithmetic; a very large quantity times price would overflow without any warning.
    return quantity * price;
  }

  /**
   * Gets the net price for the line item.  The discount applied is provided by the user.  The line
   * item's discount is rounded up to the nearest dollar.
   */
  public int getNetTotal() {
    int listTotal = getListTotal();
    int discount = getDiscountPercent();
    // Rounding up favours the seller, so a list total of 999 with a 15% discount gives
    // ceil(849.15) = 850.
    int netTotal = QuoteConfigActivity.netPrice(listTotal, discount);
    return netTotal;
  }

  /**
   * Gives a description of the Line Item.
   */
  public String describe() {
    StringBuffer buff = new StringBuffer();
    buff.append(itemDetail != null ? itemDetail.getName() : item.getName()).append("\n")
        .append(item.getProperty("sku")).append("\n")
        .append("Qty: ").append(quantity).append(" @ ").append(QuoteConfigActivity.formatPrice(price))
            .append("/Unit\n")
        .append("Unit Discount: ").append(getDiscountPercent()).append("%\n")
        .append("Unit List: ").append(QuoteConfigActivity.formatPrice(getListTotal())).append("\n")
        .append("Unit Net: ").append(QuoteConfigActivity.formatPrice(getNetTotal())).append("\n");
    return buff.toString();
  }

  /**
   * Gets the line item in CSV format.
   *
   * @param lineNumber The line number to use.
   */
  public String toCsv(int lineNumber) {
    StringBuffer buff = new StringBuffer();
    // Name and SKU go through quoteCsv because they may contain commas; the numeric fields never
    // do.
    buff.append(lineNumber).append(",")
        .append(StringUtils.quoteCsv(itemDetail != null ? itemDetail.getName() : item.getName())).append(",")
        .append(StringUtils.quoteCsv(item.getProperty("sku"))).append(",")
        .append(quantity).append(",")
        .append(price).append(",")
        .append(getDiscountPercent()).append(",")
        .append(getListTotal()).append(",")
        .append(getNetTotal()).append("\n");
    return buff.toString();
  }

  /**
   * Gives the discount as a percent given by the user.  If nothing was provided by the user then
   * 0 is used.  The provided discount is restricted to the range [0, 100] to be logical.
   */
  private int getDiscountPercent() {
    int discount = 0;
    // The discount is read from the view on every call, so totals always follow whatever the user
    // has typed at that moment.
    EditText discountText = (EditText) view.findViewById(ViewIds.discount);
    String discount_percent = discountText.getText().toString().trim();
    if (discount_percent != null && !discount_percent.equals("")) {
      try {
        // Text that is not a number, such as "12.5" or "abc", silently counts as no discount.
        discount = Integer.parseInt(discount_percent);
      } catch (NumberFormatException ex) {
      }
    }
    // The value is clamped to 0..100 so that the net total can never be negative or greater than
    // the list total.
    if (discount > 100) {
      discount = 100;
    } else if (discount < 0) {
      discount = 0;
    }
    return discount;
  }

  /**
   * Updates the net price cell to the current net total.
   */
  final void updateNetPriceView() {
    ((TextView) view.findViewById(ViewIds.netPrice)).setText(QuoteConfigActivity.formatPrice(getNetTotal()));
  }
}
