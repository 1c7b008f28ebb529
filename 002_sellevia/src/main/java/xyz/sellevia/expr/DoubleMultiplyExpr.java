/*
 * Multiplies the double values of two Number operands, so 3 and 0.5 give 1.5, and returns the
 * product boxed as a Double.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;

final class DoubleMultiplyExpr
extends NumericOperation
{
    DoubleMultiplyExpr(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    public final Object evaluate(QueryState state) {
        return ((Number)this.firstOperand.evaluate(state)).doubleValue() 
            * 
        ((Number)this.operands[1].evaluate(state)).doubleValue();
    }
}
