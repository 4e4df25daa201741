/*
 * Hosts a FormPlugin built by a factory whose class name arrives in the intent's "url" extra, for
 * the screen named by "adlScreen". The plugin is stored as the delegate's task value, so a
 * recreated activity reuses it and does not ask the factory again. Loading and submitting run as a
 * LoadFormTask or SubmitFormTask handed to showNotice, and their deliverResult calls back into
 * restoreForm, showError or onSubmitCompleted. The error text and the form fields survive
 * recreation through the saved Bundle.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.util.ErrorMessages;

public class FormPluginActivity extends AdlActivity {
	
    private FormPluginFactory formFactory;
    private FormPlugin form;
    private TextView errorView;
    private LinearLayout bodyView;
    private Button submitButton;
    private Button cancelButton;
    
    
    @Override
    public int getLayoutId() {
        return LayoutIds.base_form;
    }


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent i = getIntent();
        String title = i.getStringExtra("title");
        String formFactoryClass = i.getStringExtra("url");
        String screenLabel = i.getStringExtra("adlScreen");
        
        if (title != null) {
            setTitle(title);
        }
        
        // Looked up before the plugin is created, so the catch below can show a creation error
        errorView = (TextView)findViewById(ViewIds.error);
        // Hidden unless the view already holds non-empty text.
        errorView.setVisibility(errorView.getText() != null && !errorView.getText().equals("") ? View.VISIBLE : View.GONE);

        try {
            
            // Create the form, reusing one retained across configuration changes
            AdlApp app = AdlApp.getInstance();
            formFactory = (FormPluginFactory)app.newPluginInstance(formFactoryClass, FormPluginFactory.class);
            // A non-null task value means an earlier onCreate already created this plugin, so the
            // factory is not called again.
            form = (FormPlugin)delegate.getTaskValue();
            if (form == null) {
                Screen screen = app.getAppletStore().getScreen(screenLabel);
                form = formFactory.createForm(screen, i);
                delegate.setTaskValue(form);
            }
            
            // Wire up the widgets
            bodyView = (LinearLayout)findViewById(ViewIds.body);
            submitButton = (Button)findViewById(ViewIds.submitButton);
            submitButton.setText(form.getSubmitText());
            submitButton.setOnClickListener(new SubmitClickListener(this));
            cancelButton = (Button)findViewById(ViewIds.cancelButton);
            cancelButton.setText(form.getCancelText());
            cancelButton.setVisibility(form.isCancelable() ? View.VISIBLE : View.GONE);
            cancelButton.setOnClickListener(new CancelClickListener(this));
            
            // Construct form
            form.buildForm(bodyView);
            
            // Initialize form
            if (savedInstanceState != null) {
                // Restores the message saved by onSaveInstanceState; a null or empty string leaves
                // the error view hidden.
                showError(savedInstanceState.getString("errorMessage"));
            }
            // A plugin that is already loaded is restored at once; otherwise LoadFormTask loads it
            // and restores the same Bundle in its deliverResult.
            if (form.isLoaded()) {
                restoreForm(savedInstanceState);
            } else {
                LoadFormTask loadTask = new LoadFormTask(form, savedInstanceState);
                showNotice(loadTask, form.getSubmittingText());
            }
            
        } catch (Exception e) {
            // form may still be null here, so ErrorMessages is used instead of
            // form.toErrorMessage.
            showError(ErrorMessages.getMessage(e));
        }
    }
    
    /**
     * Null or empty text hides the error view, so passing null clears an earlier error.
     */
    public void showError(String errorMessage) {
        errorView.setText(errorMessage);
        errorView.setVisibility(errorView.getText() != null && !errorView.getText().equals("") ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate; the null check skips field state when creating the plugin failed.
        outState.putString("errorMessage", errorView.getText().toString());
        if (form != null) {
            form.saveState(bodyView, outState);
        }
    }
    
    final void onSubmitClicked() {
        // A FormException from readValues stops the submit before any task starts, and its message
        // is shown.
        try {
            // Read form values from the subclass widgets
            form.readValues(bodyView);
            
            // Save state to a bundle
            Bundle state = new Bundle();
            // SubmitFormTask hands this Bundle to submitForm.
            form.saveState(bodyView, state);
            
            // Submit form
            SubmitFormTask submitTask = new SubmitFormTask(form, state);
            showNotice(submitTask, form.getSubmittingText());
        } catch (Exception e) {
            showError(form.toErrorMessage(e));
        }
    }

    final void onCancelClicked() {
        form.onCancel(this);
    }
    
    /**
     * Always clears the fields first, so a null state (a fresh launch) leaves the form as
     * clearForm left it; called from onCreate and from LoadFormTask.
     */
    void restoreForm(Bundle state) {
        form.clearForm(bodyView);
        if (state != null) {
            form.restoreState(bodyView, state);
        }
    }

    /**
     * Called by SubmitFormTask after submitForm finishes without error; the plugin decides what
     * happens next and is given this activity.
     */
    final void onSubmitCompleted() {
        form.onSubmitCompleted(this);
    }
}
