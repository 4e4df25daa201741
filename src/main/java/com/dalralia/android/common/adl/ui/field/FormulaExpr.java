package com.dalralia.android.common.adl.ui.field;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents an expression (either a constant or an operator with operands) in a calculation
 * formula.
 */
public class FormulaExpr {

    /** Type of this expression. */
    private FormulaOperator type;

    /** Value of this expression if it's a numeric constant. */
    private double number;

    /** Value of this expression if it's a string or variable constant. */
    private String text;

    /** List of operands if this expression is an operator. */
    private List operands;

    /**
     * Create a new FormulaExpr of the given type with no operands.
     */
    public FormulaExpr(FormulaOperator type) {
        this.type = type;
        // Every node starts with an empty operand list, never null, so the operand loops below
        // need no null check.
        operands = new ArrayList();
    }

    /**
     * Create a new FormulaExpr given a numeric constant.
     */
    public FormulaExpr(FormulaOperator type, double number) {
        this(type);
        this.number = number;
    }

    /**
     * Create a new FormulaExpr given a string or variable constant.
     */
    public FormulaExpr(FormulaOperator type, String text) {
        this(type);
        this.text = text;
    }

    /**
     * Get the type of this FormulaExpr.
     *
     * @return the type of this FormulaExpr.
     */
    public FormulaOperator getType() {
        return type;
    }

    /**
     * Set a new type for this FormulaExpr.
     */
    public void setType(FormulaOperator type) {
        this.type = type;
    }

    /**
     * Get the numeric value of this constant.
     */
    public double getNumber() {
        return number;
    }

    /**
     * Get the string value of this constant.
     */
    public String getText() {
        return text;
    }

    /**
     * Get the list of operands for this operator.
     */
    public List getOperands() {
        // This returns the live list, so changes through it alter this node's operands.
        return operands;
    }

    /**
     * Append an operand to the list of operands for this operator.
     */
    public void addOperand(FormulaExpr operand) {
        operands.add(operand);
    }

    /**
     * Prepend an operand to the list of operands for this operator.
     */
    public void prependOperand(FormulaExpr operand) {
        // The operand is inserted at index 0, which shifts all existing operands one place to the
        // right.
        operands.add(0, operand);
    }

    /**
     * Evaluate this expression recursively and return the result.
     *
     * @param resolver a VariableResolver instance for converting variables into constant
     *  expressions.
     * @return the result of evaluating this expression.
     */
    public FormulaExpr evaluate(VariableResolver resolver) {
        // Evaluation never changes this tree. Operators return new constant nodes, while constants
        // and ERROR nodes return themselves.
        switch (getType()) {
            case NUMBER:
            case STRING:
            case ERROR:
                return this;    // Constants are always immediately returned.
            case VARIABLE:
                // The resolver's expression is itself evaluated with the same resolver. A variable
                // that resolves, directly or indirectly, back to itself recurses until the stack
                // overflows.
                FormulaExpr expr = resolver.resolve(getText());
                if (expr == null) {
                    return new FormulaExpr(FormulaOperator.ERROR, "#NAME?");
                } else {
                    // Evaluate the variable's expression.
                    return expr.evaluate(resolver);
                }
            case CONCATENATE:
                return concatenate(resolver);
            case PERCENT:
            case UNARY_MINUS:
            case ADD:
            case SUBTRACT:
            case MULTIPLY:
            case DIVIDE:
            case POWER:
                return arithmetic(resolver);
            case EQUAL:
            case NOT_EQUAL:
            case LESS_THAN:
            case LESS_EQUAL:
            case GREATER_THAN:
            case GREATER_EQUAL:
                return compare(resolver);
            case FUNCTION:
                return callFunction(resolver);
            default:
                // The PARSER_* values reach this branch. They must be replaced before a tree is
                // evaluated.
                throw new RuntimeException("Unknown FormExpr Operator: " + getType());
        }
    }

