/*
 * Yields TRUE when TypeUtil.isEmpty accepts the operand's value and FALSE otherwise, turning that
 * check into a Boolean result.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IsEmptyExpr
extends BooleanOperation
{
    IsEmptyExpr(ComponentUtil span, Expression operand) {
        super(span, operand);
    }

    @Override
    public final Object evaluate(QueryState state) {
        if (TypeUtil.isEmpty(this.firstOperand.evaluate(state)))
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}
