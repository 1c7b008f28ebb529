/*
 * Returns the first operand's text when it is not empty, otherwise the second operand's value
 * without conversion, so its static type is anyType; CommonTypeExpr.create picks it when the first
 * operand is a string and the second is not.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;

final class TypedStringOrExpr
extends Expression
{
    TypedStringOrExpr(Expression left,
                      Expression right) {
        super(left, right);
    }

    @Override
    public final Object evaluate(QueryState state) {
        String text;
        if ((text = TypeUtil.toText(this.firstOperand.evaluate(state))).length() != 0) {
            return text;
        }
        return this.operands[1].evaluate(state);
    }

    @Override
    public final Class getType() {
        return anyType;
    }
}
