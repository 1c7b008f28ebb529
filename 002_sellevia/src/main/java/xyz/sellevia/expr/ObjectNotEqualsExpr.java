/*
 * Inverts a text equality test: both operands are turned into text, and TRUE is returned only when
 * the two texts differ under String.equals.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class ObjectNotEqualsExpr
extends BooleanOperation
{
    ObjectNotEqualsExpr(ComponentUtil span, Expression left, Expression right) {
        super(span, left, right);
    }

    @Override
    public final Object evaluate(QueryState state) {
        Object left = this.firstOperand.evaluate(state);
        Object right = this.operands[1].evaluate(state);
        if (TypeUtil.toText(left).equals(TypeUtil.toText(right)))
            return Boolean.FALSE;
        return Boolean.TRUE;
    }
}
