/*
 * Tests constant != operand value. Because != is symmetric, the order does not change the result;
 * for example, constant 5.0 with operand 6 gives TRUE and with operand 5 gives FALSE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleNotEqualsConstRight extends BooleanOperation {
	private double constant;
	
	DoubleNotEqualsConstRight(ComponentUtil cu, Expression o, double constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			constant
				!= ((Number) firstOperand.evaluate(state)).doubleValue()
		)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
