/*
 * Tests inequality while allowing nulls. Two non-null results are compared with the first value's
 * equals, otherwise by reference, so null against null gives FALSE and null against any value
 * gives TRUE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class NullSafeNotEquals extends BooleanOperation {
	NullSafeNotEquals(ComponentUtil cu, Expression o1, Expression o2) {
		super(cu, o1, o2);
	}

	@Override
	public final Object evaluate(QueryState state) {
		Object value1 = firstOperand.evaluate(state);
		Object value2 = operands[1].evaluate(state);

		if ((value1 != null) && (value2 != null)) {
			if (value1.equals(value2))
				return Boolean.FALSE;
			else
				return Boolean.TRUE;			
		} else {
			if (value1 == value2)
				return Boolean.FALSE;
			else
				return Boolean.TRUE;
		}
	}
}
