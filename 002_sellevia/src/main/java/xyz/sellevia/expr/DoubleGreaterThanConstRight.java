/*
 * Tests constant > operand value, so TRUE means the operand lies strictly below the constant. With
 * constant 3.0, operand 3 gives FALSE and operand 1 gives TRUE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleGreaterThanConstRight extends BooleanOperation {
	private double constant;
	
	DoubleGreaterThanConstRight(ComponentUtil cu, Expression o, double constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			constant
				> ((Number) firstOperand.evaluate(state)).doubleValue()
		)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
