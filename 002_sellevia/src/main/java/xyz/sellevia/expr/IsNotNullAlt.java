/*
 * Returns TRUE when the single operand evaluates to a non-null value of any type, and FALSE when
 * it evaluates to null.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IsNotNullAlt extends BooleanOperation {
	IsNotNullAlt(ComponentUtil cu, Expression o1) {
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
