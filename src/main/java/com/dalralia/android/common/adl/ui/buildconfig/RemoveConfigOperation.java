/*
 * Deletes a configuration in the background, then tells the view it was deleted. Scope 1 drops its
 * "Spec-" entry from the user properties and rewrites them. Scope 2 saves it through the graph
 * without its spec, and any other scope throws.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.Spec;

/** Deletes a configuration locally or remotely. */
class RemoveConfigOperation extends ConfigOperation {
	public RemoveConfigOperation(int scope, Spec spec) {
		super(scope, spec);
	}

	@Override
	public void runInBackground() {
		switch (scope) {
			case 1: // Local
				AdlApp.getInstance().clearUserData();
				AdlApp.getInstance().getUserProperties().remove("Spec-" + config.getName());
				AdlApp.getInstance().setUserData(AdlApp.getInstance().getUserProperties(), true);				
				break;
				
			case 2: // Published
				SpecRepository.getInstance().getGraph().saveConfigWithoutSpec(config);
				break;
				
			default:
				throw new IllegalArgumentException("Unknown scope: " + scope);
		}
	}

	@Override
	public void applyToView(ConfigActions view) {
		view.onDeleted();
	}
}
