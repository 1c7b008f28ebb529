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
        Object l_value;
        String l_result;
        if ((l_value = this.firstOperand.evaluate(state)) != null) {
            l_result = TypeUtil.toText(l_value);
            // The buffer is presized to capacityHint plus the value's length; that sum must not be
            // negative.
            l_result = new StringBuffer(this.capacityHint + l_result.length()).append(this.text).append(l_result).toString();
        } else {
            // A null value yields the prefix text alone, with nothing appended.
            l_result = this.text;
        }
        return l_result;
    }
}
