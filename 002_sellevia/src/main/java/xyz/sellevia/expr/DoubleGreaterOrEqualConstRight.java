/*
 * Tests constant >= operand value, so it is TRUE when the operand is at most the constant. With
 * constant 10, an operand of 12 gives FALSE and 10 gives TRUE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleGreaterOrEqualConstRight extends BooleanOperation {
	private double constant;
	
	DoubleGreaterOrEqualConstRight(ComponentUtil cu, Expression o, double constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			constant
				>= ((Number) firstOperand.evaluate(state)).doubleValue()
		)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
