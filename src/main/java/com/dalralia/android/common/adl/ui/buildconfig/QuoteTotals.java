package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.StringUtils;

/**
 * The row representing the totals of the quote.  The user provides discounts, and the totals
 * are updated accordingly.
 *
 */
class QuoteTotals {
  private View view;
  private int listTotal;
  QuoteTotalsListener listener;

  public QuoteTotals(View view) {
    // The view must be assigned before the lookups below; listTotal is still 0 at this point, so
    // both price fields first show zero.
    this.view = view;
    ((TextView) this.view.findViewById(ViewIds.totalPrice))
        .setText(QuoteConfigActivity.formatPrice(getListTotal()));
    EditText text = ((EditText) this.view.findViewById(ViewIds.totalDiscount));
    text.setText("0");
    // The field is set to "0" before the watcher is attached, so this initial value does not go
    // through it.
    text.addTextChangedListener(new TotalsDiscountWatcher(this));
    ((TextView) this.view.findViewById(ViewIds.totalNetPrice))
        .setText(QuoteConfigActivity.formatPrice(getNetTotal()));
  }

  public void setListener(QuoteTotalsListener listener) {
    this.listener = listener;
  }

  /**
   * Gets the total for the line items.  That is, the price times the quantity added together, without
   * any additional discounts applied.
   */
  public int getListTotal() {
    return listTotal;
  }

  /**
   * Sets the list total and updates any values accordingly.
   */
  public void setListTotal(int listTotal) {
    this.listTotal = listTotal;
    ((TextView)this.view.findViewById(ViewIds.totalPrice))
        .setText(QuoteConfigActivity.formatPrice(this.listTotal));
    // Changing the list total refreshes the net price too, because the net price depends on it.
    updateNetPriceView();
  }

  /**
   * Gets the net price for the total.  The discount applied is provided by the user and is
   * rounded up to the nearest dollar.
   */
  public int getNetTotal() {
    int list_total = getListTotal();
    // Unlike a line item, a negative overall discount is not clamped, so "-10" gives a factor of
    // 1.1 and raises the net total above the list.
    int net_total = QuoteConfigActivity.netPrice(list_total, getDiscountPercent());
    return net_total;
  }

  /**
   * Gives a description of the totals.
   */
  public String describe() {
    StringBuffer buff = new StringBuffer();
    buff.append("Total List Price: ").append(QuoteConfigActivity.formatPrice(getListTotal()))
            .append("\n")
        .append("Overall Discount: ").append(getDiscountPercent()).append("%\n")
        .append("Total Net Price: ").append(QuoteConfigActivity.formatPrice(getNetTotal()))
            .append("\n");
    return buff.toString();
  }

  /**
   * Gets the totals in CSV format.
   */
  public String toCsv() {
    StringBuffer buff = new StringBuffer();
    buff.append(StringUtils.quoteCsv("Total List Price")).append(",").append(getListTotal()).append("\n")
        .append(StringUtils.quoteCsv("Overall Discount")).append(",").append(getDiscountPercent()).append("\n")
        .append(StringUtils.quoteCsv("Total Net Price")).append(",").append(getNetTotal()).append("\n");
    return buff.toString();
  }

  /**
   * Retrieves the discount given by the user as a percentage.  The discount is limited to an
   * upper limit of 100.
   */
  private int getDiscountPercent() {
    int discount = 0;
    EditText discountText = (EditText) this.view.findViewById(ViewIds.totalDiscount);
    String discount_percent = discountText.getText().toString().trim();
    try {
      // An empty or non-numeric field leaves the discount at 0.
      discount = Integer.parseInt(discount_percent);
    } catch (NumberFormatException ex) {
    }
    if (discount > 100) {
      discount = 100;
    }
    return discount;
  }

  /**
   * Updates the net price view to this view's net price.
   */
  final void updateNetPriceView() {
    TextView netPrice = (TextView) view.findViewById(ViewIds.totalNetPrice);
    netPrice.setText(QuoteConfigActivity.formatPrice(getNetTotal()));
  }
}
