/*
 * Returns TRUE when the operand's Integer value is at least the constant. With constant 18,
 * operand 18 gives TRUE and operand 17 gives FALSE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IntGreaterOrEqualConst extends BooleanOperation {
	private int constant;
	
	IntGreaterOrEqualConst(ComponentUtil cu, Expression o, int constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Integer) firstOperand.evaluate(state)).intValue()
				>= constant
		)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
