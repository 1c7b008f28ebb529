/*
 * Compiled query nodes share this base: each node holds an operand array, a cached first operand
 * and a source span, and each subclass supplies getType and evaluate. The static factories take a
 * parsed Token and its operands. They pick a specialised node from the types the operands report,
 * and fold any operand whose isConstant returns true by evaluating it once against the token's
 * context. When the types do not fit, strict mode throws the token's error, while lenient mode
 * builds a node that yields null. After construction, resolve and prepare walk the operand tree
 * recursively, and resolve may replace operands in place.
 */
package xyz.sellevia.expr;

import java.util.List;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.api.util.Namespace;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.MathUtil;

/**
 * Base class of compiled query expressions. Holds the operands and the 
 * source location and provides factory methods creating operations, which
 * are partly evaluated in advance where operands are constant.
 */
abstract class Expression implements FlexQuery, ValueTypes {

	String          source;   // source text of the query
	ComponentUtil             span;     // start/end position in input
	TemplateNode template = null;

	int             variableCount = 0;

	/** Type names the expression nodes use for their operand and result types. */
	static final Class anyType = OBJECT, stringType = STRING, integerType = INTEGER, booleanType = BOOLEAN;

	protected Expression[]  operands = null; // unary, binary, ternary or more 
	/**
	 * Every operand setter, the List constructor and resolve keep this equal to operands[0], so
	 * subclasses can read it instead of indexing the array; it stays null while there are no
	 * operands.
	 */
	protected Expression firstOperand = null; // convenience member

	/**
	 * Even a node without operands gets a span here, so getLocation does not return null for it;
	 * Literal.EMPTY is built through this path.
	 */
	Expression() { span = new ComponentUtil(); }

	/**
	 * The list must hold at least one element, all of them Expressions: an empty list fails on
	 * operands[0], and an element of another type makes the typed toArray throw
	 * ArrayStoreException. For operands a, b, c the span runs from a's start to c's end.
	 */
	Expression(List  operands) {
		int noOperands = operands.size();
		this.operands = (Expression[]) operands.toArray(new Expression[noOperands]);
		firstOperand = this.operands[0];
		span = new ComponentUtil(firstOperand.span.start, 
					this.operands[noOperands-1].span.end);
	}

	Expression(Namespace start, Namespace end) {
        span = new ComponentUtil(start, end);
	}

	Expression(Namespace start, Namespace end, Expression unaryOp) {
        span = new ComponentUtil(start, end);
		setOperand(unaryOp);
	}

	/**
	 * The given location object is assigned, not copied, so getLocation returns that same object.
	 */
	Expression(ComponentUtil location) { span = location; }

	Expression(ComponentUtil location, Expression unaryOp) { 
		span = location;
		setOperand(unaryOp);
	}

	Expression(ComponentUtil location, Expression leftOp, 
										Expression rightOp) { 
		span = location;
		setBinaryOperands(leftOp, rightOp);
	}

	/**
	 * The span is derived from the operands, running from the left operand's start to the right
	 * operand's end.
	 */
	Expression(Expression leftOp, Expression rightOp) { 
		span = new ComponentUtil(leftOp.span.start, rightOp.span.end);
		setBinaryOperands(leftOp, rightOp);
	}

	/**
	 * Each of these setters installs a fresh operand array and resets firstOperand to its first
	 * element.
	 */
	final void setOperand(Expression unaryOp) {
		operands = new Expression[] { unaryOp };
		firstOperand = unaryOp;
	}

	final void setBinaryOperands(Expression leftOp, Expression rightOp) {
		operands = new Expression[] { leftOp, rightOp };
		firstOperand = leftOp;
	}

	final void setTernaryOperands(Expression operand1, Expression operand2, 
											Expression operand3) {
		operands = new Expression[] { operand1, operand2, operand3 };
		firstOperand = operand1;
	}

	/**
	 * The array is stored as given, so the caller and this node share it, and later writes by
	 * resolve show through both; an empty array leaves firstOperand null.
	 */
	final void setOperands(Expression[] operands) {
		this.operands = operands;
		firstOperand = operands.length > 0 ? operands[0] : null;
	}

	@Override
	public ComponentUtil getLocation() { return span; }

	@Override
	public TemplateNode getTemplate() { return template; }

