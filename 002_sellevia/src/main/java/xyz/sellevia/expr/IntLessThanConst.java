/*
 * Returns TRUE when the operand's Integer value is strictly below the constant. With constant 10,
 * operand 9 gives TRUE and operand 10 gives FALSE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IntLessThanConst extends BooleanOperation {
	private int constant;
	
	IntLessThanConst(ComponentUtil cu, Expression o, int constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Integer) firstOperand.evaluate(state)).intValue()
				< constant
		)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
