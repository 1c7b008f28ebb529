package xyz.sellevia.file;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.PathUrlUtil;

/**
 * Local file test.
 * <p>
 * Defined functions:
 * </p>
 * <table class="dl">
 * <tr>
 *   <td><code>isLocalFile(specName)</code></td>
 *   <td>b</td>
 *   <td>Returns {@code true} if the given specification denotes
 *     a local file.</td>
 * </tr>
 * </table>
 */
final public class IsLocalFile extends BooleanFunction
{
  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    // The parameter name and type come from the shared FunctionParams.specParam definition, not
    // from this class.
    reg.declareFunction("isLocalFile", new ArgDef[] {
      FunctionParams.specParam
    }, null, new IsLocalFile());
  }

  /**
   * Construct a new {@code IsLocalFile} object.
   */
  public IsLocalFile()
  {
  }

  @Override
  public final Object evaluate (QueryState qs) throws SelleViaException {
    // The argument is declared through specParam and its value is cast to String.
    String spec = (String)args[0].evaluate(qs);
    // The result is exactly the answer of isLocalFileUrl, returned as one of the shared Boolean
    // constants.
    if(PathUrlUtil.isLocalFileUrl(spec))
      return Boolean.TRUE;

    return Boolean.FALSE;
  }
}
