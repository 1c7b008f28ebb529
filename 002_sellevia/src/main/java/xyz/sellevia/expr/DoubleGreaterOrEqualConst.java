/*
 * Returns TRUE when the operand's value as a double is at least the constant. For example, 5
 * against 5.0 gives TRUE, and a NaN on either side gives FALSE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleGreaterOrEqualConst extends BooleanOperation {
	private double constant;
	
	DoubleGreaterOrEqualConst(ComponentUtil cu, Expression o, double constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Number) firstOperand.evaluate(state)).doubleValue()
				>= constant
		)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
