package xyz.sellevia.expr.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>capitalize(str) : string</li>
 * </ul>
 */
public final class Capitalize extends StringFunction
{
//..............................................................................

public Capitalize() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("capitalize", new ArgDef[] {
    FunctionParams.strParam
  },
  null, new Capitalize());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  String st = (String)args[0].evaluate(qs);
  // Only the first character is changed; the empty string is returned as it is.
  if (st.length() == 0)
    return st;
  return Character.toUpperCase(st.charAt(0)) + st.substring(1);
}

} // class Capitalize
