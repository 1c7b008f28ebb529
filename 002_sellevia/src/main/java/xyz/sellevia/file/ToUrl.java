package xyz.sellevia.file;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.PathUrlUtil;

/**
 * URL encoding.
 */
final public class ToUrl extends StringFunction
{
  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    reg.declareFunction("toURL", new ArgDef[] {
      FunctionParams.specParam
    }, null, new ToUrl());
  }

  /**
   * Construct a new {@code ToUrl} object.
   */
  public ToUrl()
  {
  }

  /**
   * Encode a string as a URL, if it is not already a URL.
   */
  @Override
  public final Object evaluate (QueryState qs) throws SelleViaException {
    String spec = (String)args[0].evaluate(qs);
    // Trimming happens first, so an already-URL result is also returned trimmed.
    spec = spec.trim();
    // An empty or all-blank spec returns "" and skips toFileUrl. Only non-URL text is turned into
    // a file URL.
    if(spec.length() > 0 && !PathUrlUtil.isUrl(spec))
      spec = PathUrlUtil.toFileUrl(spec);
    return spec;
  }
}
