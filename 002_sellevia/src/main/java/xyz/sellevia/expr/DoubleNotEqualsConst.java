/*
 * Returns TRUE when the operand's double value differs from the constant. Integer 2 against
 * constant 2.0 gives FALSE, while a NaN operand always gives TRUE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleNotEqualsConst extends BooleanOperation {
	private double constant;
	
	DoubleNotEqualsConst(ComponentUtil cu, Expression o, double constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Number) firstOperand.evaluate(state)).doubleValue()
				!= constant
		)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
