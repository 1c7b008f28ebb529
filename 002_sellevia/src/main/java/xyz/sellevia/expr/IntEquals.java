/*
 * Compares two operand results with int ==, but casts each to Integer first. A Long or Double
 * result therefore throws ClassCastException instead of being converted.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IntEquals extends BooleanOperation {
	IntEquals(ComponentUtil cu, Expression o1, Expression o2) {
		super(cu, o1, o2);
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Integer) firstOperand.evaluate(state)).intValue()
				== ((Integer) operands[1].evaluate(state)).intValue())
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
