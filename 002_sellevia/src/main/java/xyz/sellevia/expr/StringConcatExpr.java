/*
 * Joins the text forms of two operands, left first, into a new String; both are converted through
 * TypeUtil.toText, so the result matches the stringType fixed by TypedBinaryExpr.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class StringConcatExpr
extends TypedBinaryExpr
{
    StringConcatExpr(ComponentUtil span, Expression left,
                     Expression right) {
        super(span, left, right);
    }

    @Override
    public final Object evaluate(QueryState state) {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(TypeUtil.toText(this.firstOperand.evaluate(state)));
        buffer.append(TypeUtil.toText(this.operands[1].evaluate(state)));
        return buffer.toString();
    }
}
