package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

/** An integer comparison where the right value is known at compile time. */
final class IntegerEqualConst extends BooleanOperation {

	private int constant;

	IntegerEqualConst(ComponentUtil location, Expression operand, int constant) {
		super(location, operand);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		// The operand must yield a non-null Integer, because the cast and unboxing fail on
		// anything else.
		int evaluated = ((Integer) firstOperand.evaluate(state)).intValue();
		if (evaluated == constant) {
			return Boolean.TRUE;
		}
		else {
			return Boolean.FALSE;
		}
	}
}
