package xyz.sellevia.file;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.util.PathUrlUtil;

/**
 * Relative path construction.
 * <p>
 * Defined functions:
 * </p>
 * <table class="dl">
 * <tr>
 *   <td><code>makeRelativePath(pathname, contextDir[, asURL])</code></td>
 *   <td>s</td>
 *   <td>Returns a path (filename) relative to <code>contextDir</code>
 *     that points to <code>pathname</code>.  The result will be encoded as
 *     a {@code file:} URL when the <code>asURL</code> parameter is given
 *     and evaluates to {@code true}.</td>
 * </tr>
 * </table>
 */
final public class MakeRelativePath extends StringFunction
{
  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    ArgDef pathnamePrm = new ArgDef("pathname", ValueTypes.STRING);
    ArgDef contextdirPrm = new ArgDef("contextDir", ValueTypes.STRING);

    // There are two signatures, and argCount tells them apart: two arguments, or three when asURL
    // is passed.
    reg.declareFunctionSets("makeRelativePath", new ArgDef[][] {
      { pathnamePrm, contextdirPrm },
      {
        pathnamePrm, contextdirPrm,
        new ArgDef("asURL", ValueTypes.BOOLEAN)
      }
    }, null, new MakeRelativePath());
  }

  /**
   * Construct a new {@code MakeRelativePath} object.
   */
  public MakeRelativePath()
  {
  }

  @Override
  public final Object evaluate (QueryState qs) throws SelleViaException {
    String pathName = (String)args[0].evaluate(qs);
    // A pathname that is already a URL is returned unchanged. In that case contextDir is never
    // evaluated and asURL is ignored.
    if(!PathUrlUtil.isUrl(pathName)) {
      // normalize both paths
      String base = (String)args[1].evaluate(qs);
      // Both strings get the same separator normalizing before relativizeStrings compares them.
      // Normalizing only one of them would let separator style alone change the result.
      base = PathUrlUtil.normalizeSeparators(base);
      pathName = PathUrlUtil.normalizeSeparators(pathName);

      // get relative path
      pathName = PathUrlUtil.relativizeStrings(base, pathName);

      // asURL is evaluated only in the three-argument form; the two-argument form never converts.
      if (argCount > 2 && evaluateBoolArg(qs, 2))
        pathName = PathUrlUtil.toFileUrl(pathName);
    }
    return pathName;
  }
}
