/*
 * Subtracts the operand's intValue from the constant, so the constant is on the left. Constant 10
 * with operand 3 gives 7, and operand 12 gives -2.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.MathUtil;

final class IntSubtractFromConst extends IntegerOperation {
	private int constant;
 
	IntSubtractFromConst(ComponentUtil cu, Expression o, int constant) {
		super(cu, o);
		this.constant = constant;
	}
	
	@Override
	public final Object evaluate(QueryState state) {
		return MathUtil.box(
			constant
				- ((Number) firstOperand.evaluate(state)).intValue()
		);
	}
}
