/*
 * Yields TRUE when the operand's int value differs from the stored constant, so 4 against 5 gives
 * TRUE; the operand must evaluate to an Integer because of the cast.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IntNotEqualsConstExpr
extends BooleanOperation
{
    private int constant;

    IntNotEqualsConstExpr(ComponentUtil span, Expression operand, int constant) {
        super(span, operand);
        this.constant = constant;
    }

    @Override
    public final Object evaluate(QueryState state) {
        if (this.constant != ((Integer)this.firstOperand.evaluate(state)).intValue())
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}
