/*
 * Reads the label layout backwards. After the "name:" prefix, the text up to the next separator is
 * the SKU, and any spec item whose "sku" property equals it makes a match.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

/**
 * Matcher plugin for the spec prop CONFIG_DELETE_EXTERNAL: an external id made by SkuLabelFormatter matches the spec
 * whose name it starts with, when the SKU after that name is the SKU of one of the spec's items.
 */
public class SkuLabelMatcher implements ItemMatcher {

  @Override
  public boolean matchesItem(Spec item, String tag) {
    String prefix = item.getName() + SkuLabelFormatter.SEPARATOR;
    if (tag == null || !tag.startsWith(prefix)) {
      return false;
    }
    // For spec "Field kit" and tag "Field kit:KIT-1:Site kit", rest is "KIT-1:Site kit" and sku is
    // "KIT-1".
    String rest = tag.substring(prefix.length());
    int end = rest.indexOf(SkuLabelFormatter.SEPARATOR);
    String sku = end < 0 ? rest : rest.substring(0, end);
    for (Item specItem : (Iterable<Item>) item.getItems()) {
      if (sku.equals(specItem.getProperty("sku"))) {
        return true;
      }
    }
    return false;
  }
}
