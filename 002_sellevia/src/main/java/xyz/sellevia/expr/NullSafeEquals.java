/*
 * Tests equality while allowing nulls. When both results are non-null it uses the first value's
 * equals; otherwise it compares references, so two nulls give TRUE and exactly one null gives
 * FALSE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class NullSafeEquals extends BooleanOperation {
	NullSafeEquals(ComponentUtil cu, Expression o1, Expression o2) {
		super(cu, o1, o2);
	}

	@Override
	public final Object evaluate(QueryState state) {
		Object value1 = firstOperand.evaluate(state);
		Object value2 = operands[1].evaluate(state);

		if ((value1 != null) && (value2 != null)) {
			if (value1.equals(value2))
				return Boolean.TRUE;
			else
				return Boolean.FALSE;			
		} else {
			if (value1 == value2)
				return Boolean.TRUE;
			else
				return Boolean.FALSE;
		}
	}
}
