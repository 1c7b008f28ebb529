/*
 * Abstract base for nodes whose result type is INTEGER; its constructors pass location and
 * operands on to Expression, and each subclass supplies evaluate.
 */
package xyz.sellevia.expr;

import xyz.sellevia.renderer.ComponentUtil;

/** An operation which yields an integer value. */
abstract class IntegerOperation extends Expression {

	IntegerOperation(ComponentUtil location, Expression operand) {
		super(location, operand);
	}

	IntegerOperation(ComponentUtil location, Expression operand1, Expression operand2) {
		super(location, operand1, operand2);
	}

	IntegerOperation(Expression operand1, Expression operand2) {
		super(operand1, operand2);
	}

	@Override
	public final Class getType() { return INTEGER; }
}
