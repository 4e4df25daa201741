package com.dalralia.android.common.adl.ui.field;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Parses a string containing a mathematical or logical expression and generates the resulting tree of
 * {@link com.dalralia.android.common.adl.ui.field.FormulaExpr} objects.
 */
public class FormExprParser {

    /** Parsing stacks. */
    private LinkedList exprs = new LinkedList();
    /**
     * Operator stack for the shunting-yard pass. It also holds the parenthesis and open-function
     * markers. Both stacks are instance state, so one instance handles one parse at a time.
     */
    private LinkedList ops = new LinkedList();

    /**
     * Parse the given string for an expression.
     * @param text the text
     * @return the formula expression or null if text was empty
     * @exception ParseException
     */
    public FormulaExpr parse(String text) throws ParseException {
        // Set initial state e.g. empty.
        exprs.clear();
        // A previous parse that threw can leave entries on both stacks, so they are reset before
        // anything else.
        ops.clear();

        // Tokenize and bail if empty syntax.
        List tokens = tokenize(text);
        if (tokens.size() == 0) {
            // Whitespace-only text also yields no tokens, so it returns null rather than throwing.
            return null;
        }

        // Resolve which names are functions.
        resolveNames(tokens);

        // Process each token.
        Iterator it = tokens.iterator();
        while (it.hasNext()) {
            Token token = (Token) it.next();
            processToken(token);
        }

        // Apply remaining operators.
        while (!ops.isEmpty()) {
            // Leftover markers are applied too. For "(1" the left paren becomes an operand-less
            // expression beside 1, so the size check below fails.
            applyOperator((FormulaOperator) ops.removeLast());
        }

        // Check that we have final valid expression.
        if (exprs.size() != 1) {
            // For example, "1 2" leaves two operands and no operator to join them.
            throw new ParseException("Invalid expression: " + text, 0);
        }

        return (FormulaExpr) exprs.removeLast();
    }

    /**
     * Gets a debug dump.
     * @return string
     */
    @Override
    public String toString() {
        boolean comma;
        StringBuilder buffer = new StringBuilder();
        buffer.append("FormExprParser(");

        // Expressions.
        comma = true;
        buffer.append("exprs=[");
        Iterator it = exprs.iterator();
        while (it.hasNext()) {
            if (!comma) {
                buffer.append(", ");
            }
            FormulaExpr expr = (FormulaExpr) it.next();
            buffer.append(expr.toString());
            comma = false;
        }

        // Operators.
        buffer.append("], ");
        comma = true;
        buffer.append("ops=[");
        it = ops.iterator();
        while (it.hasNext()) {
            if (!comma) {
                buffer.append(", ");
            }
            FormulaOperator op = (FormulaOperator) it.next();
            buffer.append(op);
            comma = false;
        }

        buffer.append("])");
        return buffer.toString();
    }

    /**
     * Processes a single token.
     * @param token the token
     * @exception ParseException
     */
    private void processToken(Token token) throws ParseException {
        switch (token.getType()) {
            case NAME :
                exprs.add(new FormulaExpr(FormulaOperator.VARIABLE, token.getString()));
                break;

            case NUMBER :
                exprs.add(new FormulaExpr(FormulaOperator.NUMBER, token.getNumber()));
                break;

            case STRING :
                exprs.add(new FormulaExpr(FormulaOperator.STRING, token.getString()));
                break;

            case OPERATOR :
                processOperator(token.getOp());
                break;

            case FUNCTION_NAME :
                // The marker op bounds the argument list. The placeholder expression collects
                // arguments until the closing paren turns it into FUNCTION.
                ops.add(FormulaOperator.PARSER_OPEN_FUNCTION);
                exprs.add(new FormulaExpr(FormulaOperator.PARSER_OPEN_FUNCTION, token.getString()));
                break;

            default :
                throw new ParseException("Unknown token type " + token.getType(), 0);
        }
    }

