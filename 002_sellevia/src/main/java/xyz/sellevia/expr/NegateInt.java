/*
 * Negates the operand's intValue and passes the result to MathUtil.box. Integer.MIN_VALUE negates
 * to itself because int negation overflows.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.MathUtil;

final class NegateInt extends IntegerOperation {
	NegateInt(ComponentUtil cu, Expression o) {
		super(cu, o);
	}

	@Override
	public final Object evaluate(QueryState state) {
		return MathUtil.box(-
			((Number) firstOperand.evaluate(state)).intValue()
		);
	}
}
