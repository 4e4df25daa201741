package com.dalralia.android.common.adl.ui.field;

import java.text.ParseException;

/**
 * Expression token. These are the basic parsable elements.
 */
class Token {
    /** What type of token represents. */
    private TokenType type;

    /** Operator when is operator. */
    private FormulaOperator op;

    /** Number when is number. */
    private double number;

    /** String value. Represents names (i.e. variables), string values, and function names. */
    private String string;

    /** Starting index for the token in the original expression text. For error reporting. */
    private int startIndex;

    /**
     * startIndex is set only in scan, and the scan helpers read it. They must be reached through
     * scan.
     */
    public Token() {
        type = TokenType.UNDEFINED;
    }

    public TokenType getType() {
        return type;
    }

    public void setType(TokenType type) {
        this.type = type;
    }

    public FormulaOperator getOp() {
        return op;
    }

    public void setOp(FormulaOperator op) {
        this.op = op;
    }

    public double getNumber() {
        return this.number;
    }

    public String getString() {
        return this.string;
    }

    /**
     * Scan for next token in text buffer.
     * @param text the text
     * @param index position index in text buffer
     * @return new position in the text buffer after the token
     */
    public int scan(String text, int index) throws ParseException {
        char firstChar;
        int newIndex;

        // Store position for error reporting.
        startIndex = index;

        // Look at first character and determine what type of token this is. Then parse the remaining characters for that type of token.
        firstChar = text.charAt(index);
        // Names may start only with a letter or underscore. Digits and dots are accepted after the
        // first character.
        if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_".indexOf(firstChar) >= 0) {
            newIndex = scanName(text, index);
        }
        else if ("0123456789".indexOf(firstChar) >= 0 || firstChar == '.') {
            newIndex = scanNumber(text, index);
        }
        else if (firstChar == '\'') {
            newIndex = scanString(text, index);
        }
        else if (firstChar == '"') {
            // Double quotes.
            newIndex = scanString(text, index);
        }
        else if ("^*/+-&%<>=(),".indexOf(firstChar) >= 0) {
            newIndex = scanOperator(text, index);
        }
        else {
            throw new ParseException("Invalid character at position " + index + " for expression: " + text, index);
        }

