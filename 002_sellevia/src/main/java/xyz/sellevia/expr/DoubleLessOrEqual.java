/*
 * Compares both operand results as doubles with <=, evaluating the first operand and then the
 * second. Equal values such as 7 and 7.0 give TRUE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleLessOrEqual extends BooleanOperation {
	DoubleLessOrEqual(ComponentUtil cu, Expression o1, Expression o2) {
		super(cu, o1, o2);
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Number) firstOperand.evaluate(state)).doubleValue()
				<= ((Number) operands[1].evaluate(state)).doubleValue())
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
