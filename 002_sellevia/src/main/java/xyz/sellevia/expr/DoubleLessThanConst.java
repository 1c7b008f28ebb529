/*
 * Returns TRUE when the operand's double value is strictly below the constant. With constant 0.0,
 * operand -1 gives TRUE and operand 0 gives FALSE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleLessThanConst extends BooleanOperation {
	private double constant;
	
	DoubleLessThanConst(ComponentUtil cu, Expression o, double constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Number) firstOperand.evaluate(state)).doubleValue()
			< constant)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
