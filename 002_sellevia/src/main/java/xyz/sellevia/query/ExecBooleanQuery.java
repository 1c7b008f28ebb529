package xyz.sellevia.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Boolean query expression evaluator.
 *
 * @see Switch
 * @see BooleanQuery
 * @see ParseBooleanQuery
 */
final public class ExecBooleanQuery extends BooleanFunction
{
  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    reg.declareFunction("execBooleanQuery", new ArgDef[] {
      FunctionParams.queryParam
    }, null, new ExecBooleanQuery());
  }

  /**
   * Construct a new {@code ExecBooleanQuery} object.
   */
  public ExecBooleanQuery()
  {
  }

  @Override
  public final Object evaluate (QueryState qs) throws SelleViaException {
    // The argument is evaluated once to obtain a FlexQuery, typically from BooleanQuery or
    // parseBooleanQuery. That query is then run against the same state.
    FlexQuery query = (FlexQuery)args[0].evaluate(qs);
    return qs.evaluate(query);
  }
}
