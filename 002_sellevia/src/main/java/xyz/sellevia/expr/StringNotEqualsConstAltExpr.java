/*
 * Yields TRUE when the operand's interned text is a different reference from the constant. An
 * equal text gives FALSE only when constant is itself the interned instance, as a literal is.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class StringNotEqualsConstAltExpr
extends BooleanOperation
{
    private String constant;

    StringNotEqualsConstAltExpr(ComponentUtil span,
                                Expression operand, String constant) {
        super(span, operand);
        this.constant = constant;
    }

    @Override
    public final Object evaluate(QueryState state) {
        // identity comparison against the interned text
        if (this.constant != TypeUtil.toText(this.firstOperand.evaluate(state)).intern())
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}
