/*
 * Tests constant < operand value, so TRUE means the operand strictly exceeds the constant. With
 * constant 1.0, operand 1.5 gives TRUE and operand 1 gives FALSE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleLessThanConstRight extends BooleanOperation {
	private double constant;
	
	DoubleLessThanConstRight(ComponentUtil cu, Expression o, double constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			constant
			< ((Number) firstOperand.evaluate(state)).doubleValue())
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
