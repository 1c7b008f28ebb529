/*
 * Returns TRUE when the stored int constant equals the operand's value. The operand must evaluate
 * to an Integer, and a null result throws NullPointerException at the intValue call.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

final class IntEqualsConstRight extends BooleanOperation {
	private int constant;
	
	IntEqualsConstRight(ComponentUtil cu, Expression o, int constant) {
		super(cu, o);
		this.constant = constant;
	}

	@Override
	public final Object evaluate(QueryState state) {
		if (
			constant
				== ((Integer) firstOperand.evaluate(state)).intValue()
		)
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}
}
