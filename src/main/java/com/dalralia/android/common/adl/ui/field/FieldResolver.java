/*
 * Resolves formula variables to form fields, matching names without regard to case and returning
 * the field's current value as a string expression, or null when no field matches.
 */
package com.dalralia.android.common.adl.ui.field;

class FieldResolver implements VariableResolver {
    final FormModel model;

    FieldResolver(FormModel model) {
        this.model = model;
    }

    @Override
    public FormulaExpr resolve(String variableName) {
        FormField field = model.findFieldByName(variableName);
        return field != null ? new FormulaExpr(FormulaOperator.STRING, field.getValue())
                : null;
    }
}
