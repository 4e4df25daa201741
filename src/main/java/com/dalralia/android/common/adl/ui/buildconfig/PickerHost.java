package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.config.Item;

/**
 * Host of a picker for a list of items.
 */
public interface PickerHost {
	
	/** Starts the picker activity, using the given requestCode. */
	public void startPicker(Activity parent, int requestCode);
	
	/** Sets the configuration. */
	public void setConfig(Spec config);
	
	/** Returns true if this host's configuration is valid. */
	public boolean isValid();
	
	/** Returns true if the host has power items available. */
	public boolean hasPowerItems();
	
	/** Returns true if the host has loaded its configuration. */
	public boolean isConfigLoaded();
	
	/** Refreshes view to new state. */
	public void refresh();
	
	/** Sets the power item. */
	public void setPowerItems(Item powerItem);
}