	/** Whether this expression is a constant which can be evaluated in advance. */
	@Override
	public boolean isConstant(QueryState state) { return false; } // to be overridden

	/**
	 * Resolves each operand from left to right and writes back any result that is an Expression,
	 * so the tree is updated in place. The method always returns this node itself, never a
	 * replacement, and leaves a null or empty operand array alone.
	 */
	@Override
	public FlexQuery resolve(QueryState state, GOMElementType template) 
													throws FlexQueryException {
		int noOperands;
		if (operands != null && (noOperands = operands.length) > 0) {
			FlexQuery result;
			for (int i = 0; i < noOperands; i++) {
				// A resolved result of another FlexQuery kind is dropped, and the old operand
				// stays in its slot.
				if ((result = operands[i].resolve(state, template)) instanceof Expression) {
					operands[i] = (Expression) result;
				}
			}
			// operands[0] may have been replaced in the loop above, so the cached first operand is
			// refreshed to match it.
			firstOperand = operands[0];
		}
		return this;
	}

	@Override
	public abstract Object evaluate(QueryState state);

	/**
	 * Passes the traversal to every operand in array order; a leaf node such as Literal overrides
	 * this to register itself.
	 */
	@Override
	public void prepare(TemplateTraversal traversal) {
		if (operands != null) {
			for (Expression operand: operands) operand.prepare(traversal);
		}
	}

	final boolean isBooleanType() {
		if (getType() == BOOLEAN) return true;
		return false;
	}

	private boolean isIntegerType() {
		if (getType() == INTEGER) return true;
		return false;
	}

	/**
	 * Unlike the neighbouring checks, which compare the type with ==, this accepts any type that
	 * isAssignableFrom reports as assignable to NUMBER.
	 */
	final boolean isNumericType() {
		if (NUMBER.isAssignableFrom(getType())) return true;
		return false;
	}

	final boolean isStringType() {
		if (getType() == STRING) return true;
		return false;
	}

	/// static factory methods for operations

	/**
	 * Factory method for creating a comparison operation for the given 
	 * operands. Integer, numeric and string operands get specialized 
	 * operations, partly evaluated in advance where one operand is constant;
	 * boolean operands allow only the equality operators; operands of other 
	 * types are compared as objects.
	 */
	static Expression createComparison(Token token, Expression leftOperand, 
									Expression rightOperand) throws FlexQueryException {
		// The test order decides the node family. Two integers are checked before the wider
		// numeric test so that they get int nodes. A boolean paired with a string falls through to
		// the string branch, because the boolean test needs both sides. One string operand is
		// enough for a string comparison.
		final Expression left = leftOperand, 
										 right = rightOperand;
		if (left.isIntegerType() && right.isIntegerType()) { // integer operation
			return createIntegerComparison(token, left, right);
		}
		else if (left.isNumericType() && right.isNumericType()) { // numeric operation
			return createNumericComparison(token, left, right);
		}
		else if (left.isBooleanType() && right.isBooleanType()) { // boolean operation
			return createBooleanComparison(token, left, right);
		}
		else if (left.isStringType() || right.isStringType()) { // string operation
			return createStringComparison(token, left, right);
		}
		else { // object operation
			return createObjectComparison(token, left, right);
		}
	}

