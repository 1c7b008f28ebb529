/*
 * Returns TRUE when the stored constant's equals accepts the operand's result and FALSE otherwise,
 * so a null operand result gives FALSE rather than an exception.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class ConstantEquals extends BooleanOperation {
	private Object constant;
	
	ConstantEquals(ComponentUtil cu, Expression o1, Object constant) {
		super(cu, o1);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (constant.equals(firstOperand.evaluate(state)))
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
