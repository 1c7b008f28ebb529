/*
 * Returns TRUE only when the operand's double value strictly exceeds the constant. With constant
 * 2.0, an operand of 2 gives FALSE and 2.5 gives TRUE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleGreaterThanConst extends BooleanOperation {
	private double constant;
	
	DoubleGreaterThanConst(ComponentUtil cu, Expression o, double constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Number) firstOperand.evaluate(state)).doubleValue()
				> constant
		)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
