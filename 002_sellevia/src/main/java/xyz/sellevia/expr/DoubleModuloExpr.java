package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleModuloExpr extends NumericOperation {
    private ComponentUtil position;

    DoubleModuloExpr(Expression dividend, Expression divisor, ComponentUtil pos) {
        super(dividend, divisor);
        this.position = pos;
    }

    @Override
    public final Object evaluate(QueryState state) {
        double divisor;
        // As in the int variant, the divisor is checked before the dividend is evaluated, and zero
        // raises an error instead of yielding NaN.
        if ((divisor = ((Number) this.operands[1].evaluate(state)).doubleValue()) == 0) {
            throw rethrow(new FlexQueryException("Divizion by zero", this.position));
        }
        // The sign follows the dividend: 7.5 % 2 gives 1.5, and -7.5 % 2 gives -1.5.
        return ((Number) this.firstOperand.evaluate(state)).doubleValue() % divisor;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
