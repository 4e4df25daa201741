package com.dalralia.android.common.adl.ui.buildconfig;

/** Callback object */
public interface ContainerChangeListener {
	/** Called when a container changes */
	void onContainerChanged(ContainerSelection selection);
}
