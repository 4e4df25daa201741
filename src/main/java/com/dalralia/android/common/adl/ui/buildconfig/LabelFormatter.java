package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Spec;

/**
 * Application customizable formatter that can be used to generate a product label based on the
 * specified shared, config, and user input specs.
 */
public interface LabelFormatter {

  /**
   * Constructs the label from the supplied specs.
   * 
   * @param sharedSpec the shared spec
   * @param configSpec the configuration spec
   * @param userInputSpec the user input spec
   * @return the label string
   */
  String buildLabel(Spec sharedSpec, Spec configSpec, Spec userInputSpec);
}
