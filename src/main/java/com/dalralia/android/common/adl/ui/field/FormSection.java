package com.dalralia.android.common.adl.ui.field;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalralia.android.common.adl.Section;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a section in the form. There is a many to one relationship from model/view pairs to rows. Some inputs come in groups and are
 * rendered on a row together (e.g. city, state and zip code).
 */
public class FormSection {
    /** Form controlling the section. */
    private FormController form;

    /** ADL model section definition. */
    private Section definition;

    /** Rows in the section. */
    private List rows;

    /** Root view which is the layout view that contains all rows. */
    private View view;

    /**
     * Creates a form section for the given ADL model section.
     * @param form the form
     * @param definition the section ADL model object
     */
    public FormSection(final FormController form, final Section definition) {
        // Store basic members.
        this.form = form;
        // This constructor adds a header row built from the section name and label before the item
        // rows.
        this.definition = definition;

        // Initialize.
        this.rows = new ArrayList();

        // Include the section's name and label as a header.
        // Create bogus ADL element for field model.
        com.dalralia.android.common.adl.FormField element = new com.dalralia.android.common.adl.FormField(definition.getName(), definition.getLabel(), "sectionheader", "",
                false);

        // Create field model.
        FormField field = new FormField(element);

        // Create single row section header.
        FormRow row = createSingleFieldRow(field);

        // Add it.
        this.rows.add(row);

        // Initiate set of rows based upon the ADL section object.
        buildRows(definition.getItems());

        // Create actual section view with containing all of the rows.
        this.view = buildView();
    }

    /**
     * Creates a form section from collection of ADL form elements.
     * @param form the form
     * @param elements list of {@link FormElement} representing all of the form elements
     */
    public FormSection(final FormController form, final List elements) {
        // Store basic members.
        this.form = form;
        // Element-list sections have no definition and no header row.
        this.definition = null;

        // Initialize.
        this.rows = new ArrayList();

        // Initiate set of rows based upon the ADL section object.
        buildRows(elements);

        // Create actual section view with containing all of the rows.
        this.view = buildView();
    }

    /**
     * Gets the form.
     * @return form
     */
    public final FormController getForm() {
        return this.form;
    }

    /**
     * Gets the context.
     * @return context
     */
    public final Context getContext() {
        return getForm().getContext();
    }

    /**
     * Gets the view of the section.
     * @return view.
     */
    public final View getView() {
        return this.view;
    }

    /**
     * Disposes of the rows.
     */
    public void disposeRows() {
        Iterator it = this.rows.iterator();
        while (it.hasNext()) {
            FormRow row = (FormRow) it.next();
            row.dispose();
        }
    }

    /**
     * Called when a row in the section had a change in state.
     * @param row the row that changed
     */
    public void onRowChanged(FormRow row) {
        // Any row change updates the whole form model, not just this section.
        getForm().getModel().evaluate();
    }

    /**
     * Group add fields/items onto the same row. Items are added to the group until the next item that is not on same line (or this is the last
     * field).
     */
    private void buildRows(List elements) {
        // Generate a row for each field.
        List nextRowList = new ArrayList();
        // Consecutive fields flagged on-same-line join the current group. For A, B (same line), C
        // the rows are [A, B] then [C].
        Iterator it = elements.iterator();
        while (it.hasNext()) {
            // Get next field.
            com.dalralia.android.common.adl.FormField element = (com.dalralia.android.common.adl.FormField) it.next();

            // Get corresponding field model.
            FormField field = getForm().getModel().findField(element);

            // Add to group if should.
            if (field.getElement().getType().equalsIgnoreCase("submit") || field.getElement().getType().equalsIgnoreCase("hidden")) {
                // Skip submit and hidden fields.
            }
            else if (field.getElement().getType().equalsIgnoreCase("header1") || field.getElement().getType().equalsIgnoreCase("header2")
                    || field.getElement().getType().equalsIgnoreCase("sectionheader") || field.getElement().getType().equalsIgnoreCase("info")) {
                // Header field. Emit group if any then emit single row.
                if (nextRowList.size() > 0) {
                    // Add row.
                    this.rows.add(createGroupRow(nextRowList));

                    // Start new group.
                    nextRowList.clear();
                }

                // Add single row.
                this.rows.add(createSingleFieldRow(field));
            }
            else if (field.getElement().getType().equalsIgnoreCase("image")) {
                // Image field. Breaks up group.
                if (nextRowList.size() > 0) {
                    // Add row.
                    this.rows.add(createGroupRow(nextRowList));

                    // Start new group.
                    nextRowList.clear();
                }

                // Add single item row.
                this.rows.add(createImageRow(field));
            }
            else {
                // Emit group break before this one.
                if (!field.getElement().isOnSameLine()) {
                    // Emit previous rows if any.
                    if (nextRowList.size() > 0) {
                        // Create new row with list of fields.
                        this.rows.add(createGroupRow(nextRowList));

                        // Start new list of fields.
                        nextRowList.clear();
                    }
                }

                // Add field to list.
                nextRowList.add(field);
            }
        }

        // Emit left over rows if any.
        if (nextRowList.size() > 0) {
            // Flushes the last group; an on-same-line first element still starts a group of its
            // own.
            this.rows.add(createGroupRow(nextRowList));
        }
    }

    /**
     * Creates a row for a single field.
     * @param field the field
     * @return row
     */
    private FormRow createSingleFieldRow(FormField field) {
        List list = new ArrayList();
        list.add(field);
        return new LabelItemView(this, list);
    }

    /**
     * Creates a row for a single image field.
     * @param field the field
     * @return row
     */
    private FormRow createImageRow(FormField field) {
        List list = new ArrayList();
        list.add(field);
        return new ImageItemView(this, list);
    }

    /**
     * Creates a row with several fields.
     * @param list list of {@link FormField} for the row
     * @return row
     */
    private FormRow createGroupRow(List list) {
        return new FormGroupView(this, list);
    }

    /**
     * Creates the complete view for the section. Populates the view with the rows.
     * @return view
     */
    private View buildView() {
        // Create a vertical linear layout.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        // Add each row's view.
        Iterator it = rows.iterator();
        // Each row contributes its spacer, then content, then divider, in that order, to one
        // vertical layout.
        while (it.hasNext()) {
            FormRow row = (FormRow) it.next();

            // Add bottom spacer if has enabled it.
            if (row.getSpacerView() != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.addView(row.getSpacerView(), params);
            }

            // Add the row's content view. This is where the field titles and views should go.
            if (row.getContentView() != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.addView(row.getContentView(), params);
            }

            // Add top divider if has enabled it.
            if (row.getDividerView() != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.addView(row.getDividerView(), params);
            }
        }

        return layout;
    }

}
