/*
 * Compares two operand results with the first result's equals method. Unlike the null-tolerant
 * form, a null first result throws NullPointerException.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;

final class ObjectEquals extends BooleanOperation {
	ObjectEquals(Expression o1, Expression o2) {
		super(o1, o2);
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (firstOperand.evaluate(state).equals(operands[1].evaluate(state)))
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
