/*
 * Subtracts the right operand from the left after truncating both to int, so 5.7 minus 2 gives 3;
 * the int result is boxed by MathUtil.toInteger.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.MathUtil;

final class IntSubtractExpr
extends IntegerOperation
{
    IntSubtractExpr(ComponentUtil span,
                    Expression left, Expression right) {
        super(span, left, right);
    }

    @Override
    public final Object evaluate(QueryState state) {
        return MathUtil.toInteger(((Number)this.firstOperand.evaluate(state)).intValue() 
            - 
        ((Number)this.operands[1].evaluate(state)).intValue());
    }
}
