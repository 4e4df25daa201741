/*
 * Saves a configuration through the repository's graph in the background, then reports it to the
 * view as published; scope is ignored.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Spec;

/** Publishes a configuration. */
class SaveConfigOperation extends ConfigOperation {
	public SaveConfigOperation(int scope, Spec spec) {
		super(scope, spec);
	}

	@Override
	public void runInBackground() {
		SpecRepository.getInstance().getGraph().saveConfig(config);
	}

	@Override
	public void applyToView(ConfigActions view) {
		view.onPublished();
	}
}
