/*
 * Builds and evaluates the conditional operator. The constructor checks the condition, works out
 * one static result type from the two branch types, and stores the three operands. Evaluation runs
 * the condition and then only the chosen branch. When one branch has the null type and the other
 * is a string, the null branch is replaced by Literal.EMPTY, so the result stays typed as a
 * string.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;

final class ConditionalQuery extends Expression
{
  private Class     resultType;

  ConditionalQuery(Token op, Expression cond, Expression exprTrue, Expression exprFalse)
  throws FlexQueryException
  {
    super(cond.span.start, exprFalse.span.end);

    //  If operand is not Boolean type, an exception is raised (if not in lenient mode).
    if (!cond.isBooleanType() && !op.lexer.isLenient())
      throw op.incompatibleOperands(cond, ValueTypes.BOOLEAN);

    Class exprTrueType = exprTrue.getType();
    Class exprFalseType = exprFalse.getType();
    // OBJECT stays the result when neither branch type is assignable from the other (for example
    // String and Integer), or when the null branch is paired with a basic type.
    resultType = ValueTypes.OBJECT;
    if (exprFalseType == TypeHolder.nullType)
    {
      if (exprTrueType == ValueTypes.STRING)
      {
        exprFalse = Literal.EMPTY;
        resultType = ValueTypes.STRING;
      }
      else
      {
        if (!TypeUtil.isBasicType(exprTrueType))
          resultType = exprTrueType;
      }
    }
    else if (exprTrueType == TypeHolder.nullType)
    {
      if (exprFalseType == ValueTypes.STRING)
      {
        exprTrue = Literal.EMPTY;
        resultType = ValueTypes.STRING;
      }
      else
      {
        if (!TypeUtil.isBasicType(exprFalseType))
          resultType = exprFalseType;
      }
    }
    else
    {
      if (exprTrueType.isAssignableFrom(exprFalseType))
        resultType = exprTrueType;
      else if (exprFalseType.isAssignableFrom(exprTrueType))
        resultType = exprFalseType;
    }
    setTernaryOperands(cond, exprTrue, exprFalse);
  }

  @Override
  public final Class getType()
  {
    return resultType;
  }

  @Override
  public final Object evaluate(QueryState cntx)
  {
    // Operand 1 is the true branch and operand 2 the false one, in the order passed to
    // setTernaryOperands. The branch that is not chosen is never evaluated.
    Expression term = operands[((Boolean)firstOperand.evaluate(cntx)).booleanValue() ? 1 : 2];
    return term.evaluate(cntx);
  }
}
