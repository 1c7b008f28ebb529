/*
 * Returns TRUE only when the stored constant's equals method accepts the operand's result, and
 * FALSE otherwise, including when that result is null.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class ConstantEqualsAlt extends BooleanOperation {
	private Object constant;
	
	ConstantEqualsAlt(ComponentUtil cu, Expression o1, Object constant) {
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
