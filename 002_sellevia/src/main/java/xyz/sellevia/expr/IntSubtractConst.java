/*
 * Subtracts the constant from the operand's intValue and passes the difference to MathUtil.box.
 * Operand 10 with constant 3 gives 7, and operand 2 gives -1.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.MathUtil;

final class IntSubtractConst extends IntegerOperation {
	private int constant;
 
	IntSubtractConst(ComponentUtil cu, Expression o, int constant) {
		super(cu, o);
		this.constant = constant;
	}
	
	@Override
	public final Object evaluate(QueryState state) {
		return MathUtil.box(
			((Number) firstOperand.evaluate(state)).intValue()
				- constant
		);
	}
}
