/*
 * Returns FALSE when the stored constant equals the operand's result by the constant's equals
 * method and TRUE otherwise, so a null result counts as different.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class ConstantNotEqualsAlt extends BooleanOperation {
	private Object constant;
	
	ConstantNotEqualsAlt(ComponentUtil cu, Expression o1, Object constant) {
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
