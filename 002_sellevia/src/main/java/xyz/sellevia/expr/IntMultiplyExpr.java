/*
 * Multiplies the int values of two Number operands, so 2.9 and 3 give 2 * 3 = 6; int overflow
 * wraps before MathUtil.toInteger boxes the product.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.MathUtil;

final class IntMultiplyExpr
extends IntegerOperation
{
    IntMultiplyExpr(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    public final Object evaluate(QueryState state) {
        return MathUtil.toInteger(((Number)this.firstOperand.evaluate(state)).intValue() 
            * 
        ((Number)this.operands[1].evaluate(state)).intValue());
    }
}
