/*
 * Tests two values for equality by comparing their text forms with String.equals, so values of
 * different classes match when their text agrees.
 */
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
        Object left = this.firstOperand.evaluate(state);
        Object right = this.operands[1].evaluate(state);
        if (TypeUtil.toText(left).equals(TypeUtil.toText(right)))
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}
