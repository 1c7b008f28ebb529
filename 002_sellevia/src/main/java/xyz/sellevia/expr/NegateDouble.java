/*
 * Returns the arithmetic negation of the operand's value widened to double, boxed as a Double. For
 * example, Integer 5 gives -5.0.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class NegateDouble extends NumericOperation {
	NegateDouble(ComponentUtil cu, Expression o) {
		super(cu, o);
	}

	@Override
	public final Object evaluate(QueryState state) {
		return -
			((Number) firstOperand.evaluate(state)).doubleValue();
	}
}
