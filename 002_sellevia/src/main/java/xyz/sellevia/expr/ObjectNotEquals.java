/*
 * Returns FALSE when the first operand's result equals the second by its equals method, and TRUE
 * otherwise. The first result must be non-null.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;

final class ObjectNotEquals extends BooleanOperation {
	ObjectNotEquals(Expression o1, Expression o2) {
		super(o1, o2);
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (firstOperand.evaluate(state).equals(operands[1].evaluate(state)))
			return Boolean.FALSE;
		else
			return Boolean.TRUE;
	}
}
