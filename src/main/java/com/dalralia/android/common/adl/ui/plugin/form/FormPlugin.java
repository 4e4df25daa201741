/*
 * FormPluginActivity calls buildForm, then loadData unless isLoaded is true, then clearForm and
 * restoreState. Submitting runs readValues, saveState into a new Bundle, submitForm with that
 * Bundle and then onSubmitCompleted; toErrorMessage turns failures into the text that is shown.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.os.Bundle;
import android.widget.LinearLayout;

public interface FormPlugin {

    String getSubmitText();
    String getCancelText();
    boolean isCancelable();
    String getSubmittingText();
    
    void buildForm(LinearLayout formView);
    
    void loadData();
    boolean isLoaded();
    
    void readValues(LinearLayout formView) throws FormException;
    void submitForm(Bundle outState);

    void onSubmitCompleted(FormPluginActivity formActivity);
    
    void onCancel(FormPluginActivity formActivity);

    void clearForm(LinearLayout formView);
    
    void saveState(LinearLayout formView, Bundle outState);
    void restoreState(LinearLayout formView, Bundle state);

    String toErrorMessage(Exception e);
}
