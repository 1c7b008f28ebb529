/*
 * Checks the operand's Number result, widened to double, for exact equality with the stored
 * constant. Any tiny rounding difference between the two values makes them unequal.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleEqualsConst extends BooleanOperation {
	private double constant;
	
	DoubleEqualsConst(ComponentUtil cu, Expression o, double constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Number) firstOperand.evaluate(state)).doubleValue()
				== constant
		)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
