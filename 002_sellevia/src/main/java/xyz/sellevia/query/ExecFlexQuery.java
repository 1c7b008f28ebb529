package xyz.sellevia.query;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.SelleViaException;

/**
 * Query expression evaluator.
 *
 * @see Switch
 * @see SwitchCaseFunction
 * @see FlexQuery
 */
final public class ExecFlexQuery extends BaseQuery
{
  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    // ExecSubquery declares the same name "execFlexQuery" with an expression-string parameter.
    // This declaration takes a query-typed argument.
    reg.declareFunction("execFlexQuery", new ArgDef[] {
      new ArgDef("query", FLEX_QUERY)
    }, null, new ExecFlexQuery());
  }

  /**
   * Construct a new {@code ExecFlexQuery} object.
   */
  public ExecFlexQuery()
  {
  }

  @Override
  public final Object evaluate (QueryState qs) throws SelleViaException {
    FlexQuery query = (FlexQuery)args[0].evaluate(qs);
    // A null query gives null instead of being passed to qs.evaluate.
    if(query != null)
      return qs.evaluate(query);
    else
      return null;
  }
}
