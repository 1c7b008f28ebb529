package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

/**
 * A boolean operation on operands of incompatible types.
 * Evaluation always returns <code>null</code>.
 */
final class NullBooleanOperation extends BooleanOperation {

	NullBooleanOperation(ComponentUtil location, Expression operand1, 
													Expression operand2) {
		super(location, operand1, operand2);
	}

	/**
	 * Still typed BOOLEAN through the superclass, so code that unboxes its result must handle
	 * null.
	 */
	@Override
	public final Object evaluate(QueryState state) { return null; }
}
