/*
 * Adds two operand results as doubles after casting each to Number, evaluating the first before
 * the second, and returns the sum autoboxed as a Double.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleAdd extends NumericOperation {
	DoubleAdd(ComponentUtil cu, Expression o1, Expression o2) {
		super(cu, o1, o2);
	}
	
	@Override
	public final Object evaluate(QueryState state) {
		return 
			((Number) firstOperand.evaluate(state)).doubleValue()
				+ ((Number) operands[1].evaluate(state)).doubleValue();
	}
}
