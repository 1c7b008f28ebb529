package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

/**
 * A numeric operation on operands of non-numeric types.
 * Evaluation always returns <code>null</code>.
 */
final class NullNumericOperation extends NumericOperation {

	NullNumericOperation(ComponentUtil location, Expression operand) {
		super(location, operand);
	}

	NullNumericOperation(ComponentUtil location, Expression operand1, 
													Expression operand2) {
		super(location, operand1, operand2);
	}

	NullNumericOperation(Expression operand1, Expression operand2) {
		super(operand1, operand2);
	}

	/**
	 * Reports NUMBER through the superclass yet yields null. The factories build it only in lenient
	 * mode, for operands that are not numeric.
	 */
	@Override
	public final Object evaluate(QueryState state) { return null; }
}
