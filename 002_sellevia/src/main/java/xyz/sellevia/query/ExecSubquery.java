/*
 * Registers one implementation under both names execFlexQuery and execSubquery. It parses an
 * expression string at evaluation time and evaluates the resulting query in the same QueryState. A
 * parse error is rethrown with a note pointing at the subquery. A null parse result is treated as
 * an error.
 */
package xyz.sellevia.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Subquery expression evaluator.
 *
 * @see Switch
 * @see FlexQuery
 */
final public class ExecSubquery extends BaseQuery
{
  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    reg.declareFunctions(new String[] { "execFlexQuery", "execSubquery" },
      new ArgDef[] { FunctionParams.exprParam }, new int[] { 2, 3 }, null,
    new ExecSubquery());
  }

  /**
   * Construct a new {@code ExecSubquery} object.
   */
  public ExecSubquery()
  {
  }

  @Override
  public final Object evaluate(QueryState qs) throws SelleViaException {
    String expr = (String)args[0].evaluate(qs);
    FlexQuery query;
    try {
      query = qs.createQuery(expr);
    }
    catch(FlexQueryException ex) {
      // The new exception is built from the caught one and adds "at Subquery Expression", so the
      // failure is placed in the subquery.
      throw new FlexQueryException(ex, "at Subquery Expression");
    }
    // A null query from createQuery is reported here instead of being handed to qs.evaluate.
    if(query == null)
      throw new FlexQueryException("Empty subquery expression!");
    return qs.evaluate(query);
  }

}
