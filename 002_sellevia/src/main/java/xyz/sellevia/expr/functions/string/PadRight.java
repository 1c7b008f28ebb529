package xyz.sellevia.expr.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.StringUtil;

/**
 * Declared functions:
 * <ul>
 * <li>padRight(str, length) : string</li>
 * <li>padRight(str, length, pad) : string</li>
 * </ul>
 */
public final class PadRight extends StringFunction
{
//..............................................................................

public PadRight() {}

public static void register(FunctionRegistry registry)
{
  ArgDef lengthDef = new ArgDef("length", INTEGER);
  registry.declareFunctionSets("padRight", new ArgDef[][] {
    { // padded with spaces
      FunctionParams.strParam, lengthDef
    },
    { // padded with the first character of 'pad'
      FunctionParams.strParam, lengthDef, new ArgDef("pad", STRING)
    }
  },
  null, new PadRight());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  String st = evaluateStringArg(qs, 0);
  int length = evaluateIntArg(qs, 1);
  String pad = (argCount == 3) ? evaluateStringArg(qs, 2) : null;
  char c = (pad != null && pad.length() > 0) ? pad.charAt(0) : ' ';
  // A string already as long as length is returned unchanged, never cut.
  if (st.length() >= length)
    return st;
  String fill = StringUtil.repeatChar(c, length - st.length());
  return st + fill;
}

} // class PadRight