	/**
	 * Builds one of three node sets: one for a constant right operand, one for a constant left
	 * operand, and one for two run-time operands.
	 */
	private static Expression createIntegerComparison(Token token, Expression leftOperand, 
					Expression rightOperand) {
		final Expression left = leftOperand, 
										 right = rightOperand;
		Expression result = null;
		// The location spans both operands. Operands are evaluated against the token's context
		// here only after isConstant() reports them constant.
		ComponentUtil location = new ComponentUtil(left.span.start, right.span.end);
		final QueryEngine context = token.context();
		// operator codes: 1 '=', 2 '!=', 3 '<', 4 '<=', 5 '>', 6 '>='
		if (right.isConstant(context)) {
			int value = ((Integer) right.evaluate(context)).intValue();
			switch (token.operator) {
				case 1: result = 
					new IntegerEqualConst(location, left, value); break;
				case 2: result = 
					new IntNotEqualsConst(location, left, value); break;
				case 3: result = 
					new IntLessThanConst(location, left, value); break;
				case 4: result = 
					new IntLessOrEqualConstExpr(location, left, value); break;
				case 5: result = 
					new IntGreaterThanConst(location, left, value); break;
				case 6: result = 
					new IntGreaterOrEqualConst(location, left, value); break;
			}
		}
		else if (left.isConstant(context)) {
			int value = ((Integer) left.evaluate(context)).intValue();
			switch (token.operator) {
				case 1: result = 
					new IntEqualsConstRight(location, right, value); break;
				case 2: result = 
					new IntNotEqualsConstExpr(location, right, value); break;
				case 3: result = 
					new IntAboveConstExpr(location, right, value); break;
				case 4: result = 
					new IntegerConstLessEqual(location, right, value); break;
				case 5: result = 
					new IntegerConstGreater(location, right, value); break;
				case 6: result = 
					new IntegerConstGreaterEqual(location, right, value); break;
			}
		}
		else {
			// Neither side is constant, so both operands are kept and evaluated on each call.
			switch (token.operator) {
				case 1: result = 
					new IntEquals(location, left, right); break;
				case 2: result = 
					new IntNotEquals(location, left, right); break;
				case 3: result = 
					new IntLessThan(location, left, right); break;
				case 4: result = 
					new IntLessOrEqual(location, left, right); break;
				case 5: result = 
					new IntGreaterThan(location, left, right); break;
				case 6: result = 
					new IntGreaterOrEqual(location, left, right); break;
			}
		}
		return result;
	}

	/**
	 * Reached for any numeric pair that is not two integers, so a mixed integer and double
	 * comparison lands here. Constants are widened with doubleValue: for d >= 2, with d a double
	 * and 2 an integer constant, the node stores 2.0.
	 */
	private static Expression createNumericComparison(Token token, Expression leftOperand, 
					Expression rightOperand) {
		final Expression left = leftOperand, 
										 right = rightOperand;
		Expression result = null;
		ComponentUtil location = new ComponentUtil(left.span.start, right.span.end);
		final QueryEngine context = token.context();
		if (right.isConstant(context)) {
			double value = ((Number) right.evaluate(context)).doubleValue();
			switch (token.operator) {
				case 1: result = 
					new DoubleEqualsConst(location, left, value); break;
				case 2: result = 
					new DoubleNotEqualsConst(location, left, value); break;
				case 3: result = 
					new DoubleLessThanConst(location, left, value); break;
				case 4: result = 
					new DoubleLessOrEqualConst(location, left, value); break;
				case 5: result = 
					new DoubleGreaterThanConst(location, left, value); break;
				case 6: result = 
					new DoubleGreaterOrEqualConst(location, left, value); break;
			}
		}
		else if (left.isConstant(context)) {
			double value = ((Number) left.evaluate(context)).doubleValue();
			switch (token.operator) {
				case 1: result = 
					new ConstDoubleEquals(location, right, value); break;
				case 2: result = 
					new DoubleNotEqualsConstRight(location, right, value); break;
				case 3: result = 
					new DoubleLessThanConstRight(location, right, value); break;
				case 4: result = 
					new DoubleLessOrEqualConstRight(location, right, value); break;
				case 5: result = 
					new DoubleGreaterThanConstRight(location, right, value); break;
				case 6: result = 
					new DoubleGreaterOrEqualConstRight(location, right, value); break;
			}
		}
		else {
			switch (token.operator) {
				case 1: result = 
					new DoubleEquals(location, left, right); break;
				case 2: result = 
					new DoubleNotEquals(location, left, right); break;
				case 3: result = 
					new DoubleLessThan(location, left, right); break;
				case 4: result = 
					new DoubleLessOrEqual(location, left, right); break;
				case 5: result = 
					new DoubleGreaterThanExpr(location, left, right); break;
				case 6: result = 
					new DoubleGreaterOrEqualExpr(location, left, right); break;
			}
		}
		return result;
	}

