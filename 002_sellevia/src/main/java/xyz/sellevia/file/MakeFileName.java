/*
 * Registers a string function "makeFileName" that turns its one string argument into a name made
 * of letters, digits and the characters -~(). Each other character becomes a space. The text is
 * then normalized through StringUtil.normalizeText, and remaining spaces become underscores.
 */
package xyz.sellevia.file;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.StringUtil;

/**
 * File name creation.
 */
final public class MakeFileName extends StringFunction
{
  /**
   * Register this function with the given registry.
   */
  public static void register(FunctionRegistry reg)
  {
    reg.declareFunction("makeFileName",
      new ArgDef[] {
      FunctionParams.sParam
    }, null, new MakeFileName());
  }

  /**
   * Construct a new {@code MakeFileName} object.
   */
  public MakeFileName()
  {
  }

  @Override
  public final Object evaluate(QueryState qs) throws SelleViaException {
    String str = (String)args[0].evaluate(qs);

    StringBuffer buf = new StringBuffer();
    char ch;
    // Each character is checked on its own, so "a/b.txt" becomes "a b txt" before normalization.
    for (int i = 0, n = str.length(); i < n; i++) {
      ch = str.charAt(i);
      // replace illegal chars with spaces
      if (Character.isLetter(ch) || Character.isDigit(ch)
          || "-~()".indexOf(ch) >= 0)
        buf.append(ch);
      else
        buf.append(' ');
    }
    str = StringUtil.normalizeText(buf.toString());
    // Underscores replace spaces only after normalization, so a normalized "a b" gives "a_b".
    str = str.replace(' ', '_');
    return str;
  }
}
