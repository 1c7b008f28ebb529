/*
 * Computes a constant minus the operand's numeric value in double arithmetic; for example, 10 -
 * 2.5 gives 7.5, and the operand must evaluate to a Number.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class ConstMinusDoubleExpr
extends NumericOperation
{
    private double constant;

    ConstMinusDoubleExpr(ComponentUtil span, Expression operand, double constant) {
        super(span, operand);
        this.constant = constant;
    }

    @Override
    public final Object evaluate(QueryState state) {
        return this.constant - ((Number)this.firstOperand.evaluate(state)).doubleValue();
    }
}
