/*
 * Form row that shows a text label for its first field, choosing layout, text color, alignment and
 * spacing from the field's type and the form's color settings. Help is reached either through a
 * "?" button or by clicking the label; which one applies depends on the controller's canSubmit(),
 * and both paths end in FormController.handleClick. The constructor finds the label and button in
 * the inflated content view, wires the button listener, then applies text and styling and decides
 * the button's visibility.
 */
package com.dalralia.android.common.adl.ui.field;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;

import java.util.List;

/**
 * Item to display a label.
 */
public class LabelItemView extends FormRow {
    private TextView labelView;
    private Button helpButton;

    /**
     * Constructor.
     *
     * @param pageController
     *            the page controller
     */
    public LabelItemView(FormSection pageController, List fields) {
        super(pageController, fields);
        labelView = (TextView) getContentView().findViewById(ViewIds.label);
        helpButton = (Button) getContentView().findViewById(ViewIds.helpButton);

        helpButton.setOnClickListener(new HelpClickListener(this));

        updateVisibility();
        updateHelpButton();
    }

    @Override
    public void onFieldChanged(FormFieldView sender) {
        super.onFieldChanged(sender);
    }

    /**
     * Creates the content view for the label type.
     *
     * @return the view
     */
    @Override
    protected View createContentView() {
        // Types are compared without regard to case; any type other than header1, header2 or
        // sectionheader uses the info layout.
        FormFieldView fieldView = (FormFieldView) getFields().get(0);
        String type = fieldView.getModel().getElement().getType();
        int layoutId = LayoutIds.input_info;
        if (type.equalsIgnoreCase("header1")) {
            // add header layout
            layoutId = LayoutIds.input_header1;
        } else if (type.equalsIgnoreCase("header2")) {
            // add header layout
            layoutId = LayoutIds.input_header2;
        } else if (type.equalsIgnoreCase("sectionheader")) {
            // add section list layout
            layoutId = LayoutIds.input_sectionheader;
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layoutId, null);
    }

    @Override
    protected View createBottomSpacer() {
        // Section headers and header1 rows get neither a bottom spacer nor a top divider, while
        // header2 and plain labels keep both.
        FormFieldView fieldView = (FormFieldView) getFields().get(0);
        FormField element = fieldView.getModel();

        // don't create the spacer for section headers
        if (element.getElement().getType().equalsIgnoreCase("sectionheader")
                || element.getElement().getType().equalsIgnoreCase("header1")) {
            return null;
        }

        return super.createBottomSpacer();
    }

    @Override
    protected View createTopDivider() {
        FormFieldView fieldView = (FormFieldView) getFields().get(0);
        FormField element = fieldView.getModel();

        // don't create the divider for section headers
        if (element.getElement().getType().equalsIgnoreCase("sectionheader")
                || element.getElement().getType().equalsIgnoreCase("header1")) {
            return null;
        }

        return super.createTopDivider();
    }

    private void updateVisibility() {
        FormFieldView fieldView = (FormFieldView) getFields().get(0);
        FormField field = fieldView.getModel();
        labelView.setText(field.getElement().getLabel());

        String type = field.getElement().getType();

        // -559038737 (0xDEADBEEF) marks a color that is not set
        int textColor = -559038737;
        // The disabled state overrides the type-based color. Each lookup uses the marker as its
        // default, so a missing or unparseable setting falls through to the next one. For example,
        // an enabled info label with no info-color and no label-color ends at label-color's
        // default of -11629890.
        if (field.isDisabled()) {
            textColor = getForm().getIntValue("disabled-color",
                    Color.GRAY);
        } else if (type.equalsIgnoreCase("sectionheader")) {
            // white on the section header
            textColor = Color.WHITE;
        } else if (type.equalsIgnoreCase("header1")) {
            textColor = getForm().getIntValue("header1-color",
                    Color.WHITE);
        } else if (type.equalsIgnoreCase("header2")) {
            textColor = getForm().getIntValue("header2-color",
                    -559038737);
        } else {
            textColor = getForm().getIntValue("info-color", -559038737);
        }
        if (textColor == -559038737) {
            textColor = getForm().getIntValue("label-color", -11629890);
        }
        if (textColor == -559038737) {
            // text-color is read only when label-color itself parses to the marker value, because
            // label-color's default is never the marker.
            textColor = getForm().getIntValue("text-color", Color.BLACK);
        }
        // A marker still left here means no color applies, so the layout's own text color is kept.
        if (textColor != -559038737) {
            labelView.setTextColor(textColor);
        }

        // set alignment
        int gravity = Gravity.LEFT;
        // Align codes 1, 2 and 3 mean left, center and right; any other code falls back to left.
        switch (field.getElement().getAlign()) {
        case 1:
            gravity = Gravity.LEFT;
            break;
        case 2:
            gravity = Gravity.CENTER;
            break;
        case 3:
            gravity = Gravity.RIGHT;
            break;
        default:
            gravity = Gravity.LEFT;
        }
        labelView.setGravity(gravity);

        // The label becomes the help trigger only when canSubmit() is true, the same case in which
        // updateHelpButton hides the button.
        if (isLabelClickable()) {
            labelView.setOnClickListener(new LabelItemClickListener(this));
        }
    }

    private void updateHelpButton() {
        helpButton.setText("?");
        // The button is removed from layout (GONE) when no field has help or the form can submit.
        // Otherwise it keeps its space and is only made INVISIBLE when this field has no help or
        // is hidden.
        if (!getForm().hasLinks() || getForm().canSubmit()) {
            helpButton.setVisibility(View.GONE);
            return;
        }
        FormFieldView fieldView = (FormFieldView) getFields().get(0);
        FormField field = fieldView.getModel();
        boolean visible = !field.isHidden();
        String url = field.getElement().getHelp();
        if (visible && (url != null) && !url.equals("")) {
            visible = true;
        } else {
            visible = false;
        }
        boolean enabled;
        // A disabled field still shows its button, but in a disabled state.
        enabled = visible && !field.isDisabled();
        if (visible) {
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setEnabled(enabled);
        } else {
            helpButton.setVisibility(View.INVISIBLE);
        }
    }

    final void onHelpClicked() {
        FormFieldView fieldView = (FormFieldView) getFields().get(0);
        FormField field = fieldView.getModel();
        boolean visible = !field.isHidden();
        String url = field.getElement().getHelp();
        // The checks are repeated at click time so that the field's current hidden and disabled
        // state decides, not its state when the button was set up.
        if (visible && (url != null) && !url.equals("") && !field.isDisabled()) {
            getForm().handleClick((FormFieldView) getFields().get(0));
        }
    }

    private boolean isLabelClickable() {
        // Applies the same checks as onHelpClicked, but only when canSubmit() is true.
        if (getForm().canSubmit()) {
            FormFieldView fieldView = (FormFieldView) getFields().get(0);
            FormField field = fieldView.getModel();
            boolean visible = !field.isHidden();
            String url = field.getElement().getHelp();
            if (visible && (url != null) && !url.equals("") && !field.isDisabled()) {
                return true;
            }
        }
        return false;
    }

}
