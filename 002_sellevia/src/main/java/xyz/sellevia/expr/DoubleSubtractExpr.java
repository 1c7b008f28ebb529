/*
 * Subtracts the right operand from the left in double arithmetic, evaluating the left first; 1
 * minus 0.25 gives 0.75, and both operands must evaluate to a Number.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleSubtractExpr
extends NumericOperation
{
    DoubleSubtractExpr(ComponentUtil span,
                       Expression left, Expression right) {
        super(span, left, right);
    }

    @Override
    public final Object evaluate(QueryState state) {
        return ((Number)this.firstOperand.evaluate(state)).doubleValue() 
            - 
        ((Number)this.operands[1].evaluate(state)).doubleValue();
    }
}
