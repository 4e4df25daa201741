package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * Updates the ContainerView when the config changes.
 *
 * Keywords: listener, callback
 */
class ContainerViewRefresher implements ContainerChangeListener {
	final ContainerView containerView;

	/**
	 * Constructor
	 */
	ContainerViewRefresher(ContainerView containerView) {
		this.containerView = containerView;
	}

	@Override
	public void onContainerChanged(ContainerSelection containerSelection) {
		// Runs for every change notification from ContainerSelection, including updates made
		// through updateConfig.
		containerView.refresh();
	}
}
