/*
 * Builds the external label of a configuration from three specs. The SKU is resolved in two steps,
 * so a configuration whose item is missing from the config spec still gets a label.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

/**
 * Label plugin for the spec prop CONFIG_CREATE_EXTERNAL: the external id of a configuration is the shared spec's name,
 * the SKU that the config spec gives the configuration's top item, and the configuration's name, joined by ':'; for
 * example "Field kit:KIT-1:Site kit". SkuLabelMatcher recognises these labels.
 */
public class SkuLabelFormatter implements LabelFormatter {
  static final String SEPARATOR = ":";

  @Override
  public String buildLabel(Spec sharedSpec, Spec configSpec, Spec userInputSpec) {
    // Only the first top item counts, and an empty top-item list makes get(0) throw.
    Item top = (Item) userInputSpec.getTopItems().get(0);
    Item specItem = configSpec.getItem(top.getId());
    // The SKU of the spec's item, else the one the configuration carries.
    String sku = specItem != null ? specItem.getProperty("sku") : null;
    // Reached both when the config spec lacks the item and when its item has no "sku". The item id
    // then takes the SKU's place, so an item with id "KIT-1" and no sku gives "Field
    // kit:KIT-1:Site kit".
    if (sku == null) {
      sku = top.getPropertyOrDefault("sku", top.getId());
    }
    return sharedSpec.getName() + SEPARATOR + sku + SEPARATOR + userInputSpec.getName();
  }
}
