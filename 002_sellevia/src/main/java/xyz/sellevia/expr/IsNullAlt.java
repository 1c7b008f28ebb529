/*
 * Evaluates its one operand and reports null as TRUE, and every non-null value of whatever type as
 * FALSE.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IsNullAlt extends BooleanOperation {
	IsNullAlt(ComponentUtil cu, Expression o1) {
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
