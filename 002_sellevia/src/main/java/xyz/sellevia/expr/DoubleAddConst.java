/*
 * Adds a fixed double to the operand's Number result taken as a double. For example, constant 1.5
 * and operand 2 give a boxed 3.5.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleAddConst extends NumericOperation {
	private double constant;
 
	DoubleAddConst(ComponentUtil cu, Expression o, double constant) {
		super(cu, o);
		this.constant = constant;
	}
	
	@Override
	public final Object evaluate(QueryState state) {
		return 
			constant
				+ ((Number) firstOperand.evaluate(state)).doubleValue();
	}
}
