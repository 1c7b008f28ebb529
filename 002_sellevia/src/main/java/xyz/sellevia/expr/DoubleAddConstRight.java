/*
 * Adds the stored constant after the operand's value widened to double. For example, a result of
 * Integer 4 with constant 0.25 yields Double 4.25.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleAddConstRight extends NumericOperation {
	private double constant;
 
	DoubleAddConstRight(ComponentUtil cu, Expression o, double constant) {
		super(cu, o);
		this.constant = constant;
	}
	
	@Override
	public final Object evaluate(QueryState state) {
		return
			((Number) firstOperand.evaluate(state)).doubleValue()
				+ constant;
	}
}
