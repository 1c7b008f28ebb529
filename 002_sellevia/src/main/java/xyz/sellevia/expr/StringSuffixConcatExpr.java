/*
 * Appends a fixed text to the operand's text form, and sizes the buffer as the length of the
 * value's text plus capacityHint. A null value gives the fixed text alone. For example, with text
 * ".txt", the value "a" gives "a.txt" and null gives ".txt".
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class StringSuffixConcatExpr
extends TypedBinaryExpr
{
    private int capacityHint;
    private String text;

    StringSuffixConcatExpr(ComponentUtil span, Expression operand,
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
            result = new StringBuffer(result.length() + this.capacityHint).append(result).append(this.text).toString();
        } else {
            result = this.text;
        }
        return result;
    }
}
