/*
 * Compares two numeric operands as doubles and yields TRUE when the left is at least the right; a
 * NaN operand gives FALSE, as Java's >= does.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleGreaterOrEqualExpr
extends BooleanOperation
{
    DoubleGreaterOrEqualExpr(ComponentUtil span,
                             Expression left, Expression right) {
        super(span, left, right);
    }

    @Override
    public final Object evaluate(QueryState state) {
        if (((Number)this.firstOperand.evaluate(state)).doubleValue() 
            >= ((Number)this.operands[1].evaluate(state)).doubleValue())
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}
