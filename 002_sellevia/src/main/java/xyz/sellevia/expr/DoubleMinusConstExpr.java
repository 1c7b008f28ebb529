/*
 * Subtracts a fixed double from the operand's numeric value; for example, an operand of 5 and a
 * constant of 1.5 give 3.5, and a non-Number operand fails the cast.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleMinusConstExpr
extends NumericOperation
{
    private double constant;

    DoubleMinusConstExpr(ComponentUtil span, Expression operand, double constant) {
        super(span, operand);
        this.constant = constant;
    }

    @Override
    public final Object evaluate(QueryState state) {
        return ((Number)this.firstOperand.evaluate(state)).doubleValue() - this.constant;
    }
}