    /**
     * Processes an operator token using the shunting-yard algorithm.
     * @param op the operator
     * @exception ParseException
     */
    private void processOperator(FormulaOperator op) throws ParseException {
        switch (op) {
            case UNARY_MINUS :
                // Unary minus is pushed without popping anything. It has the highest precedence,
                // so the next binary operator pops it and "-a+b" parses as (-a)+b.
                ops.addLast(op);
                break;

            case PARSER_LEFT_PAREN :
                ops.addLast(op);
                break;

            case PARSER_RIGHT_PAREN :
                // Apply operations until finds left paren.
                while (!ops.isEmpty() && ops.getLast() != FormulaOperator.PARSER_LEFT_PAREN) {
                    applyOperator((FormulaOperator) ops.removeLast());
                }
                if (ops.isEmpty()) {
                    // Didn't find it.
                    throw new ParseException("Mismatched parenthesis", 0);
                }

                // Pop off the paren.
                ops.removeLast();

                // Check if part of a function definition and convert to function expression if done.
                // Note: done this way so empty parentheses still works.
                if (!ops.isEmpty() && ops.getLast() == FormulaOperator.PARSER_OPEN_FUNCTION) {
                    // Top operand is either the function expression itself or its last argument.
                    FormulaExpr funcExpr = (FormulaExpr) exprs.getLast();
                    // With "f()" the placeholder itself is on top, so no operand is added. This is
                    // how empty argument lists work.
                    if (funcExpr.getType() != FormulaOperator.PARSER_OPEN_FUNCTION) {
                        // Remove argument and add to function expression.
                        FormulaExpr argExpr = (FormulaExpr) exprs.removeLast();

                        // Get function expression.
                        funcExpr = (FormulaExpr) exprs.getLast();
                        if (funcExpr.getType() != FormulaOperator.PARSER_OPEN_FUNCTION) {
                            throw new ParseException("Malformed function expression", 0);
                        }

                        // Add operand.
                        funcExpr.addOperand(argExpr);
                    }

                    // Convert to function expression.
                    funcExpr.setType(FormulaOperator.FUNCTION);

                    // Pop off function from ops.
                    ops.removeLast();
                }

                break;

            case PARSER_COMMA :
                // Apply operations until finds left paren.
                while (!ops.isEmpty() && ops.getLast() != FormulaOperator.PARSER_LEFT_PAREN) {
                    applyOperator((FormulaOperator) ops.removeLast());
                }

                // The stack must still hold both the open paren and the function marker below it.
                // A bare "(a,b)" has only the paren and is rejected.
                if (ops.size() < 2) {
                    // Need at least the function and its open paren.
                    throw new ParseException("Misplaced comma or mismatched parenthesis", 0);
                }

                if (ops.getLast() != FormulaOperator.PARSER_LEFT_PAREN) {
                    // Didn't find it.
                    throw new ParseException("Misplaced comma or mismatched parenthesis", 0);
                }

                // Take the argument off of expression stack and add to associated function expression.
                FormulaExpr argExpr = (FormulaExpr) exprs.removeLast();

                // Get function expression just below the argument.
                FormulaExpr funcExpr = (FormulaExpr) exprs.getLast();
                if (funcExpr.getType() != FormulaOperator.PARSER_OPEN_FUNCTION) {
                    throw new ParseException("Malformed function expression", 0);
                }

                // Add operand.
                funcExpr.addOperand(argExpr);
                break;

            default :
                // Apply operation if has lower precedence than operators on the stack.
                int opPrecedence = precedence(op);
                // Using <= makes equal precedence left-associative: "2^3^2" is (2^3)^2.
                // CONCATENATE has precedence 1, so "a&b+c" gives a&(b+c).
                while (!ops.isEmpty() && opPrecedence <= precedence((FormulaOperator) ops.getLast())) {
                    applyOperator((FormulaOperator) ops.removeLast());
                }
                ops.addLast(op);
                break;
        }
    }

    /**
     * Applies the given operator. It pulls expressions off of the stack and then pushes resulting expression.
     * Throws ParseException if cannot apply for any reason (e.g. not enough operands on top of stack).
     * @param op the operator
     */
    private void applyOperator(FormulaOperator op) throws ParseException {
        FormulaExpr expr = new FormulaExpr(op);
        // FUNCTION is never pushed onto ops. Function expressions get their operands from the
        // comma and right-paren handling instead.
        if (op != FormulaOperator.FUNCTION) {
            int opcnt = operandCount(op);
            // Markers and unknown operators count 0. They consume nothing and push an empty
            // expression.
            if (opcnt > exprs.size()) {
                throw new ParseException("Wrong number of arguments for operation " + op, 0);
            }
            for (int cnt = 0; cnt < opcnt; cnt++) {
                // The right operand is popped first. Prepending restores source order, so "a-b"
                // keeps a before b.
                expr.prependOperand((FormulaExpr) exprs.removeLast());
            }
        }

        // Push back onto stack.
        exprs.addLast(expr);
    }

