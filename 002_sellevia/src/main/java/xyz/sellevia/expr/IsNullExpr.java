/*
 * Yields TRUE whenever TypeUtil.isEmpty accepts the operand's value, which is the same test that
 * IsEmptyExpr applies.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IsNullExpr
extends BooleanOperation
{
    IsNullExpr(ComponentUtil span, Expression operand) {
        super(span, operand);
    }

    @Override
    public final Object evaluate(QueryState state) {
        if (TypeUtil.isEmpty(this.firstOperand.evaluate(state)))
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}
