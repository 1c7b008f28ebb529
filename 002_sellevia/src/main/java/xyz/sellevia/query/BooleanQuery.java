package xyz.sellevia.query;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Query constructor.
 */
final public class BooleanQuery extends BaseQuery
{
  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    reg.declareFunction("BooleanQuery", new ArgDef[] {
      new ArgDef("b", BOOLEAN, 8)
    }, null, new BooleanQuery());
  }

  /**
   * Construct a new {@code BooleanQuery} object.
   */
  public BooleanQuery()
  {
    // Declaring BOOLEAN_QUERY lets this node be passed where a boolean query value is
    // expected.
    super(BOOLEAN_QUERY);
  }

  @Override
  public final boolean isConstant(QueryState qs)
  {
    // It is always constant, so it can be resolved and evaluated at any point.
    return true;
  }

  @Override
  public final Object evaluate(QueryState qs)
  {
    // Returns the argument query itself, unevaluated, so execBooleanQuery can run it later.
    return args[0];
  }
}
