/*
 * Compares the text forms of both operands with String.compareTo and yields TRUE when the left
 * text sorts after the right; "b" against "a" gives TRUE, while "B" against "a" gives FALSE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class GreaterThanExpr
extends BooleanOperation
{
    GreaterThanExpr(ComponentUtil span, Expression left, Expression right) {
        super(span, left, right);
    }

    @Override
    public final Object evaluate(QueryState state) {
        Object left = this.firstOperand.evaluate(state);
        Object right = this.operands[1].evaluate(state);
        if (TypeUtil.toText(left).compareTo(TypeUtil.toText(right)) > 0)
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}
