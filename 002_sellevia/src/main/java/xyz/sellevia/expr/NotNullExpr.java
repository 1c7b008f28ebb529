/*
 * Returns TRUE unless TypeUtil.isEmpty reports the operand's value empty, which makes it the
 * inverse of IsNullExpr.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class NotNullExpr
extends BooleanOperation
{
    NotNullExpr(ComponentUtil span, Expression operand) {
        super(span, operand);
    }

    @Override
    public final Object evaluate(QueryState state) {
        if (TypeUtil.isEmpty(this.firstOperand.evaluate(state)))
            return Boolean.FALSE;
        return Boolean.TRUE;
    }
}
