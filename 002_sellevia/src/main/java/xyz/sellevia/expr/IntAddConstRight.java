/*
 * Adds the constant after the operand's intValue and passes the sum to MathUtil.box.
 * Integer.MAX_VALUE plus constant 1 wraps to Integer.MIN_VALUE before the box call.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.MathUtil;

final class IntAddConstRight extends IntegerOperation {
	private int constant;
 
	IntAddConstRight(ComponentUtil cu, Expression o, int constant) {
		super(cu, o);
		this.constant = constant;
	}
	
	@Override
	public final Object evaluate(QueryState state) {
		return MathUtil.box(
			((Number) firstOperand.evaluate(state)).intValue()
				+ constant
		);
	}
}
