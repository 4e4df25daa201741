package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * The ContainerChangeListener used to rebuild the items when the container they represent changes.
 *
 */
class ConfigItemRefreshListener implements ContainerChangeListener {
  final ConfigItemView item;

  ConfigItemRefreshListener(ConfigItemView item) {
    this.item = item;
  }

  @Override
  public void onContainerChanged(ContainerSelection selection) {
    // Any change to the container's selection redraws the whole item list.
    item.rebuildItems();
  }
}
