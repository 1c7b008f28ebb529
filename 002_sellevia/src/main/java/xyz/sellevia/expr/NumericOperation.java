/*
 * Abstract base for nodes whose result type is NUMBER; its constructors pass location and operands
 * on to Expression, and each subclass supplies evaluate.
 */
package xyz.sellevia.expr;

import xyz.sellevia.renderer.ComponentUtil;

/** An operation which yields a numeric value. */
abstract class NumericOperation extends Expression {

	NumericOperation(ComponentUtil location, Expression operand) {
		super(location, operand);
	}

	NumericOperation(ComponentUtil location, Expression operand1, Expression operand2) {
		super(location, operand1, operand2);
	}

	NumericOperation(Expression operand1, Expression operand2) {
		super(operand1, operand2);
	}

	@Override
	public final Class getType() { return NUMBER; }
}
