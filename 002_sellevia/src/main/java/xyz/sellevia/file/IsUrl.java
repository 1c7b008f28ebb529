package xyz.sellevia.file;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.PathUrlUtil;

/**
 * Tests if a string is a URL.
 */
final public class IsUrl extends BooleanFunction
{
  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    // The name is registered as "isURL", with URL in capitals.
    reg.declareFunction("isURL", new ArgDef[] {
      FunctionParams.specParam
    }, null, new IsUrl());
  }

  /**
   * Construct a new {@code IsUrl} object.
   */
  public IsUrl()
  {
  }

  /**
   * Evaluates to {@code true} if the string argument is a URL.
   */
  @Override
  public final Object evaluate (QueryState qs) throws SelleViaException {
    // The value of the shared specParam argument is cast to String.
    String spec = (String)args[0].evaluate(qs);
    // The answer comes only from PathUrlUtil.isUrl; nothing is opened or fetched here.
    if(PathUrlUtil.isUrl(spec))
      return Boolean.TRUE;

    return Boolean.FALSE;
  }
}
