/*
 * Returns TRUE when the operand's double value does not exceed the constant. A NaN operand fails
 * the <= test and so yields FALSE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleLessOrEqualConst extends BooleanOperation {
	private double constant;
	
	DoubleLessOrEqualConst(ComponentUtil cu, Expression o, double constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Number) firstOperand.evaluate(state)).doubleValue()
			<= constant)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
