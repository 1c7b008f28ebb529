package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * A conditional operation: yields the value of the result expression if the
 * condition holds, else the default value of the result type.
 */
final class ConditionalOperation extends Expression {

	private Class   resultType;
	private Object defaultValue; // returned when the condition is false

	/**
	 * The span runs from the condition's start to the result's end. A non-boolean condition is
	 * accepted only when the lexer is lenient.
	 */
	ConditionalOperation(Token token, Expression condition, 
							Expression resultExpr) throws FlexQueryException {
		super(condition.span.start, resultExpr.span.end);
		if (!condition.isBooleanType()) {
			if (!token.lexer.isLenient()) throw token.incompatibleOperands(condition, BOOLEAN);
		}
		resultType = resultExpr.getType();
		defaultValue = TypeUtil.defaultValue(resultType);
		setBinaryOperands(condition, resultExpr);
	}

	@Override
	public final Class getType() { return resultType; }

	@Override
	public final Object evaluate(QueryState state) {
		// The condition must yield a non-null Boolean for the cast and unboxing. The result
		// expression is evaluated only when the condition is true.
		if (((Boolean) firstOperand.evaluate(state)).booleanValue())
			return operands[1].evaluate(state);
		return defaultValue;
	}
}
