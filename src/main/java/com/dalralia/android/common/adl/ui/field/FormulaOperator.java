package com.dalralia.android.common.adl.ui.field;

/**
 * Enumeration of the different operator and constant identifiers that can be used in building a
 * formula expression tree.
 */
public enum FormulaOperator {

    // Expression building items... constants and operators.

    /** A numeric constant. */
    NUMBER,

    /** A string constant. */
    STRING,

    /** An identifier variable. */
    VARIABLE,

    /** String concatenation. */
    CONCATENATE,

    /** Percent operator (singular postfix operator). */
    PERCENT,

    /** Unary minus operator (singular prefix operator). */
    UNARY_MINUS,

    /** Add operator.  Addition of two numbers. */
    ADD,

    /** Subtract operator. */
    SUBTRACT,

    /** Multiply operator. */
    MULTIPLY,

    /** Divide operator. */
    DIVIDE,

    /** Power operator.  Raises the first argument to the power of the second argument. */
    POWER,

    /** Equal comparison. */
    EQUAL,

    /** Not equal comparison. */
    NOT_EQUAL,

    /** Less than comparison. */
    LESS_THAN,

    /** Less than or equal comparison. */
    LESS_EQUAL,

    /** Greater than comparison. */
    GREATER_THAN,

    /** Greater than or equal comparison. */
    GREATER_EQUAL,

    /** Function call.  The text value holds the function name. */
    FUNCTION,

    /**
     * Error value.  The text value holds the error string.  These are produced during
     * evaluation of the formula expression.
     */
    ERROR,

    // Parser state identifiers.

    /** Left parenthesis. */
    PARSER_LEFT_PAREN,

    /** Right parenthesis. */
    PARSER_RIGHT_PAREN,

    /** Comma. */
    PARSER_COMMA,

    /** Open function name. */
    PARSER_OPEN_FUNCTION,

}
