package com.dalralia.android.common.adl.ui.field;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dalralia.android.common.DrawableIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a single "row" of fields in the form. Each section of the form will contain a list of one or more rows. A row can contain either a
 * label+item combination as a single field or more than one field that is considered to be on the same logical "row" (e.g. the City, State, and
 * Zip) from the user's perspective.
 */
public abstract class FormRow {
    /** Section which contains the row. */
    private FormSection section;

    /** List of fields for this row. */
    private List fields;

    /** Content view for subclass to be displayed in. */
    private View contentView;

    /** Spacer view at bottom of the content. */
    private View spacerView;

    /** Divider view at top of spacer. */
    private View dividerView;

    /**
     * Creates a form row for a list of fields.
     * @param section controller of rows
     * @param fieldDefinitions field definitions
     */
    public FormRow(final FormSection section, final List fieldDefinitions) {
        // Store section.
        this.section = section;

        // Create a view for each field.
        this.fields = new ArrayList();
        Iterator it = fieldDefinitions.iterator();
        while (it.hasNext()) {
            // Each definition gets its own view before createContentView runs, so getFields is
            // populated for the subclass.
            FormField field = (FormField) it.next();

            // Create view for the model.
            final FormFieldView view = createField(field);

            // Add to list.
            this.fields.add(view);
        }

        // Create row.
        this.contentView = createContentView();

        // Create the spacer view itself.
        this.spacerView = createBottomSpacer();

        this.dividerView = createTopDivider();

        // Update stuff on initial view construction.
        updateVisibility();
    }

    /**
     * Gets the form.
     * @return form
     */
    public final FormController getForm() {
        return getSection().getForm();
    }

    /**
     * Gets the section.
     * @return section
     */
    public final FormSection getSection() {
        return section;
    }

    /**
     * Gets the context of the row.
     * @return context
     */
    public final Context getContext() {
        return getSection().getForm().getContext();
    }

    /**
     * Gets the fields.
     * @return list of {@link com.dalralia.android.common.adl.ui.field.FormFieldView}
     */
    public final List getFields() {
        return this.fields;
    }

    /**
     * Gets the content view.
     * @return view
     */
    public final View getContentView() {
        return this.contentView;
    }

    /**
     * Gets the spacer view.
     * @return view
     */
    public final View getSpacerView() {
        return this.spacerView;
    }

    /**
     * Gets the divider view.
     * @return view or null.
     */
    public final View getDividerView() {
        return this.dividerView;
    }

    /**
     * Called when view is disposed.
     */
    public void dispose() {
        Iterator it = this.fields.iterator();
        FormFieldView field;
        while (it.hasNext()) {
            field = (FormFieldView) it.next();
            field.dispose();
        }
        // Nulled views are tolerated by updateVisibility, which checks each one for null.
        this.contentView = null;
        this.spacerView = null;
        this.dividerView = null;
    }

    /**
     * Called when a field in the row is changed. Gives each row a chance to update its visibility state.
     * @param field field view that changed
     */
    public void onFieldChanged(FormFieldView field) {
        // The section refreshes the whole form model before this row recomputes its own
        // visibility.
        getSection().onRowChanged(this);

        // Update its hide/show status.
        updateVisibility();
    }

