package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;

final class ObjectEqualsExpr
extends BooleanOperation
{
    ObjectEqualsExpr(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    public final Object evaluate(QueryState state) {
        Object l_left = this.firstOperand.evaluate(state);
        Object l_right = this.operands[1].evaluate(state);
        // Values are compared by their text, so the Integer 1 and the String "1" are equal.
        if (TypeUtil.toText(l_left).equals(TypeUtil.toText(l_right)))
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}
