/*
 * Divides two numeric operands as doubles. A zero divisor raises a FlexQueryException at the
 * stored position.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleDivideExpr extends NumericOperation {
    private ComponentUtil position;

    DoubleDivideExpr(Expression dividend, Expression divisor, ComponentUtil pos) {
        super(dividend, divisor);
        this.position = pos;
    }

    @Override
    public final Object evaluate(QueryState state) {
        double d_denominator;
        // The divisor is evaluated first, so a zero divisor stops evaluation before the dividend
        // runs. A divisor of -0.0 also counts as zero here.
        if ((d_denominator = ((Number) this.operands[1].evaluate(state)).doubleValue()) == 0)
            throw rethrow(new FlexQueryException("Divizion by zero", this.position));
        return ((Number) this.firstOperand.evaluate(state)).doubleValue() / d_denominator;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Lets the checked FlexQueryException leave evaluate, which declares no exceptions.
        throw (T) thrown;
    }
}
