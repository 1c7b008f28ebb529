/*
 * Returns TRUE when the operand's Integer value is strictly above the constant. With constant 0,
 * operand 1 gives TRUE and operand 0 gives FALSE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IntGreaterThanConst extends BooleanOperation {
	private int constant;
	
	IntGreaterThanConst(ComponentUtil cu, Expression o, int constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Integer) firstOperand.evaluate(state)).intValue()
				> constant
		)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
