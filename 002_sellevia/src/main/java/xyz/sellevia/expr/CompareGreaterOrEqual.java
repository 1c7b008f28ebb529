/*
 * Tests whether the first operand is at least the second by turning both results into text with
 * TypeUtil.toText and comparing them with compareTo. It returns TRUE when compareTo gives zero or
 * more and FALSE otherwise.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class CompareGreaterOrEqual extends BooleanOperation {
	CompareGreaterOrEqual(ComponentUtil cu, Expression o1, Expression o2) {
		super(cu, o1, o2);
	}

	@Override
	public final Object evaluate(QueryState state) {
		Object value1 = firstOperand.evaluate(state);
		Object value2 = operands[1].evaluate(state);

		if (TypeUtil.toText(value1).compareTo(TypeUtil.toText(value2)) >= 0)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
