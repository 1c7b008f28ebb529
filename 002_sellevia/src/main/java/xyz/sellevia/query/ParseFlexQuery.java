/*
 * Registers "parseFlexQuery", which parses an expression string at evaluation time and returns the
 * query unevaluated. The node is typed FLEX_QUERY so that the result can feed query arguments.
 * Parse errors get the same subquery note as in the subquery evaluator. A null parse result is
 * returned as it is.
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
 * Query expression parser.
 *
 * @see Switch
 */
final public class ParseFlexQuery extends BaseQuery
{
  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    reg.declareFunction("parseFlexQuery", new ArgDef[] {
      FunctionParams.exprParam
    }, null, new ParseFlexQuery());
  }

  /**
   * Construct a new {@code ParseFlexQuery} object.
   */
  public ParseFlexQuery()
  {
    super(FLEX_QUERY);
  }

  @Override
  public final Object evaluate (QueryState qs) throws SelleViaException {
    String expr = (String)args[0].evaluate(qs);
    FlexQuery query;
    try {
      query = qs.createQuery(expr);
    }
    catch(FlexQueryException ex) {
      throw new FlexQueryException(ex, "at Subquery Expression");
    }
    // This may be null; ExecFlexQuery, for one, returns null when given a null query.
    return query;
  }
}
