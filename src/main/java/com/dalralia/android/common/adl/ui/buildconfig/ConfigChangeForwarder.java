/*
 * Relays container-change notifications to the owning ProductConfigLayout, which then prunes
 * disallowed items from every container view and redraws.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

class ConfigChangeForwarder implements ContainerChangeListener {
    final ProductConfigLayout owner;
    
    ConfigChangeForwarder(ProductConfigLayout o) {
        owner = o;
    }
    
    @Override
    public void onContainerChanged(ContainerSelection sel) {
        owner.onConfigChanged(sel);
    }
}
