/*
 * Tests whether the operand is less than or equal to the constant on int values, so 5 against a
 * constant of 5 gives TRUE; the value is cast to Integer, so other Number types are not accepted.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IntLessOrEqualConstExpr
extends BooleanOperation
{
    private int constant;

    IntLessOrEqualConstExpr(ComponentUtil span, Expression operand, int constant) {
        super(span, operand);
        this.constant = constant;
    }

    @Override
    public final Object evaluate(QueryState state) {
        if (((Integer)this.firstOperand.evaluate(state)).intValue() 
            <= this.constant)
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}
