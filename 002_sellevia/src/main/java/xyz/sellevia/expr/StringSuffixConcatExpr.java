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
        Object l_value;
        String l_result;
        if ((l_value = this.firstOperand.evaluate(state)) != null) {
            l_result = TypeUtil.toText(l_value);
            // The buffer is presized to the value's length plus capacityHint; that sum must not be
            // negative.
            l_result = new StringBuffer(l_result.length() + this.capacityHint).append(l_result).append(this.text).toString();
        } else {
            // A null value yields the suffix text alone, with nothing prepended.
            l_result = this.text;
        }
        return l_result;
    }
}
