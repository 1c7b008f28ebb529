/*
 * Tests the single operand against a fixed double. The result is cast to Number and widened with
 * doubleValue, so a NaN never matches and a result that is not a Number throws.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class ConstDoubleEquals extends BooleanOperation {
	private double constant;
	
	ConstDoubleEquals(ComponentUtil cu, Expression o, double constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			constant
				== ((Number) firstOperand.evaluate(state)).doubleValue()
		)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
