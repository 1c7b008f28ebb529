/*
 * Returns TRUE when the operand's Integer value differs from the stored constant. The cast
 * requires an Integer result, so a Long or Double throws ClassCastException.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IntNotEqualsConst extends BooleanOperation {
	private int constant;
	
	IntNotEqualsConst(ComponentUtil cu, Expression o, int constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Integer) firstOperand.evaluate(state)).intValue()
				!= constant
		)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
