package xyz.sellevia.query;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Query constructor.
 */
final public class StringQuery extends BaseQuery
{
  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    reg.declareFunction("StringQuery", new ArgDef[] {
      new ArgDef("str", STRING, 8)
    }, null, new StringQuery());
  }

  /**
   * Construct a new {@code StringQuery} object.
   */
  public StringQuery()
  {
    // STRING_QUERY lets the wrapped query be passed where a string query is expected.
    super(STRING_QUERY);
  }

  @Override
  public final boolean isConstant(QueryState qs)
  {
    // It is always constant, so the wrapper can be resolved at any time.
    return true;
  }

  @Override
  public final Object evaluate(QueryState qs)
  {
    // Returns the argument itself, unevaluated.
    return args[0];
  }
}
