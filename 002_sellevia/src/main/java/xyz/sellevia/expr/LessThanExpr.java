/*
 * Yields TRUE when the left operand's text sorts strictly before the right's under
 * String.compareTo; equal texts such as "x" and "x" give FALSE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class LessThanExpr
extends BooleanOperation
{
    LessThanExpr(ComponentUtil span, Expression left, Expression right) {
        super(span, left, right);
    }

    @Override
    public final Object evaluate(QueryState state) {
        Object left = this.firstOperand.evaluate(state);
        Object right = this.operands[1].evaluate(state);
        if (TypeUtil.toText(left).compareTo(TypeUtil.toText(right)) < 0)
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}
