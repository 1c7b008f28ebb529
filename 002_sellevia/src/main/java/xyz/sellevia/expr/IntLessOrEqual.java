/*
 * Compares two Integer results with <=. Both are cast to Integer, so a Double result throws
 * ClassCastException even when it holds a whole number.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IntLessOrEqual extends BooleanOperation {
	IntLessOrEqual(ComponentUtil cu, Expression o1, Expression o2) {
		super(cu, o1, o2);
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Integer) firstOperand.evaluate(state)).intValue()
				<= ((Integer) operands[1].evaluate(state)).intValue())
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
