package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

/** An integer comparison where the left value is known at compile time. */
final class IntegerConstLessEqual extends BooleanOperation {

	private int constant;

	IntegerConstLessEqual(ComponentUtil location, Expression operand, int constant) {
		super(location, operand);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		int evaluated = ((Integer) firstOperand.evaluate(state)).intValue();
		// The constant is on the left, so this tests constant <= x. For example, constant 3 and x
		// = 5 gives true.
		if (constant <= evaluated) {
			return Boolean.TRUE;
		}
		else {
			return Boolean.FALSE;
		}
	}
}
