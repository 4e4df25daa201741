/*
 * Ties a form definition to its hosting activity by building the field model and evaluating its
 * expressions. It then creates one page for the top-level inputs followed by one per section, and
 * later adds their views to a container. It moves field values between the model and three stores:
 * the saved-state bundle, the app preference store and user-data properties. It also routes help
 * and dialog requests, remembering which field view asked for a dialog so the dialog calls can be
 * passed back to it.
 */
package com.dalralia.android.common.adl.ui.field;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.Section;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.adl.ui.activity.AdlTabActivity;
import com.dalralia.android.common.adl.ui.PreferenceStore;
import com.dalralia.android.common.ui.image.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Controls the pages and fields of a form.
 */
public class FormController {
    /**
     * Hosting activity, used as the Context, as the source of the image loader and as the target
     * of showDialog.
     */
    private Activity activity;
    private FormModel model;
    private List pages;
    private boolean hasLinks;
    /**
     * Name of the last field of type "submit" found, or null when there is none.
     */
    private String submitName;
    /**
     * Field view behind the latest showDialog request; createDialog and prepareDialog delegate to
     * it.
     */
    private FormFieldView dialogItem;

    /**
     * Constructor.
     *
     * @param activity
     *            the activity
     * @param form
     *            the form
     */
    public FormController(Activity activity, Form form) {
        this.activity = activity;

        // initialize the model
        this.model = new FormModel(form);

        // evaluate the fields
        this.model.evaluate();

        // see if there are links, find the submit field
        for (Iterator iter = model.getFields().iterator(); iter.hasNext();) {
            FormField field = (FormField) iter.next();
            String helpString = field.getElement().getHelp();
            if (helpString != null && !helpString.equals("")) {
                hasLinks = true;
            }
            // If several fields have type submit, the last one in model order wins.
            if (field.getElement().getType().equalsIgnoreCase("submit")) {
                submitName = field.getElement().getName();
            }
        }

        // build pages
        this.pages = new ArrayList();
        // Pages follow the order FormModel uses for its fields: top-level inputs first, then each
        // section in form order.
        this.pages.add(new FormSection(this, this.model.getForm().getInputs()));
        for (Iterator iter = this.model.getForm().getFormSections().iterator(); iter.hasNext();) {
            pages.add(new FormSection(this, ((Section) iter.next())));
        }
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Each of the three supported activity types exposes a dialog manager that serves as the image
     * loader; any other activity throws.
     */
    public ImageLoader getImageLoader() {
        if (activity instanceof AdlActivity) {
            AdlActivity dialogActivity = (AdlActivity) activity;
            return dialogActivity.getDialogManager();
        }
        if (activity instanceof AdlListActivity) {
            AdlListActivity dialogActivity = (AdlListActivity) activity;
            return dialogActivity.getDialogManager();
        }
        if (activity instanceof AdlTabActivity) {
            AdlTabActivity dialogActivity = (AdlTabActivity) activity;
            return dialogActivity.getDialogManager();
        }

        throw new IllegalArgumentException("Cannot get image loader for activity.");
    }

    public FormModel getModel() {
        return model;
    }

    public String getSubmitName() {
        return submitName;
    }

    /**
     * The item must be stored before activity.showDialog, because createDialog and prepareDialog
     * read it; each call replaces any earlier item.
     */
    public void showDialog(int dialogId, FormFieldView item) {
        dialogItem = item;
        activity.showDialog(dialogId);
    }

    public Dialog createDialog(int dialogId) {
        // Returns null when no field view has asked for a dialog.
        return dialogItem != null ? dialogItem.createDialog(dialogId) : null;
    }

    public void prepareDialog(int dialogId, Dialog dialog) {
        if (dialogItem != null) {
            dialogItem.configureDialog(dialogId, dialog);
        }
    }

    /**
     * Refreshes views.
     */
    public void refreshPages() {
        for (Iterator iter = pages.iterator(); iter.hasNext();) {
            FormSection page = (FormSection) iter.next();
            page.disposeRows();
        }
    }

    /**
     * Saves state to bundle.
     *
     * @param bundle
     *            the bundle
     */
    public void saveState(Bundle bundle) {
        // save field values
        for (Iterator iter = model.getFields().iterator(); iter.hasNext();) {
            FormField field = (FormField) iter.next();
            // Keys are "input." plus the field name, so fields sharing a name share one key and
            // the last one saved wins.
            bundle.putString("input." + field.getElement().getName(), field.getValue());
        }
    }

    /**
     * Restores state from the bundle.
     *
     * @param bundle
     *            the bundle
     */
    public void restoreState(Bundle bundle) {
        // restore field values
        for (Iterator iter = model.getFields().iterator(); iter.hasNext();) {
            FormField field = (FormField) iter.next();
            String value = bundle.getString("input." + field.getElement().getName());
            // Missing keys leave the field at its current value, so restoring an empty bundle
            // changes nothing.
            if (value != null) {
                field.setValue(value);
            }
        }
    }

    public void addPages(ViewGroup container) {
        // add pages to root container
        for (Iterator iter = pages.iterator(); iter.hasNext();) {
            FormSection pageController = (FormSection) iter.next();
            // Each page fills the container's width and takes only the height its content needs.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(pageController.getView(), layoutParams);
        }
    }

    /**
     * Loads values from a preference store and client data using the specified prefix.
     *
     * @param prefix
     *            the prefix
     */
    public void loadValues(String prefix) {
        PreferenceStore prefs = AdlApp.getInstance().getPrefs();
        Map props = AdlApp.getInstance().getUserDataUnchecked().getProperties();

        for (Iterator iter = model.getFields().iterator(); iter.hasNext();) {
            FormField field = (FormField) iter.next();

            // get from preference store
            String value = prefs.getString(field.getElement().getName(), null);

            // try to get it from properties
            if (value == null) {
                // Preference values, keyed by the bare field name, take precedence. Only when none
                // exists is the user-data property under prefix plus name used; for example,
                // prefix "user." and field "email" reads "user.email". With neither, the field
                // keeps its value.
                value = (String) props.get(prefix + field.getElement().getName());
            }
            if (value != null) {
                field.setValue(value);
            }
        }
    }

    /**
     * Saves the field values to the preference store.
     *
     * @return true if any stored value changed
     */
    public boolean saveValues() {
        PreferenceStore prefs = AdlApp.getInstance().getPrefs();
        boolean dirty = false;

        // iterate through fields and save value to store
        for (Iterator iter = model.getFields().iterator(); iter.hasNext();) {
            FormField field = (FormField) iter.next();
            // The element's default value stands in for a missing preference, so a field still
            // equal to its default is not written. For example, with default "A", a value of "A"
            // writes nothing, while "B" writes "B" and sets dirty.
            String value = prefs.getString(field.getElement().getName(),
                    field.getElement().getValue());
            if (value == null || !value.equals(field.getValue())) {
                prefs.putString(field.getElement().getName(), field.getValue());
                dirty = true;
            }
        }

        return dirty;
    }

    /**
     * Form values are parsed with AdlApp.parseColor; an empty, missing or unparseable value yields
     * defaultValue.
     */
    public int getIntValue(String name, int defaultValue) {
        int result = defaultValue;
        String value = getModel().getForm().getValue(name);
        if (value != null && !value.equals("")) {
            try {
                result = AdlApp.parseColor(value);
            } catch (IllegalArgumentException e) {
                result = defaultValue;
            }
        }
        return result;
    }

    public boolean hasLinks() {
        return hasLinks;
    }

    /**
     * Returns true unconditionally, so LabelItemView hides its help buttons and makes labels
     * clickable instead.
     */
    public boolean canSubmit() {
        return true;
    }

    public void handleClick(FormFieldView view) {
        String url = view.getModel().getElement().getHelp();
        if (url != null && !url.equals("")) {
            // Help strings starting with http: or https open through the view controller, titled
            // with the field label. Any other non-empty help string goes to a dialog that this
            // view creates through showDialog.
            if (url.startsWith("http:") || url.startsWith("https")) {
                AdlApp.getInstance().getViewController().openUrl(activity, url,
                        view.getModel().getElement().getLabel());
            } else {
                showDialog(1684878853, view);
            }
        }
    }
}
