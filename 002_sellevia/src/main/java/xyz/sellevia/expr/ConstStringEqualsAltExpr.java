/*
 * Tests whether the operand's text form equals a constant string. The text is interned and
 * compared by reference, so a match needs constant to be the interned instance of that text, as a
 * string literal is.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class ConstStringEqualsAltExpr
extends BooleanOperation
{
    private String constant;

    ConstStringEqualsAltExpr(ComponentUtil span,
                             Expression operand, String constant) {
        super(span, operand);
        this.constant = constant;
    }

    @Override
    public final Object evaluate(QueryState state) {
        // identity comparison against the interned text
        if (this.constant == TypeUtil.toText(this.firstOperand.evaluate(state)).intern())
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}
