/*
 * Abstract base for nodes whose result type is BOOLEAN. Its constructors hand the operands and
 * location straight to Expression, and getType is final, so each subclass supplies only evaluate.
 */
package xyz.sellevia.expr;

import java.util.List;

import xyz.sellevia.api.util.Namespace;
import xyz.sellevia.renderer.ComponentUtil;

/** A boolean operation (intermediate abstract class). */
abstract class BooleanOperation extends Expression {

	BooleanOperation(List operands) {
		super(operands);
	}

	BooleanOperation(Expression operand1, Expression operand2) {
		super(operand1, operand2);
	}

	BooleanOperation(ComponentUtil location, Expression operand) {
		super(location, operand);
	}

	BooleanOperation(ComponentUtil location, Expression operand1, Expression operand2) {
		super(location, operand1, operand2);
	}

	BooleanOperation(Namespace start, Namespace end, Expression operand) {
		super(start, end, operand);
	}

	@Override
	public final Class getType() { return BOOLEAN; }
}
