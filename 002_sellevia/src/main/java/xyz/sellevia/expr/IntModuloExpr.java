/*
 * Computes the int remainder of two Number operands. Both are truncated with intValue, and the
 * result is boxed through MathUtil.toInteger.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.MathUtil;

final class IntModuloExpr extends IntegerOperation {
    private ComponentUtil position;

    IntModuloExpr(Expression dividend, Expression divisor, ComponentUtil pos) {
        super(dividend, divisor);
        this.position = pos;
    }

    @Override
    public final Object evaluate(QueryState state) {
        int divisor;
        // The divisor is evaluated and checked first, so a zero divisor raises a
        // FlexQueryException before the dividend runs. Java's % keeps the dividend's sign, so -7 %
        // 3 gives -1.
        if ((divisor = ((Number) this.operands[1].evaluate(state)).intValue()) == 0) {
            throw rethrow(new FlexQueryException("Divizion by zero", this.position));
        }
        return MathUtil.toInteger(((Number) this.firstOperand.evaluate(state)).intValue() % divisor);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Lets the checked exception leave evaluate, which declares no exceptions.
        throw (T) thrown;
    }
}
