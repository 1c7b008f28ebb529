/*
 * Builds and evaluates logical negation. The private constructor is reached only through create,
 * which checks the operand type and folds the negation where it can.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;

final class BoolNotExpr
extends BooleanOperation
{
    private BoolNotExpr(Token notSymbol, Expression operand) {
        super(notSymbol.position.start, operand.span.end, operand);
    }

    @Override
    public final Object evaluate(QueryState state) {
        // Inverts the Boolean produced by the operand.
        if (((Boolean)this.firstOperand.evaluate(state)).booleanValue())
            return Boolean.FALSE;
        return Boolean.TRUE;
    }

    /**
     * The result is not always a BoolNotExpr: a negated group or the inner operand of a double
     * negation can be returned instead.
     */
    static Expression create(Token notSymbol, Expression operand) 
        throws FlexQueryException {

        Expression expr;
        if (operand.isBooleanType() 
            || notSymbol.lexer.isLenient()) {

            if (operand instanceof LogicalGroup) {
                // the group negates itself in place
                ((LogicalGroup)operand).negate();
                expr = operand;
            } else if (operand instanceof BoolNotExpr) {
                // a double negation cancels out
                BoolNotExpr inner;
                expr = (inner = (BoolNotExpr)operand).firstOperand;
            } else {
                expr = new BoolNotExpr(notSymbol, operand); 
            }
        } else {
	    // Non-boolean operands are reported unless the lexer is lenient.
	    throw notSymbol.incompatibleOperands(operand,
                                                      booleanType);
        }
        return expr;
    }
}
