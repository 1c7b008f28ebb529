/*
 * Returns TRUE when two Integer results differ by int !=. Comparing the unboxed values rather than
 * the objects means two distinct Integer 1000 objects still count as equal.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IntNotEquals extends BooleanOperation {
	IntNotEquals(ComponentUtil cu, Expression o1, Expression o2) {
		super(cu, o1, o2);
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			((Integer) firstOperand.evaluate(state)).intValue()
				!= ((Integer) operands[1].evaluate(state)).intValue())
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
