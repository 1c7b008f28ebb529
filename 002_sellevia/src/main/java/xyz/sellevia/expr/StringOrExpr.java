/*
 * Returns the first operand's text unless it is empty, otherwise the second operand's text; the
 * second operand is evaluated only in that empty case.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;

final class StringOrExpr
extends TypedBinaryExpr
{
    StringOrExpr(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    public final Object evaluate(QueryState state) {
        String text;
        if ((text = TypeUtil.toText(this.firstOperand.evaluate(state))).length() != 0) {
            return text;
        }
        return TypeUtil.toText(this.operands[1].evaluate(state));
    }
}