    /**
     * Gets whether all of the fields in the row are hidden.
     * @return true if all are hidden
     */
    public boolean allValid() {
        // Returns true only when every field is hidden, and also when the row has no fields. That
        // hides the row in updateVisibility.
        Iterator it = this.fields.iterator();
        while (it.hasNext()) {
            FormFieldView field = (FormFieldView) it.next();
            if (!field.getModel().isHidden()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Gets whether all of the fields are disabled.
     * @return true if all are disabled
     */
    public boolean allEditable() {
        // Returns true when every field is disabled, or when there are no fields.
        Iterator it = this.fields.iterator();
        while (it.hasNext()) {
            FormFieldView field = (FormFieldView) it.next();
            if (!field.getModel().isDisabled()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Gets whether the form has a field that is required.
     * @return true if at least one is required
     */
    public boolean hasHiddenField() {
        // Returns true when any field's element is required.
        Iterator it = this.fields.iterator();
        while (it.hasNext()) {
            FormFieldView field = (FormFieldView) it.next();
            if (field.getModel().getElement().isRequired()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets whether there is a field which has bad input.
     * @return true if there is or false if all valid
     */
    public boolean hasFieldNeedingAttention() {
        Iterator it = this.fields.iterator();
        while (it.hasNext()) {
            FormFieldView field = (FormFieldView) it.next();
            // A field counts only when it is both invalid and flagged as needing validation.
            if (!field.getModel().isValid() && field.getModel().needsValidation()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Creates a spacer view at the bottom of each row to separate it from the row below.
     * @return view
     */
    protected View createBottomSpacer() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ScaleType.FIT_XY);

        // Add padding at bottom of spacer to give some room between rows.
        final int padB = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics()));
        final int padT = 0;
        final int padL = 0;
        final int padR = 0;
        view.setPadding(padL, padT, padR, padB);

        return view;
    }

    /**
     * Creates a view to draw a line at the top of each row to separate it from the row above.
     * @return view
     */
    protected View createTopDivider() {
        ImageView view = new ImageView(getContext());
        view.setImageResource(DrawableIds.form_divider);
        view.setScaleType(ScaleType.FIT_XY);

        // Add padding at top of divider to give some room between rows.
        final int padB = 0;
        final int padT = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics()));
        final int padL = 0;
        final int padR = 0;
        view.setPadding(padL, padT, padR, padB);

        return view;
    }

    /**
     * Creates a field.
     * @param field the field model
     * @return view
     */
    private FormFieldView createField(final FormField field) {
        FormFieldView fieldView;

        // Create the view for the field.
        final String type = field.getElement().getType();
        // Type matching ignores case. Headers, info, image and hidden types all get an
        // EmptyFieldView.
        if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("password") || type.equalsIgnoreCase("url") || type.equalsIgnoreCase("number")
                || type.equalsIgnoreCase("decimal") || type.equalsIgnoreCase("currency") || type.equalsIgnoreCase("percent")
                || type.equalsIgnoreCase("textbox") || type.equalsIgnoreCase("readonly")) {
            // One of the text box variants.
            fieldView = new TextField(this, field);
        }
        else if (type.equalsIgnoreCase("tel") || type.equalsIgnoreCase("email")) {
            // Phone and e-mail fields.
            fieldView = new ContactField(this, field);
        }
        else if (type.equalsIgnoreCase("slider")) {
            // Slider.
            fieldView = new SliderField(this, field);
        }
        else if (type.equalsIgnoreCase("checkbox")) {
            // Boolean
            fieldView = new BooleanFieldView(this, field);
        }
        else if (type.equalsIgnoreCase("switch")) {
            // Toggle switch.
            fieldView = new ToggleField(this, field);
        }
        else if (type.equalsIgnoreCase("picklist")) {
            // Picklist.
            fieldView = new SpinnerFieldView(this, field);
        }
        else if (type.equalsIgnoreCase("radio") || type.equalsIgnoreCase("togglebuttons")) {
            // Choice picker.
            fieldView = new ChoiceField(this, field);
        }
        else if (type.equalsIgnoreCase("multipicklist")) {
            // Multi-Picklist.
            fieldView = new MultiSelectFieldView(this, field);
        }
        else if (type.equalsIgnoreCase("date") || type.equalsIgnoreCase("time") || type.equalsIgnoreCase("datetime")) {
            // Date picker.
            fieldView = new DateTimeField(this, field);
        }
        else if (type.equalsIgnoreCase("header1") || type.equalsIgnoreCase("header2") || type.equalsIgnoreCase("sectionheader")
                || type.equalsIgnoreCase("info") || type.equalsIgnoreCase("image")) {
            // Static text.
            // Header and sub-header.
            // Info text.
            fieldView = new EmptyFieldView(this, field);
        }
        else if (type.equalsIgnoreCase("hidden")) {
            // Hidden field
            fieldView = new EmptyFieldView(this, field);
        }
        else if (type.equalsIgnoreCase("sectionref")) {
            throw new IllegalStateException("Sectionref input type is not yet implemented");
        }
        else {
            // Any unlisted type throws out of the FormRow constructor, so the whole row fails to
            // build.
            throw new IllegalStateException("Unknown input type: " + type);
        }

        return fieldView;
    }

    /**
     * Updates visibility of the spacer,content, and divider view.
     */
    private void updateVisibility() {
        int visibility;
        visibility = View.GONE;
        // Content, spacer and divider are shown or hidden together, never separately.
        if (allValid()) {
            // Hide all
            if (this.contentView != null) {
                this.contentView.setVisibility(visibility);
            }
            if (this.spacerView != null) {
                this.spacerView.setVisibility(visibility);
            }
            if (this.dividerView != null) {
                this.dividerView.setVisibility(visibility);
            }
        }
        else {
            // Show content, spacer, and divider.
            visibility = View.VISIBLE;
            if (this.contentView != null) {
                this.contentView.setVisibility(visibility);
            }
            if (this.spacerView != null) {
                this.spacerView.setVisibility(visibility);
            }
            if (this.dividerView != null) {
                this.dividerView.setVisibility(visibility);
            }
        }
    }

    /**
     * Called to create content view. Sub-classes must implement this to create a view that contains the actual field content.
     * @return the content view
     */
    protected abstract View createContentView();

}
