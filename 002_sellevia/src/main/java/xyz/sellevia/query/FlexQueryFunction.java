package xyz.sellevia.query;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Query constructor.
 */
final public class FlexQueryFunction extends BaseQuery
{
  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    reg.declareFunction("FlexQuery", new ArgDef[] {
      new ArgDef("obj", OBJECT, 8)
    }, null, new FlexQueryFunction());
  }

  /**
   * Construct a new {@code FlexQuery} object.
   */
  public FlexQueryFunction()
  {
    // FLEX_QUERY lets the wrapped object be used wherever a query value is expected.
    super(FLEX_QUERY);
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
    // Returns the argument itself, not its evaluated value.
    return args[0];
  }
}
