package com.dalralia.android.common.adl.ui.field;

import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.Section;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Form model.
 */
public class FormModel {
    /**
     * Fields are built once in the constructor, main form inputs first and then each section's
     * items in order; every loop below depends on that order.
     */
    private Form form;
    private List fields;
    private VariableResolver resolver;

    /**
     * Constructor.
     */
    public FormModel(Form form) {
        this.form = form;

        // build fields
        fields = new ArrayList();

        // The resolver looks up other fields of this model by name, so expressions can refer to
        // sibling field values.
        resolver = new FieldResolver(this);

        // fields from main form
        for (Iterator iter = form.getInputs().iterator(); iter.hasNext();) {
            com.dalralia.android.common.adl.FormField element = (com.dalralia.android.common.adl.FormField) iter.next();
            fields.add(new FormField(element));
        }

        // fields from pages
        for (Iterator iter = form.getFormSections().iterator(); iter.hasNext();) {
            Section page = (Section) iter.next();
            for (Iterator iter2 = page.getItems().iterator(); iter2.hasNext();) {
                com.dalralia.android.common.adl.FormField element = (com.dalralia.android.common.adl.FormField) iter2.next();
                fields.add(new FormField(element));
            }
        }
    }

    public Form getForm() {
        return form;
    }

    /**
     * Gets list of values.
     *
     * @return the values
     */
    public Map<String,String> getValues() {
        Map<String,String> values = new LinkedHashMap<String,String>();
        for (Iterator iter = fields.iterator(); iter.hasNext();) {
            FormField field = (FormField) iter.next();
            String name = field.getElement().getName();
            // Unnamed or invisible fields are left out. The LinkedHashMap keeps field order in the
            // result.
            if (name != null && !name.equals("") && field.getElement().isVisible()) {
                values.put(name, field.getValue());
            }
        }

        return values;
    }

    /**
     * Applies value to fields.
     *
     * @param values
     *            the values
     * @param clearOldValues
     *            if true, fields without a value in the map are reset to their default value
     */
    public void applyValues(Map values, boolean clearOldValues) {
        // apply default values
        for (Iterator iter = fields.iterator(); iter.hasNext();) {
            FormField field = (FormField) iter.next();
            String name = field.getElement().getName();
            // Unnamed fields are never touched. A named field missing from the map keeps its
            // current value unless clearOldValues is set.
            if (name != null && !name.equals("")) {
                String value = (String) values.get(name);
                if (value != null) {
                    field.setValue(value);
                } else if (clearOldValues) {
                    String defaultValue = field.getElement().getValue();
                    if (defaultValue == null) {
                        // A null element default becomes an empty string, so a cleared field never
                        // holds null.
                        defaultValue = "";
                    }
                    field.setValue(defaultValue);
                }
            }
        }
    }

    /**
     * Gets the field from the element.
     *
     * @param element
     *            the element
     *
     * @return the field
     */
    public FormField findField(com.dalralia.android.common.adl.FormField element) {
        for (Iterator iter = fields.iterator(); iter.hasNext();) {
            FormField field = (FormField) iter.next();
            // Matching is by identity, not equals, so only the exact element instance passed to
            // the model is found.
            if (element == field.getElement()) {
                return field;
            }
        }

        return null;
    }

    /**
     * Gets the field via name.
     *
     * @param name
     *            the field name
     *
     * @return the field
     */
    public FormField findFieldByName(String name) {
        for (Iterator iter = fields.iterator(); iter.hasNext();) {
            FormField field = (FormField) iter.next();
            // The first field whose name matches, ignoring case, wins. A null name throws here.
            if (name.equalsIgnoreCase(field.getElement().getName())) {
                return field;
            }
        }

        return null;
    }

    /**
     * Gets the fields.
     *
     * @return the fields
     */
    public List getFields() {
        return fields;
    }

    /**
     * Evaluates all expressions.
     *
     * @return the true if changed
     */
    public boolean evaluate() {
        // we iterate until no values change or max retries hit
        boolean result = false;
        int iterations = 0;

        // Evaluation repeats full passes so that values depending on later fields settle. It stops
        // after a pass with no change and throws on the eleventh pass.
        for (;;) {
            iterations++;
            if (iterations > 10) {
                throw new RuntimeException("Exceeded number of input form evaluation iterations.  There may be a cycle in the input value expressions.");
            }
            boolean changedAny = false;
            for (Iterator iter = fields.iterator(); iter.hasNext();) {
                FormField field = (FormField) iter.next();
                boolean changed = field.evaluate(resolver);
                if (changed) {
                    result = true;
                    changedAny = true;
                }
            }
            if (!changedAny) {
                break;
            }
        }

        return result;
    }

    /**
     * Validates all fields.
     *
     * @return true, if all are valid
     */
    public boolean allValid() {
        boolean valid = true;
        for (Iterator iter = fields.iterator(); iter.hasNext();) {
            FormField field = (FormField) iter.next();
            // Every field is validated even after one fails, so each field can update its own
            // state.
            if (!field.validate()) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Only reads each field's current validity and does not re-run validation. It stops at the
     * first invalid field.
     */
    public boolean allSatisfied() {
        for (Iterator iter = fields.iterator(); iter.hasNext();) {
            FormField field = (FormField) iter.next();
            if (!field.isValid()) {
                return false;
            }
        }

        return true;
    }
}
