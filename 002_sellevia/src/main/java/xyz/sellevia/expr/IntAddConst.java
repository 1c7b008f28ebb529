/*
 * Adds the int constant to the operand's intValue and hands the sum to MathUtil.box. Constant 3
 * with operand 4.7 gives 7, because intValue truncates.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.MathUtil;

final class IntAddConst extends IntegerOperation {
	private int constant;
 
	IntAddConst(ComponentUtil cu, Expression o, int constant) {
		super(cu, o);
		this.constant = constant;
	}
	
	@Override
	public final Object evaluate(QueryState state) {
		return MathUtil.box(
			constant
				+ ((Number) firstOperand.evaluate(state)).intValue()
		);
	}
}
