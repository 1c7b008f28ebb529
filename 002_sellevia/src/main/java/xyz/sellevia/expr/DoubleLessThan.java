/*
 * Compares two operand results strictly as doubles: TRUE only when the first is smaller, so equal
 * inputs such as 2 and 2.0 give FALSE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleLessThan extends BooleanOperation {
	DoubleLessThan(ComponentUtil cu, Expression o1, Expression o2) {
		super(cu, o1, o2);
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Number) firstOperand.evaluate(state)).doubleValue()
				< ((Number) operands[1].evaluate(state)).doubleValue()
		)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
