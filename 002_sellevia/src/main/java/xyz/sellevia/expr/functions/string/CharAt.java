package xyz.sellevia.expr.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.StringUtil;

/**
 * Declared function:
 * <ul>
 * <li>charAt(str, index) : string</li>
 * </ul>
 */
public final class CharAt extends StringFunction
{
//..............................................................................

public CharAt() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("charAt", new ArgDef[] {
    FunctionParams.strParam, FunctionParams.indexParam
  },
  null, new CharAt());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  String st = evaluateStringArg(qs, 0);
  int index = evaluateIntArg(qs, 1);
  // The character is returned as a one-character string; an index out of range gives "".
  if (index < 0 || index >= st.length())
    return StringUtil.EMPTY;
  return String.valueOf(st.charAt(index));
}

} // class CharAt
