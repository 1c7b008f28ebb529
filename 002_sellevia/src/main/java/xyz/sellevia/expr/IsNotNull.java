/*
 * Evaluates its one operand and returns TRUE for any non-null result and FALSE for null. The
 * value's type is never inspected.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IsNotNull extends BooleanOperation {
	IsNotNull(ComponentUtil cu, Expression o1) {
		super(cu, o1);
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (firstOperand.evaluate(state) != null)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
