/*
 * Negates TypeUtil.isEmpty on the operand's value: it gives FALSE when the value is reported empty
 * and TRUE otherwise, the same result as NotNullExpr.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class NotNullCheckExpr
extends BooleanOperation
{
    NotNullCheckExpr(ComponentUtil span, Expression operand) {
        super(span, operand);
    }

    @Override
    public final Object evaluate(QueryState state) {
        if (TypeUtil.isEmpty(this.firstOperand.evaluate(state)))
            return Boolean.FALSE;
        return Boolean.TRUE;
    }
}
