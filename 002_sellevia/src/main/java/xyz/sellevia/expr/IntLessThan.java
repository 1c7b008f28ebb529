/*
 * Compares two Integer results strictly: TRUE only when the first is smaller than the second. For
 * example, 2 against 3 gives TRUE and 3 against 3 gives FALSE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IntLessThan extends BooleanOperation {
	IntLessThan(ComponentUtil cu, Expression o1, Expression o2) {
		super(cu, o1, o2);
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Integer) firstOperand.evaluate(state)).intValue()
				< ((Integer) operands[1].evaluate(state)).intValue())
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
