/*
 * Inverts a constant equality test: FALSE when the stored constant's equals accepts the operand's
 * value and TRUE otherwise, so a null operand result yields TRUE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class ConstantNotEquals extends BooleanOperation {
	private Object constant;
	
	ConstantNotEquals(ComponentUtil cu, Expression o1, Object constant) {
		super(cu, o1);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (constant.equals(firstOperand.evaluate(state)))
			return Boolean.FALSE;
		else
			return Boolean.TRUE;
	}
}
