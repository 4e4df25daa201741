package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Spec;

/**
 * Checks whether an item matches a tag.
 */
public interface ItemMatcher {

  /**
   * Checks whether the supplied item matches the tag.
   * 
   * @param item the item
   * @param tag the tag
   * @return true if the item matches the tag
   */
  boolean matchesItem(Spec item, String tag);
}
