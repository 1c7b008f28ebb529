/*
 * Adds two operand results as ints through Number.intValue, which truncates fractions such as 2.9
 * to 2, then passes the sum to MathUtil.box. Int overflow wraps around.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.MathUtil;

final class IntAdd extends IntegerOperation {
	IntAdd(ComponentUtil cu, Expression o1, Expression o2) {
		super(cu, o1, o2);
	}
	
	@Override
	public final Object evaluate(QueryState state) {
		return MathUtil.box(
			((Number) firstOperand.evaluate(state)).intValue()
				+ ((Number) operands[1].evaluate(state)).intValue());
	}
}