    /**
     * Two FormulaExprs are equal if they are recursively identical to the last detail.
     *
     * @param o the object to compare to.
     * @return true if the object passed in is an identical FormulaExpr, or false if not.
     */
    @Override
    public boolean equals(Object o) {
        // hashCode is not overridden, so equal instances may still hash differently in hash-based
        // collections.
        if (o == null) {
            return false;
        } else if (o instanceof FormulaExpr) {
            FormulaExpr that = (FormulaExpr) o;
            if (this.getType() != that.getType()) {
                return false;
            }
            // Numbers are compared with !=, so two NaN values make otherwise identical nodes
            // unequal, while 0.0 and -0.0 compare as equal.
            if (this.getNumber() != that.getNumber()) {
                return false;
            }
            // Text is compared only when this side is non-null or the other side is null, so two
            // null texts match.
            if ((this.getText() == null) && (that.getText() != null)) {
                return false;
            }
            if (this.getText() != null && !this.getText().equals(that.getText())) {
                return false;
            }
            if (this.getOperands().size() != that.getOperands().size()) {
                return false;
            }
            for (int i = 0; i < this.getOperands().size(); i++) {
                if (!((FormulaExpr) this.getOperands().get(i)).equals(that.getOperands().get(i))) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get a readable string representation of this expression and all of its recursive children.
     *
     * @return human readable String representation of this expression.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();

        // Start with paren and then operator.
        buf.append("(");
        buf.append(getType());

        // If constant, then add constant value.
        switch (getType()) {
            case NUMBER:
                buf.append(" ").append(getNumber());
                break;
            case STRING:
            case VARIABLE:
            case FUNCTION:
                buf.append(" ").append(getText());
                break;
            default:
                break;
        }

        // Append all operands.
        for (Iterator i = getOperands().iterator(); i.hasNext();) {
            FormulaExpr expr = (FormulaExpr) i.next();
            buf.append(" ").append(expr.toString());
        }

        // Tack on final end paren.
        buf.append(")");

        // Return final string
        return buf.toString();
    }

    /**
     * This FormulaExpr should be a NUMBER or STRING primitive.  This will return the string
     * value (converting from number if necessary).
     *
     * @return the string value of a NUMBER or STRING primitive.
     * @throws RuntimeException if this is not a NUMBER or STRING primitive.
     */
    public String asString() {
        String str;
        if (getType() == FormulaOperator.NUMBER) {
            // Double.toString writes whole numbers with a trailing ".0", so concatenating 3 and
            // "x" gives "3.0x".
            str = Double.toString(getNumber());
        } else if (getType() == FormulaOperator.STRING) {
            str = getText();
        } else {
            throw new RuntimeException("Expected a NUMBER or STRING constant, found: "
                    + getType());
        }
        return str;
    }

    /**
     * This FormulaExpr should be a NUMBER or STRING primitive.  This will return the numeric
     * value (either directly for a NUMBER, or converted for a STRING constant).
     *
     * @return the numeric value of a NUMBER or STRING primitive.
     * @throws RuntimeException if this is not a NUMBER or STRING primitive.
     * @throws NumberFormatException if this is a STRING primitive that can not be converted to
     *  a number.
     */
    public double asNumber() {
        double number;
        if (getType() == FormulaOperator.NUMBER) {
            number = getNumber();
        } else if (getType() == FormulaOperator.STRING) {
            // An empty or null STRING counts as 0 rather than failing to parse, so an empty text
            // added to 5 gives 5.
            if (getText() != null && !getText().equals("")) {
                number = Double.parseDouble(getText());
            } else {
                number = 0;
            }
        } else {
            throw new RuntimeException("Expected a NUMBER or STRING constant, found: "
                    + getType());
        }
        return number;
    }

    /**
     * This FormulaExpr should be a NUMBER or STRING primitive.  This will return the numeric
     * value converted to a boolean (zero = false, otherwise true).
     *
     * @return the numeric value of a NUMBER or STRING primitive converted to a boolean.
     * @throws RuntimeException if this is not a NUMBER or STRING primitive.
     */
    public boolean asBoolean() {
        boolean bool = true;
        if (getType() == FormulaOperator.NUMBER) {
            // NaN is not equal to 0, so a NaN value counts as true.
            if (getNumber() == 0) {
                bool = false;
            }
        } else if (getType() == FormulaOperator.STRING) {
            if (getText() == null || getText().equals("")) {
                bool = false;
            } else {
                try {
                    // A text that parses to zero, such as "0" or "0.0", counts as false. Any other
                    // numeric text counts as true.
                    if (asNumber() == 0) {
                        bool = false;
                    }
                } catch (NumberFormatException ex) {
                    // Non-numeric text counts as true.
                }
            }
        } else {
            throw new RuntimeException("Expected a NUMBER or STRING constant, found: "
                    + getType());
        }
        return bool;
    }

    /**
     * Perform a string concatenation.
     *
     * @param resolver the VariableResolver to use for converting variables into expressions.
     * @return the string resulting from the concatenation of all children.
     */
    private FormulaExpr concatenate(VariableResolver resolver) {
        // Operate on string literals for all operators.  Since all children can be represented
        // as a string, everything can just be appended.
        List args = new ArrayList();
        for (Iterator i = getOperands().iterator(); i.hasNext();) {
            FormulaExpr expr = (FormulaExpr) i.next();
            expr = expr.evaluate(resolver);

            if (expr.getType() == FormulaOperator.ERROR) {
                return expr;
            }
            // Non-constant results such as FUNCTION are not ERROR, so asString throws
            // RuntimeException for them here instead of returning an error value.
            args.add(expr.asString());
        }

        // Final expression to return.
        FormulaExpr result;

        // Build the result for the type of operator.
        switch (getType()) {
            case CONCATENATE:
                StringBuilder buf = new StringBuilder();
                for (Iterator i = args.iterator(); i.hasNext();) {
                    String s = (String) i.next();
                    buf.append(s);
                }
                String value = buf.toString();
                result = new FormulaExpr(FormulaOperator.STRING, value);

                break;
            default:
                throw new RuntimeException("Unknown FormExpr Operator: " + getType());
        }

        return result;
    }

    /**
     * Perform an arithmetic calculation for this operator node.
     *
     * @param resolver the VariableResolver to use for converting variables into expressions.
     * @return a NUMBER constant expression representing the evaluation of this expression.
     */
    private FormulaExpr arithmetic(VariableResolver resolver) {
        // For each child, evaluate it until we get a numeric value.
        List args = new ArrayList();
        for (Iterator i = getOperands().iterator(); i.hasNext();) {
            FormulaExpr expr = (FormulaExpr) i.next();
            // Operands are evaluated left to right, and the first ERROR is returned as-is.
            // Non-numeric text stops evaluation with #VALUE! before any later operand is
            // evaluated.
            expr = expr.evaluate(resolver);

            if (expr.getType() == FormulaOperator.ERROR) {
                return expr;
            }
            try {
                args.add(Double.valueOf(expr.asNumber()));
            } catch (NumberFormatException ex) {
                return new FormulaExpr(FormulaOperator.ERROR, "#VALUE!");
            }
        }

        // Final expression to return.
        FormulaExpr result;

        // Perform the calculation for the type of arithmetic operator.
        double value;
        // The operand count is not checked here. A unary operator reads only index 0 and a binary
        // one reads indexes 0 and 1, and a missing operand throws IndexOutOfBoundsException. Extra
        // operands are evaluated but ignored.
        switch (getType()) {
            case PERCENT:
                // Percent divides by 100, so 50% evaluates to 0.5.
                value = ((Double) args.get(0)).doubleValue() / 100;
                break;
            case UNARY_MINUS:
                value = -((Double) args.get(0)).doubleValue();
                break;
            case ADD:
                value = ((Double) args.get(0)).doubleValue()
                        + ((Double) args.get(1)).doubleValue();
                break;
            case SUBTRACT:
                value = ((Double) args.get(0)).doubleValue()
                        - ((Double) args.get(1)).doubleValue();
                break;
            case MULTIPLY:
                value = ((Double) args.get(0)).doubleValue()
                        * ((Double) args.get(1)).doubleValue();
                break;
            case DIVIDE:
                // Only a divisor of exactly 0 (or -0.0) gives #DIV/0!. A tiny divisor such as
                // 1e-320 still divides and may give Infinity.
                if (((Double) args.get(1)).doubleValue() == 0) {
                    return new FormulaExpr(FormulaOperator.ERROR, "#DIV/0!");
                } else {
                    value = ((Double) args.get(0)).doubleValue()
                            / ((Double) args.get(1)).doubleValue();
                }
                break;
            case POWER:
                // Math.pow can give NaN, for example a negative base with a fractional power,
                // (-8)^(1/3). It can also give Infinity. Both are returned as ordinary NUMBER
                // values.
                value = Math.pow(((Double) args.get(0)).doubleValue(),
                        ((Double) args.get(1)).doubleValue());
                break;
            default:
                throw new RuntimeException("Unknown FormExpr Operator: " + getType());
        }
        result = new FormulaExpr(FormulaOperator.NUMBER, value);

        return result;
    }

    /**
     * Perform a comparison for this operator node.
     *
     * @param resolver the VariableResolver to use for converting variables into expressions.
     * @return a NUMBER constant expression representing the evaluation of this expression.  1 if
     *  true, 0 if false.
     */
    private FormulaExpr compare(VariableResolver resolver) {
        // Evaluate the left child.
        FormulaExpr left = (FormulaExpr) getOperands().get(0);
        // Both operands are evaluated before either is checked for ERROR, so a left error wins
        // over a right error. The operand list must hold at least two entries, or get throws
        // IndexOutOfBoundsException.
        left = left.evaluate(resolver);

        // Evaluate the right child.
        FormulaExpr right = (FormulaExpr) getOperands().get(1);
        right = right.evaluate(resolver);

        // If either is error, return it.
        if (left.getType() == FormulaOperator.ERROR) {
            return left;
        } else if (right.getType() == FormulaOperator.ERROR) {
            return right;
        } else {
            // Try to do compare values numerically.  If values are not numeric, then they will
            // be compared as strings.
            boolean result;
            // Both operands must parse as numbers for a numeric compare. If either one fails, both
            // are compared as strings. So "10" compared with "9" is numeric (10 > 9), but "10"
            // compared with "x" is textual.
            try {
                double leftValue = left.asNumber();
                double rightValue = right.asNumber();

                switch (getType()) {
                    case EQUAL:
                        result = (leftValue == rightValue);
                        break;
                    case NOT_EQUAL:
                        result = (leftValue != rightValue);
                        break;
                    case LESS_THAN:
                        result = (leftValue < rightValue);
                        break;
                    case LESS_EQUAL:
                        result = (leftValue <= rightValue);
                        break;
                    case GREATER_THAN:
                        result = (leftValue > rightValue);
                        break;
                    case GREATER_EQUAL:
                        result = (leftValue >= rightValue);
                        break;
                    default:
                        throw new RuntimeException("Unknown FormExpr Operator: " + getType());
                }
            } catch (NumberFormatException ex) {
                // Compare the values as strings.
                String leftValue = left.asString();
                String rightValue = right.asString();

                // compareTo orders by UTF-16 code unit and is case-sensitive. For example, "B" <
                // "a" because 66 < 97.
                int comp = leftValue.compareTo(rightValue);
                switch (getType()) {
                    case EQUAL:
                        result = (comp == 0);
                        break;
                    case NOT_EQUAL:
                        result = (comp != 0);
                        break;
                    case LESS_THAN:
                        result = (comp < 0);
                        break;
                    case LESS_EQUAL:
                        result = (comp <= 0);
                        break;
                    case GREATER_THAN:
                        result = (comp > 0);
                        break;
                    case GREATER_EQUAL:
                        result = (comp >= 0);
                        break;
                    default:
                        throw new RuntimeException("Unknown FormExpr Operator: " + getType());
                }
            }

            // Return a new FormExpr with the result of the comparison as a NUMBER constant.
            return new FormulaExpr(FormulaOperator.NUMBER, result ? 1 : 0);
        }
    }

    /**
     * Perform a function call for this operator node.
     *
     * @param resolver the VariableResolver to use for converting variables into expressions
     *  for operands of the function.
     * @return a constant expression representing the result of the function call.
     */
    private FormulaExpr callFunction(VariableResolver resolver) {
        // Abs:
        if (getText().equalsIgnoreCase("ABS")) {
            return abs(resolver);
        }

        // And:
        else if (getText().equalsIgnoreCase("AND")) {
            return and(resolver);
        }

        // If:
        else if (getText().equalsIgnoreCase("IF")) {
            return ifFunction(resolver);
        }

        // Int:
        else if (getText().equalsIgnoreCase("INT")) {
            return intFunction(resolver);
        }

        // Max:
        else if (getText().equalsIgnoreCase("MAX")) {
            return max(resolver);
        }

        // Min:
        else if (getText().equalsIgnoreCase("MIN")) {
            return min(resolver);
        }

        // Not:
        else if (getText().equalsIgnoreCase("NOT")) {
            return not(resolver);
        }

        // Or:
        else if (getText().equalsIgnoreCase("OR")) {
            return or(resolver);
        }

        // Round:
        else if (getText().equalsIgnoreCase("ROUND")) {
            return round(resolver);
        }

        // Search:
        else if (getText().equalsIgnoreCase("SEARCH")) {
            return search(resolver);
        }

        // An unknown function name gives the same #NAME? error as an unresolved variable.
        return new FormulaExpr(FormulaOperator.ERROR, "#NAME?");
    }

    private FormulaExpr abs(VariableResolver resolver) {
        FormulaExpr expr;
        // ABS, INT, NOT and ROUND accept exactly one operand. Any other count gives #ARG! without
        // evaluating anything.
        if (getOperands().size() != 1) {
            expr = new FormulaExpr(FormulaOperator.ERROR, "#ARG!");
        } else {
            // Get result of expression.
            expr = (FormulaExpr) getOperands().get(0);
            expr = expr.evaluate(resolver);
            if (expr.getType() == FormulaOperator.ERROR) {
                return expr;
            }

            try {
                // Get expression as numeric and return the abs of it.
                double value = expr.asNumber();
                expr = new FormulaExpr(FormulaOperator.NUMBER, Math.abs(value));
            } catch (NumberFormatException ex) {
                expr = new FormulaExpr(FormulaOperator.ERROR, "#VALUE!");
            }
        }
        return expr;
    }

    private FormulaExpr and(VariableResolver resolver) {
        FormulaExpr expr;

        // Return true if every operand is true, otherwise false.  Return immediately if
        // any argument is an error.
        for (Iterator i = getOperands().iterator(); i.hasNext();) {
            expr = (FormulaExpr) i.next();
            expr = expr.evaluate(resolver);

            if (expr.getType() == FormulaOperator.ERROR) {
                return expr;
            }

            // Evaluation stops at the first false operand, so later operands, and any errors they
            // would raise, are never evaluated. With no operands AND gives 1.
            if (!expr.asBoolean()) {
                return new FormulaExpr(FormulaOperator.NUMBER, 0);
            }
        }
        return new FormulaExpr(FormulaOperator.NUMBER, 1);
    }

    private FormulaExpr ifFunction(VariableResolver resolver) {
        FormulaExpr expr;
        if (getOperands().size() != 3) {
            expr = new FormulaExpr(FormulaOperator.ERROR, "#ARG!");
        } else {
            // Get result of expression.
            expr = (FormulaExpr) getOperands().get(0);
            expr = expr.evaluate(resolver);
            if (expr.getType() == FormulaOperator.ERROR) {
                return expr;
            }
            // Only the chosen branch is evaluated, so an error in the branch not taken is never
            // raised.
            if (expr.asBoolean()) {
                expr = (FormulaExpr) getOperands().get(1);
                expr = expr.evaluate(resolver);
            } else {
                expr = (FormulaExpr) getOperands().get(2);
                expr = expr.evaluate(resolver);
            }
        }
        return expr;
    }

    private FormulaExpr intFunction(VariableResolver resolver) {
        FormulaExpr expr;
        if (getOperands().size() != 1) {
            expr = new FormulaExpr(FormulaOperator.ERROR, "#ARG!");
        } else {
            // Get result of expression.
            expr = (FormulaExpr) getOperands().get(0);
            expr = expr.evaluate(resolver);
            if (expr.getType() == FormulaOperator.ERROR) {
                return expr;
            }

            try {
                // Get expression as numeric and return the floor of it.
                double value = expr.asNumber();
                // floor rounds toward negative infinity, so INT(-1.5) is -2, not -1.
                expr = new FormulaExpr(FormulaOperator.NUMBER, Math.floor(value));
            } catch (NumberFormatException ex) {
                expr = new FormulaExpr(FormulaOperator.ERROR, "#VALUE!");
            }
        }
        return expr;
    }

    private FormulaExpr max(VariableResolver resolver) {
        FormulaExpr expr;

        // Keep track of max value in each iteration.
        double max = -Double.MAX_VALUE;

        for (Iterator i = getOperands().iterator(); i.hasNext();) {
            expr = (FormulaExpr) i.next();

            // Evaluate the expression, and return immediately if it's an error.
            expr = expr.evaluate(resolver);
            if (expr.getType() == FormulaOperator.ERROR) {
                return expr;
            }
            try {
                double value = expr.asNumber();
                if (value > max) {
                    max = value;
                }
            } catch (NumberFormatException ex) {
                return new FormulaExpr(FormulaOperator.ERROR, "#VALUE!");
            }
        }

        // Return the max value that we calculated if it changed.  If it didn't change (no
        // arguments were passed in) then max function should return 0.
        if (max == -Double.MAX_VALUE) {
            max = 0;
        }
        return new FormulaExpr(FormulaOperator.NUMBER, max);
    }

    private FormulaExpr min(VariableResolver resolver) {
        FormulaExpr expr;

        // Keep track of min value in each iteration.
        double min = Double.MAX_VALUE;

        for (Iterator i = getOperands().iterator(); i.hasNext();) {
            expr = (FormulaExpr) i.next();

            // Evaluate the expression, and return immediately if it's an error.
            expr = expr.evaluate(resolver);
            if (expr.getType() == FormulaOperator.ERROR) {
                return expr;
            }
            try {
                double value = expr.asNumber();
                if (value < min) {
                    min = value;
                }
            } catch (NumberFormatException ex) {
                return new FormulaExpr(FormulaOperator.ERROR, "#VALUE!");
            }
        }

        // Return the min value that we calculated if it changed.  If it didn't change (no
        // arguments were passed in) then min function should return 0.
        if (min == Double.MAX_VALUE) {
            min = 0;
        }
        return new FormulaExpr(FormulaOperator.NUMBER, min);
    }

    private FormulaExpr not(VariableResolver resolver) {
        FormulaExpr expr;
        if (getOperands().size() != 1) {
            expr = new FormulaExpr(FormulaOperator.ERROR, "#ARG!");
        } else {
            // Get the expression result, and return if error.
            expr = (FormulaExpr) getOperands().get(0);
            expr = expr.evaluate(resolver);
            if (expr.getType() == FormulaOperator.ERROR) {
                return expr;
            }

            // Calculate the not on this value.
            expr = new FormulaExpr(FormulaOperator.NUMBER, expr.asBoolean() ? 0 : 1);
        }
        return expr;
    }

    private FormulaExpr or(VariableResolver resolver) {
        FormulaExpr expr;

        // Return true if any operand is true, otherwise false.  Return immediately if
        // any argument is an error.
        for (Iterator i = getOperands().iterator(); i.hasNext();) {
            expr = (FormulaExpr) i.next();
            expr = expr.evaluate(resolver);

            if (expr.getType() == FormulaOperator.ERROR) {
                return expr;
            }

            // Evaluation stops at the first true operand. With no operands OR gives 0.
            if (expr.asBoolean()) {
                return new FormulaExpr(FormulaOperator.NUMBER, 1);
            }
        }
        return new FormulaExpr(FormulaOperator.NUMBER, 0);
    }

    private FormulaExpr round(VariableResolver resolver) {
        FormulaExpr expr;
        if (getOperands().size() != 1) {
            expr = new FormulaExpr(FormulaOperator.ERROR, "#ARG!");
        } else {
            // Get result of expression.
            expr = (FormulaExpr) getOperands().get(0);
            expr = expr.evaluate(resolver);
            if (expr.getType() == FormulaOperator.ERROR) {
                return expr;
            }

            try {
                // Get expression as numeric and return the round of it.
                double value = expr.asNumber();
                // Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2. The long
                // result is widened back to double.
                expr = new FormulaExpr(FormulaOperator.NUMBER, Math.round(value));
            } catch (NumberFormatException ex) {
                expr = new FormulaExpr(FormulaOperator.ERROR, "#VALUE!");
            }
        }
        return expr;
    }

    private FormulaExpr search(VariableResolver resolver) {
        FormulaExpr expr;
        if ((getOperands().size() < 2) || (getOperands().size() > 3)) {
            expr = new FormulaExpr(FormulaOperator.ERROR, "#ARG!");
        } else {
            // Get the find string.
            expr = (FormulaExpr) getOperands().get(0);
            FormulaExpr findExpr = expr.evaluate(resolver);

            // Get the string to search in.
            expr = (FormulaExpr) getOperands().get(1);
            expr = expr.evaluate(resolver);

            if (findExpr.getType() == FormulaOperator.ERROR) {
                return findExpr;
            } else if (expr.getType() == FormulaOperator.ERROR) {
                return expr;
            } else {
                // Do a case-insensitive search.
                String find = findExpr.asString().toLowerCase();
                String within = expr.asString().toLowerCase();

                // Starting offset position to search at, if one is given.
                int startOffset = 0;
                if (getOperands().size() == 3) {
                    expr = (FormulaExpr) getOperands().get(2);
                    expr = expr.evaluate(resolver);
                    if (expr.getType() == FormulaOperator.ERROR) {
                        return expr;
                    }

                    // Get starting search offset.
                    try {
                        // The cast truncates, so an offset of 1.9 becomes 1 and -0.5 becomes 0.
                        startOffset = (int) expr.asNumber();
                    } catch (NumberFormatException ex) {
                        return new FormulaExpr(FormulaOperator.ERROR, "#VALUE!");
                    }
                }

                // If not found, return an error.
                int loc = within.indexOf(find, startOffset);
                if (loc < 0) {
                    expr = new FormulaExpr(FormulaOperator.ERROR, "#VALUE!");
                } else {
                    expr = new FormulaExpr(FormulaOperator.NUMBER, loc);
                }
            }
        }
        return expr;
    }

}
