package com.dalralia.android.common.adl.ui.field;

/**
 * An object that can resolve variable identifiers into formula expressions for evaluation.
 */
public interface VariableResolver {

    /**
     * Resolve an identifier into a formula expression for evaluation.
     *
     * @param name the name of the variable to resolve.
     * @return a formula expression representing the value of this variable name.
     */
    FormulaExpr resolve(String name);

}