	private static Expression createBooleanComparison(Token token, Expression leftOperand, 
					Expression rightOperand) throws FlexQueryException {
		final Expression left = leftOperand, 
										 right = rightOperand;
		Expression result;
		// Only equality and inequality are defined for two booleans. Any ordering operator fails
		// compilation, because this method has no lenient fallback.
		switch (token.operator) {
			case 1: result = 
				new ObjectEquals(left, right); break;
			case 2: result = 
				new ObjectNotEquals(left, right); break;
			default: throw token.error("Incompatible operands in operator '%1%'");
		}
		return result;
	}

	/**
	 * Only equality and inequality in strict mode fold a constant side; the ordering operators
	 * always compare the two expressions.
	 */
	private static Expression createStringComparison(Token token, Expression leftOperand, 
					Expression rightOperand) {
		final Expression left = leftOperand, 
										 right = rightOperand;
		Expression result = null;
		ComponentUtil location = new ComponentUtil(left.span.start, right.span.end);
		final QueryEngine context = token.context();
		switch (token.operator) {
			case 1:
				// In lenient mode equality is never folded, and both sides stay expressions.
				if (context.isLenient()) { 
					result = new ObjectEqualsExpr(left, right);
				}
				else {
					if (right.isConstant(context)) {
						String value;
						// The constant is converted to text and interned. Text of length zero
						// selects the null-check node on the other operand; any other text is
						// stored in the constant-compare node.
						value = TypeUtil.toText(right.evaluate(context)).intern();
						if (value.length() == 0) {
							result = new IsNullExpr(location, left); // optimized null check
						}
						else {
							result = new ConstStringEqualsExpr(location, left, value);
						}
					}
					else if (left.isConstant(context)) {
						String value;
						value = TypeUtil.toText(left.evaluate(context)).intern();
						if (value.length() == 0) {
							result = new IsEmptyExpr(location, right); // optimized null check
						}
						else {
							result = new ConstStringEqualsAltExpr(location, right, value);
						}
					}
					else {
						result = new ObjectEqualsExpr(left, right);
					}
				}
				break;
			case 2:
				// Inequality mirrors the equality case, with the not-null check taking the place
				// of the null check when the constant's text is empty.
				if (context.isLenient()) { 
					result = new ObjectNotEqualsExpr(location, left, right);
				}
				else {
					if (right.isConstant(context)) {
						String value;
						value = TypeUtil.toText(right.evaluate(context)).intern();
						if (value.length() == 0) {
							result = new NotNullExpr(location, left); // optimized null check
						}
						else {
							result = new StringNotEqualsConstExpr(location, left, value);
						}
					}
					else if (left.isConstant(context)) {
						String value;
						value = TypeUtil.toText(left.evaluate(context)).intern();
						if (value.length() == 0) {
							result = new NotNullCheckExpr(location, right); // optimized null check
						}
						else {
							result = new StringNotEqualsConstAltExpr(location, right, value);
						}
					}
					else {
						result = new ObjectNotEqualsExpr(location, left, right);
					}
				}
				break;
			// Ordering operators on strings are never folded, even when one side is constant.
			case 3:
				result = new LessThanExpr(location, left, right);
				break;
			case 4:
				result = new LessOrEqualExpr(location, left, right);
				break;
			case 5:
				result = new GreaterThanExpr(location, left, right);
				break;
			case 6:
				result = new CompareGreaterOrEqual(location, left, right);
				break;
		}
		return result;
	}

	// operands of other types than boolean, string, integer or number are compared as objects
	private static Expression createObjectComparison(Token token, Expression leftOperand, 
					Expression rightOperand) throws FlexQueryException {

		final Expression left = leftOperand, 
										 right = rightOperand;
		Expression result;
		ComponentUtil location = new ComponentUtil(left.span.start, right.span.end);
		QueryState context = token.context();
		// Constants are folded as in the string case. Here a constant that evaluates to null,
		// rather than empty text, selects the null-check node, and the non-null value is kept as
		// an object without any text conversion.
		switch (token.operator) {
			case 1:
				if (right.isConstant(context)) {
					final Object value = right.evaluate(context);
					if (value == null) {
						result = new IsNull(location, left); // optimized null check
					}
					else {
						result = new ConstantEquals(location, left, value);
					}
				}
				else if (left.isConstant(context)) {
					final Object value = left.evaluate(context);
					if (value == null) {
						result = new IsNullAlt(location, right); // optimized null check
					}
					else {
						result = new ConstantEqualsAlt(location, right, value);
					}
				}
				else {
					result = new NullSafeEquals(location, left, right);
				}
				break;
			case 2:
				if (right.isConstant(context)) {
					final Object value = right.evaluate(context);
					if (value == null) {
						result = new IsNotNull(location, left); // optimized null check
					}
					else {
						result = new ConstantNotEquals(location, left, value);
					}
				}
				else if (left.isConstant(context)) {
					final Object value = left.evaluate(context);
					if (value == null) {
						result = new IsNotNullAlt(location, right); // optimized null check
					}
					else {
						result = new ConstantNotEqualsAlt(location, right, value);
					}
				}
				else {
					result = new NullSafeNotEquals(location, left, right);
				}
				break;
			default: 
				// Ordering plain objects is allowed only in lenient mode, where it yields a node
				// that always evaluates to null. Otherwise compilation fails.
				if (context.isLenient()) {
					result = new NullBooleanOperation(location, left, right);
				}
				else {
					throw token.error("Incompatible operands in operator '%1%'");
				}
		}
		return result; 
	}