        return newIndex;
    }

    /**
     * Gets a debug dump.
     * @return string
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Token(");
        buffer.append("type=");
        buffer.append(type);
        buffer.append(", op=");
        buffer.append(op);

        buffer.append(", number=");
        buffer.append(number);

        buffer.append(", string=");
        buffer.append(string);

        buffer.append(", startIndex=");
        buffer.append(startIndex);
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Scan for name token.
     * @param text the text
     * @param index position index in the text buffer
     * @return new position index in the text buffer after the token
     */
    private int scanName(String text, int index) {
        // A dot is part of a name, so "a.b" is one NAME token.
        while (index < text.length()
                && "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_.".indexOf(text.charAt(index)) >= 0) {
            // Keep appending.
            index++;
        }

        int newIndex = index;

        type = TokenType.NAME;
        string = text.substring(startIndex, newIndex);
        return newIndex;
    }

    /**
     * Scans for numeric digits like "23", "42", or "98.24".
     * @param text the text
     * @param index position index in text buffer
     * @return position index in the text buffer after the token
     */
    public int scanNumber(String text, int index) throws ParseException {
        // Leading digits.
        while (index < text.length() && "0123456789".indexOf(text.charAt(index)) >= 0) {
            // Keep appending.
            index++;
        }

        // There may be decimal digits so skip past the decimal point.
        if (index < text.length() && text.charAt(index) == '.') {
            // Skip past.
            index++;

            // Handle the digits.
            while (index < text.length() && "0123456789".indexOf(text.charAt(index)) >= 0) {
                // Keep appending.
                index++;
            }
        }

        // Return error if the token is only a decimal point with no digits.
        if (index == startIndex + 1 && text.charAt(startIndex) == '.') {
            // A lone "." is rejected. ".5" gives 0.5 and "5." gives 5.0.
            throw new ParseException("Invalid character at position " + index + " for expression: " + text, index);
        }

        // Only one decimal point is consumed: "1.2.3" becomes 1.2 followed by a separate ".3"
        // token.
        String substr = text.substring(startIndex, index);
        try {
            number = Double.parseDouble(substr);
        }
        catch (NumberFormatException exception) {
            throw new ParseException("Unable to parse number at position " + index + " for expression: " + text, index);
        }
        type = TokenType.NUMBER;

        return index;
    }

    /**
     * Scans for quoted string. Supports two different quote characters. A doubled quote character inside the string stands for one quote.
     * @param text the text
     * @param index position index in text buffer
     * @return position index in the text buffer
     */
    public int scanString(String text, int index) throws ParseException {
        StringBuilder buffer = new StringBuilder();
        char quoteChar;
        char ch;

        // Read quote character for string.
        quoteChar = text.charAt(index);
        index++;

        // Read remaining characters.
        while (index < text.length()) {
            ch = text.charAt(index);
            if (ch != quoteChar) {
                // Normal character.
                buffer.append(ch);
                index++;
                continue;
            }

            // A quote not followed by another quote closes the string.
            if (index + 1 >= text.length() || text.charAt(index + 1) != quoteChar) {
                break;
            }

            // Escaped quote so just append one and advance past both.
            buffer.append(quoteChar);
            index += 2;
        }

        // See if ended correctly with the matching closing quote character.
        if (index >= text.length()) {
            // Reaching the end means no closing quote was found. The error offset points at the
            // last character.
            throw new ParseException("Missing closing quote for string in expression: " + text, index - 1);
        }
        else {
            // Move past closing quote.
            index++;
        }

        type = TokenType.STRING;
        string = buffer.toString();
        return index;
    }

    /**
     * Scans for operator.
     * @param text the text
     * @param index the index position in text buffer
     * @return new index position in buffer past the operator
     */
    public int scanOperator(String text, int index) throws ParseException {
        char ch1;
        char ch2;

        // Get first and second characters.
        ch1 = text.charAt(index);
        if (index + 1 < text.length()) {
            ch2 = text.charAt(index + 1);
        }
        else {
            // A space stands in for "no second character", so a trailing "<" or ">" stays single.
            ch2 = ' ';
        }

        // See if compound operator.
        switch (ch1) {
            case '^' :
                op = FormulaOperator.POWER;
                break;

            case '*' :
                op = FormulaOperator.MULTIPLY;
                break;

            case '/' :
                op = FormulaOperator.DIVIDE;
                break;

            case '+' :
                op = FormulaOperator.ADD;
                break;

            case '-' :
                op = FormulaOperator.SUBTRACT;
                break;

            case '%' :
                op = FormulaOperator.PERCENT;
                break;

            case '&' :
                op = FormulaOperator.CONCATENATE;
                break;

            // "=" is always single; "=<" scans as EQUAL followed by LESS_THAN.
            case '=' :
                op = FormulaOperator.EQUAL;
                break;

            case '<' :
                if (ch2 == '>') {
                    op = FormulaOperator.NOT_EQUAL;
                    // The second character is consumed here. The final +1 then steps past the
                    // first, so "<>" advances 2.
                    index++;
                }
                else if (ch2 == '=') {
                    op = FormulaOperator.LESS_EQUAL;
                    index++;
                }
                else {
                    op = FormulaOperator.LESS_THAN;
                }
                break;

            case '>' :
                if (ch2 == '=') {
                    op = FormulaOperator.GREATER_EQUAL;
                    index++;
                }
                else {
                    op = FormulaOperator.GREATER_THAN;
                }
                break;

            case '(' :
                op = FormulaOperator.PARSER_LEFT_PAREN;
                break;

            case ')' :
                op = FormulaOperator.PARSER_RIGHT_PAREN;
                break;

            case ',' :
                op = FormulaOperator.PARSER_COMMA;
                break;

            default :
                throw new ParseException("Invalid character at position " + index + " for expression: " + text, index);
        }

        type = TokenType.OPERATOR;
        return index + 1;
    }

}
