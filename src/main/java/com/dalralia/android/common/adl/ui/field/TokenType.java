package com.dalralia.android.common.adl.ui.field;

/**
 * Types of tokens for expression parsing.
 */
public enum TokenType {
    /** Unknown */
    UNDEFINED,
    /** A name. e.g. Subsidiary, contains the letters (upper or lower case), numbers, underbar and dot. */
    NAME,
    /** A numeric value. E.g. 98.2 or 72 */
    NUMBER,
    /** A quoted string. E.g. "Hello" */
    STRING,
    /** An operator. Includes parenthesis and comma (for function calls). */
    OPERATOR,
    /** Name representing a function. */
    FUNCTION_NAME
}
