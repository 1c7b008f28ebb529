/*
 * Compares two operand results as doubles with !=. Because NaN differs from every value, a NaN on
 * either side always yields TRUE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class DoubleNotEquals extends BooleanOperation {
	DoubleNotEquals(ComponentUtil cu, Expression o1, Expression o2) {
		super(cu, o1, o2);
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Number) firstOperand.evaluate(state)).doubleValue()
				!= ((Number) operands[1].evaluate(state)).doubleValue())
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
