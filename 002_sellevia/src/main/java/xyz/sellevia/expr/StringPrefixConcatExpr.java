/*
 * Prepends a fixed text to the operand's text form, and sizes the buffer as capacityHint plus the
 * length of the value's text. A null value gives the fixed text alone. For example, with text
 * "id:", the value "x" gives "id:x" and null gives "id:".
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class StringPrefixConcatExpr
extends TypedBinaryExpr
{
    private int capacityHint;
    private String text;

    StringPrefixConcatExpr(ComponentUtil span, Expression operand,
                           int capacityHint, String text) {
        super(span, operand);
        this.capacityHint = capacityHint;
        this.text = text;
    }

    @Override
    public final Object evaluate(QueryState state) {
        Object value;
        String result;
        if ((value = this.firstOperand.evaluate(state)) != null) {
            result = TypeUtil.toText(value);
            result = new StringBuffer(this.capacityHint + result.length()).append(this.text).append(result).toString();
        } else {
            result = this.text;
        }
        return result;
    }
}