	/**
	 * The span starts at the operator token rather than at the operand, since the minus sign comes
	 * before the operand.
	 */
	static Expression createNegation(Token token, Expression operand) 
														throws FlexQueryException {
		ComponentUtil location = new ComponentUtil(token.position.start, operand.span.end);
		QueryEngine context = token.context();
		Expression result;
		if (operand.isIntegerType()) {
			if (operand.isConstant(context)) {
				// A constant integer folds to an int Literal. Negating Integer.MIN_VALUE wraps
				// back to Integer.MIN_VALUE under Java int arithmetic.
				int value = -((Number) operand.evaluate(context)).intValue();
				result = new Literal(location, MathUtil.box(value), INTEGER);
			}
			else {
				result = new NegateInt(location, operand);
			}
		}
		else if (operand.isNumericType()) {
			// A constant numeric operand folds to a double Literal of type NUMBER; for example,
			// -(2.5) becomes -2.5.
			if (operand.isConstant(context)) {
				double value = -((Number) operand.evaluate(context)).doubleValue();
				result = new Literal(location, value, NUMBER);
			}
			else {
				result = new NegateDouble(location, operand);
			}
		}
		else if (!context.isLenient()) {
			throw token.incompatibleOperands(operand, NUMBER);
		}
		else {
			result = new NullNumericOperation(location, operand);
		}
		return result;
	}

	/**
	 * Integer pairs fold to int Literals or int nodes that hold the constant, and other numeric
	 * pairs to their double counterparts. When both sides are constant, the sum is computed here
	 * and no operand node remains.
	 */
	static Expression createAddition(Token token, Expression leftOperand, 
									Expression rightOperand) throws FlexQueryException {
		ComponentUtil location = new ComponentUtil(leftOperand.span.start, rightOperand.span.end);
		QueryEngine context = token.context();
		Expression result;
		if (leftOperand.isIntegerType() && rightOperand.isIntegerType()) {
			if (leftOperand.isConstant(context)) {
				int semiEvaluated = ((Number) leftOperand.evaluate(context)).intValue();
				if (rightOperand.isConstant(context)) {
					// int addition wraps on overflow, so Integer.MAX_VALUE + 1 folds to
					// Integer.MIN_VALUE.
					int value = semiEvaluated + ((Number) rightOperand.evaluate(context)).intValue();
					result = new Literal(location, MathUtil.box(value), INTEGER);
				}
				else {
					// Only the left side is constant, so the node keeps the right operand and adds
					// the stored value to it; 3 + x becomes IntAddConst(location, x, 3).
					result = new IntAddConst(location, rightOperand, semiEvaluated);
				}
			}
			else if (rightOperand.isConstant(context)) {
				int semiEvaluated = ((Number) rightOperand.evaluate(context)).intValue();
				result = new IntAddConstRight(location, leftOperand, semiEvaluated);
			}
			else {
				result = new IntAdd(location, leftOperand, rightOperand);
			}
		}
		else if (leftOperand.isNumericType() && rightOperand.isNumericType()) {
			if (leftOperand.isConstant(context)) {
				double semiEvaluated = ((Number) leftOperand.evaluate(context)).doubleValue();
				if (rightOperand.isConstant(context)) {
					double value = semiEvaluated + ((Number) rightOperand.evaluate(context)).doubleValue();
					result = new Literal(location, value, NUMBER);
				}
				else {
					result = new DoubleAddConst(location, rightOperand, semiEvaluated);
				}
			}
			else if (rightOperand.isConstant(context)) {
				double semiEvaluated = ((Number) rightOperand.evaluate(context)).doubleValue();
				result = new DoubleAddConstRight(location, leftOperand, semiEvaluated);
			}
			else {
				result = new DoubleAdd(location, leftOperand, rightOperand);
			}
		}
		else if (!context.isLenient()) {
			// The right operand is reported only when the left one is numeric; if both are
			// non-numeric, the left one is reported.
			Expression operand;
			if (leftOperand.isNumericType()) {
				operand = rightOperand;
			}
			else {
				operand = leftOperand;
			}
			throw token.incompatibleOperands(operand, NUMBER);
		}
		else {
			result = new NullNumericOperation(location, leftOperand, rightOperand);
		}
		return result;
	}