    /**
     * Find tokens.
     * @param text the text
     * @return the token list
     * @exception ParseException
     */
    private List tokenize(String text) throws ParseException {
        // Build all of the tokens.
        List tokens = new ArrayList();
        int startIndex = 0;
        while (startIndex < text.length()) {
            // Skip white space.
            while (startIndex < text.length() && " \t\r\n".indexOf(text.charAt(startIndex)) >= 0) {
                startIndex++;
            }

            // Find next token.
            if (startIndex < text.length()) {
                Token token = new Token();
                // scan throws ParseException on a character that no token starts with. It always
                // advances at least one character, so the loop ends.
                startIndex = token.scan(text, startIndex);
                tokens.add(token);
            }
        }

        return tokens;
    }

    /**
     * Go through and determine which names represent functions.
     * @param tokens the tokens
     */
    private void resolveNames(List tokens) {
        Iterator it = tokens.iterator();
        if (it.hasNext()) {
            Token token = (Token) it.next();
            Token prevToken = null;
            Token nextToken = null;
            while (token != null) {
                // Move pointers forward.
                if (it.hasNext()) {
                    nextToken = (Token) it.next();
                }
                else {
                    nextToken = null;
                }

                if (token.getType() == TokenType.NAME) {
                    // Whitespace is not tokenized, so "f (x)" also marks f as a function.
                    if (nextToken != null
                            && nextToken.getType() == TokenType.OPERATOR
                            && nextToken.getOp() == FormulaOperator.PARSER_LEFT_PAREN) {
                        // Function.
                        token.setType(TokenType.FUNCTION_NAME);
                    }
                }
                else if (token.getType() == TokenType.OPERATOR) {
                    if (token.getOp() == FormulaOperator.SUBTRACT) {
                        // Minus is unary at the start or after "(", "," or any operator other than
                        // ")" and "%". So "50%-1" subtracts, while "2*-1" negates.
                        if (prevToken == null
                                || (prevToken.getType() == TokenType.OPERATOR
                                && prevToken.getOp() != FormulaOperator.PARSER_RIGHT_PAREN
                                && prevToken.getOp() != FormulaOperator.PERCENT)) {
                            // Must be unary minus.
                            token.setOp(FormulaOperator.UNARY_MINUS);
                        }
                    }
                }
                //	Move to next.
                prevToken = token;
                token = nextToken;
            }
        }
    }

    /**
     * Determines the precedence of operator. Higher precedence are done first by shunting algorithm.
     * @param op the operator
     * @return precedence or 0 if unknown operator.
     */
    private int precedence(FormulaOperator op) {
        // Parens and markers return 0, which stops the popping loop in processOperator at them.
        switch (op) {
            case CONCATENATE :
            case EQUAL :
            case NOT_EQUAL :
            case LESS_THAN :
            case LESS_EQUAL :
            case GREATER_THAN :
            case GREATER_EQUAL :
                return 1;

            case ADD :
            case SUBTRACT :
                return 2;

            case MULTIPLY :
            case DIVIDE :
                return 3;

            case POWER :
                return 4;

            case PERCENT :
                return 5;

            case UNARY_MINUS :
                return 6;

            default :
                return 0;
        }
    }

    /**
     * Determines number of operands for the operator. Shouldn't need this for function expressions.
     * @param op the operator
     * @return count or 0 if unknown operator.
     */
    private int operandCount(FormulaOperator op) {
        switch (op) {
            case CONCATENATE :
            case ADD :
            case SUBTRACT :
            case MULTIPLY :
            case DIVIDE :
            case POWER :
            case EQUAL :
            case NOT_EQUAL :
            case LESS_THAN :
            case LESS_EQUAL :
            case GREATER_THAN :
            case GREATER_EQUAL :
                return 2;

            case PERCENT :
            case UNARY_MINUS :
                return 1;

            default :
                return 0;
        }
    }
}
