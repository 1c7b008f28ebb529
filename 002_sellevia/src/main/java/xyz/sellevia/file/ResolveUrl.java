/*
 * Registers "resolveURL", which resolves a spec string against a context string and returns the
 * result as text. The context is first converted to a URL with PathUrlUtil.toUrl. That URL and the
 * spec then go to PathUrlUtil.resolveUrl, with false as its third argument.
 */
package xyz.sellevia.file;

import java.net.URL;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.PathUrlUtil;

/**
 * URL resolver.
 *
 * @see PathUrlUtil
 */
final public class ResolveUrl extends StringFunction
{
  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    reg.declareFunction("resolveURL", new ArgDef[] {
      FunctionParams.specParam,
      new ArgDef("context", ValueTypes.STRING)
    }, null, new ResolveUrl());
  }

  /**
   * Construct a new {@code ResolveUrl} object.
   */
  public ResolveUrl()
  {
  }

  @Override
  public final Object evaluate (QueryState qs) throws SelleViaException {
    String spec = (String)args[0].evaluate(qs);
    String context = (String)args[1].evaluate(qs);
    URL ctx = PathUrlUtil.toUrl(context);
    URL resolved;
    // When resolveUrl yields null, the spec is returned exactly as given, so the result is never
    // null from this branch.
    if((resolved = PathUrlUtil.resolveUrl(ctx, spec, false)) != null)
      return resolved.toString();
    else
      return spec;
  }
}