	/**
	 * Follows createAddition, but subtraction is not commutative, so separate node classes keep
	 * the operand order. 10 - x becomes IntSubtractFromConst(location, x, 10), while x - 10
	 * becomes IntSubtractConst(location, x, 10).
	 */
	static Expression createSubtraction(Token token, Expression leftOperand, 
									Expression rightOperand) throws FlexQueryException {
		ComponentUtil location = new ComponentUtil(leftOperand.span.start, rightOperand.span.end);
		QueryState context = token.context();
		Expression result;
		if (leftOperand.isIntegerType() && rightOperand.isIntegerType()) {
			if (leftOperand.isConstant(context)) {
				int semiEvaluated = ((Number) leftOperand.evaluate(context)).intValue();
				if (rightOperand.isConstant(context)) {
					// Folded int subtraction wraps like addition: Integer.MIN_VALUE - 1 gives
					// Integer.MAX_VALUE.
					int value = semiEvaluated - ((Number) rightOperand.evaluate(context)).intValue();
					result = new Literal(location, MathUtil.box(value), INTEGER);
				}
				else {
					result = new IntSubtractFromConst(location, rightOperand, semiEvaluated);
				}
			}
			else if (rightOperand.isConstant(context)) {
				int semiEvaluated = ((Number) rightOperand.evaluate(context)).intValue();
				result = new IntSubtractConst(location, leftOperand, semiEvaluated);
			}
			else {
				result = new IntSubtractExpr(location, leftOperand, rightOperand);
			}
		}
		else if (leftOperand.isNumericType() && rightOperand.isNumericType()) {
			if (leftOperand.isConstant(context)) {
				double semiEvaluated = ((Number) leftOperand.evaluate(context)).doubleValue();
				if (rightOperand.isConstant(context)) {
					double value = semiEvaluated - ((Number) rightOperand.evaluate(context)).doubleValue();
					result = new Literal(location, value, NUMBER);
				}
				else {
					result = new ConstMinusDoubleExpr(location, rightOperand, semiEvaluated);
				}
			}
			else if (rightOperand.isConstant(context)) {
				double semiEvaluated = ((Number) rightOperand.evaluate(context)).doubleValue();
				result = new DoubleMinusConstExpr(location, leftOperand, semiEvaluated);
			}
			else {
				result = new DoubleSubtractExpr(location, leftOperand, rightOperand);
			}
		}
		else if (!context.isLenient()) {
			Expression operand;
			if (leftOperand.isNumericType()) {
				operand = rightOperand;
			}
			else {
				operand = leftOperand;
			}
			throw token.incompatibleOperands(operand, NUMBER);
		}
		else {
			result = new NullNumericOperation(location, leftOperand, rightOperand);
		}
		return result;
	}

