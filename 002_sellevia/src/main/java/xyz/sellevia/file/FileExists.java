package xyz.sellevia.file;

import java.io.File;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.util.PathUrlUtil;

/**
 * Filesystem existence test.
 * <p>
 * Defined functions:
 * </p>
 * <table class="dl">
 * <tr><td><code>fileExists(path)</code></td><td>b</td><td>Returns
 * {@code true} if the given path denotes an existing file.</td></tr>
 * </table>
 */
final public class FileExists extends BooleanFunction
{
  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    // The registered name is the one used in query expressions; it does not have to match the
    // class name.
    reg.declareFunction("fileExists", new ArgDef[] {
      new ArgDef("path", ValueTypes.STRING)
    }, null, new FileExists());
  }

  /**
   * Construct a new {@code FileExists} object.
   */
  public FileExists()
  {
  }

  @Override
  public final Object evaluate (QueryState qs) throws SelleViaException {
    // The argument is declared ValueTypes.STRING, so its value is cast to String.
    String path = (String)args[0].evaluate(qs);
    File file;
    // A null from toFile gives false without calling exists(). File.exists() is also true for a
    // directory, so a directory path yields true.
    if((file = PathUrlUtil.toFile(path)) != null && file.exists())
      return Boolean.TRUE;
    else
      return Boolean.FALSE;
  }
}
