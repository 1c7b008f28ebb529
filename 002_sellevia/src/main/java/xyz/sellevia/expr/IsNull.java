/*
 * Returns TRUE exactly when the single operand evaluates to null. Any other value, including
 * Boolean.FALSE or zero, gives FALSE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IsNull extends BooleanOperation {
	IsNull(ComponentUtil cu, Expression o1) {
		super(cu, o1);
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (firstOperand.evaluate(state) == null)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