	/**
	 * No constant folding happens here and no location is passed. The lenient fallback gets its
	 * span from the two-operand constructor, from the left operand's start to the right operand's
	 * end, and leniency is read from token.lexer rather than token.context().
	 */
	static Expression createMultiplication(Token token, Expression leftOperand, 
									Expression rightOperand) throws FlexQueryException {
		Expression result;
		if (leftOperand.isIntegerType() && rightOperand.isIntegerType()) {
			result = new IntMultiplyExpr(leftOperand, rightOperand);
		}
		else if (leftOperand.isNumericType()&& rightOperand.isNumericType()) {
			result = new DoubleMultiplyExpr(leftOperand, rightOperand);
		}
		else if (!token.lexer.isLenient()) {
			Expression operand;
			if (leftOperand.isNumericType()) {
				operand = rightOperand;
			}
			else {
				operand = leftOperand;
			}
			throw token.incompatibleOperands(operand, NUMBER);
		}
		else {
			result = new NullNumericOperation(leftOperand, rightOperand);
		}
		return result;
	}

	// division operator always produces a number
	static Expression createDivision(Token token, Expression leftOperand, 
									Expression rightOperand) throws FlexQueryException {
		// Typed as NumericOperation, so both the divide node and the lenient fallback must extend
		// it. Two integer operands also get the double divide node, located at the operator token.
		NumericOperation result;
		if (leftOperand.isNumericType() && rightOperand.isNumericType()) {
			ComponentUtil location = token.position;
			result = new DoubleDivideExpr(leftOperand, rightOperand, location);
		}
		else if (!token.lexer.isLenient()) {
			Expression operand;
			if (leftOperand.isNumericType()) {
				operand = rightOperand;
			}
			else {
				operand = leftOperand;
			}
			throw token.incompatibleOperands(operand, NUMBER);
		}
		else {
			result = new NullNumericOperation(leftOperand, rightOperand);
		}
		return result;
	}

	static Expression createModulo(Token token, Expression leftOperand, 
									Expression rightOperand) throws FlexQueryException {
		Expression result;
		// Two integers get the int modulo node, any other numeric pair the double one; both are
		// located at the operator token.
		if (leftOperand.isIntegerType() && rightOperand.isIntegerType()) {
				ComponentUtil location = token.position;
				result = new IntModuloExpr(leftOperand, rightOperand, location);
		}
		else if (leftOperand.isNumericType() && rightOperand.isNumericType()) {
				ComponentUtil location = token.position;
				result = new DoubleModuloExpr(leftOperand, rightOperand, location);
		}
		else if (!token.lexer.isLenient()) {
			Expression operand;
			if (leftOperand.isNumericType()) {
				operand = rightOperand;
			}
			else {
				operand = leftOperand;
			}
			throw token.incompatibleOperands(operand, NUMBER);
		}
		else {
			result = new NullNumericOperation(leftOperand, rightOperand);
		}
		return result;
	}

	/**
	 * No type check or error path exists here: operands of any type are concatenated.
	 */
	static Expression createConcatenation(Token token, Expression leftOperand, 
									Expression rightOperand) {
		ComponentUtil location = new ComponentUtil(leftOperand.span.start, rightOperand.span.end);
		QueryEngine context = token.context();
		// Folding happens only outside lenient mode. In lenient mode both sides always stay
		// expressions.
		if (!context.isLenient()) {
			if (leftOperand.isConstant(context)) {
				String semiEvaluated = TypeUtil.toText(leftOperand.evaluate(context));
				if (rightOperand.isConstant(context)) {
					// Both sides are constant, so the two texts are joined now into a STRING
					// Literal, whose constructor interns the result.
					StringBuffer buffer = new StringBuffer();
					buffer.append(semiEvaluated);
					buffer.append(TypeUtil.toText(rightOperand.evaluate(context)));
					return new Literal(location, buffer.toString(), STRING);
				}
				else {
					// The node receives the constant text together with its length: "ab" followed
					// by x becomes StringPrefixConcatExpr(location, x, 2, "ab").
					int length = semiEvaluated.length();
					return new StringPrefixConcatExpr(location, rightOperand, 
																			length, semiEvaluated);
				}
			}
			else if (rightOperand.isConstant(context)) {
				// With only the right side constant, the text and its length become a suffix node
				// that keeps the left operand.
				String semiEvaluated = TypeUtil.toText(rightOperand.evaluate(context));
				int length = semiEvaluated.length();
				return new StringSuffixConcatExpr(location, leftOperand, 
																		length, semiEvaluated);
			}
		}
		// Also reached outside lenient mode when neither side is constant.
		return new StringConcatExpr(location, leftOperand, rightOperand);
	}
}
