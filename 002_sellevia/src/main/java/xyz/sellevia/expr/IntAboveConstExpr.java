/*
 * Yields TRUE when the operand's value exceeds the stored int constant, for example a value of 6
 * against a constant of 5; the operand must evaluate to an Integer, since it is cast to Integer
 * and not to Number.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IntAboveConstExpr
extends BooleanOperation
{
    private int constant;

    IntAboveConstExpr(ComponentUtil span, Expression operand, int constant) {
        super(span, operand);
        this.constant = constant;
    }

    @Override
    public final Object evaluate(QueryState state) {
        if (this.constant < ((Integer)this.firstOperand.evaluate(state)).intValue())
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}
