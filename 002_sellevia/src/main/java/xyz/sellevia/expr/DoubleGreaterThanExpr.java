/*
 * Yields TRUE when the left operand's double value is strictly greater than the right's, so 2 and
 * 2.0 give FALSE; both operands must evaluate to a Number.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleGreaterThanExpr
extends BooleanOperation
{
    DoubleGreaterThanExpr(ComponentUtil span, Expression left,
                          Expression right) {
        super(span, left, right);
    }

    @Override
    public final Object evaluate(QueryState state) {
        if (((Number)this.firstOperand.evaluate(state)).doubleValue()
            > ((Number)this.operands[1].evaluate(state)).doubleValue())
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}
