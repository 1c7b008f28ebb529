/*
 * Registers "parseBooleanQuery", which parses an expression string into a query of BOOLEAN type.
 * It returns the parsed query itself, not its value. The node is declared BOOLEAN_QUERY, so its
 * result fits where a boolean query is expected.
 */
package xyz.sellevia.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Boolean query expression parser.
 *
 * @see Switch
 * @see ExecBooleanQuery
 */
final public class ParseBooleanQuery extends BaseQuery
{
  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    reg.declareFunction("parseBooleanQuery", new ArgDef[] {
      FunctionParams.exprParam
    }, null, new ParseBooleanQuery());
  }

  /**
   * Construct a new {@code ParseBooleanQuery} object.
   */
  public ParseBooleanQuery()
  {
    super(BOOLEAN_QUERY);
  }

  @Override
  public final Object evaluate (QueryState qs) throws SelleViaException {
    String expr = (String)args[0].evaluate(qs);
    try {
      // Passing BOOLEAN asks createQuery for a boolean-typed query, and the result is returned
      // unevaluated.
      return qs.createQuery(expr, BOOLEAN);
    }
    catch(FlexQueryException ex) {
      throw new FlexQueryException(ex, "at Subquery Expression");
    }
  }
}
