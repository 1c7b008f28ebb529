/*
 * Compares two Integer results strictly: TRUE only when the first exceeds the second, so 4 against
 * 4 gives FALSE and 5 against 4 gives TRUE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IntGreaterThan extends BooleanOperation {
	IntGreaterThan(ComponentUtil cu, Expression o1, Expression o2) {
		super(cu, o1, o2);
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Integer) firstOperand.evaluate(state)).intValue()
				> ((Integer) operands[1].evaluate(state)).intValue())
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
