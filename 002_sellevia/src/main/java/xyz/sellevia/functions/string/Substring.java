/*
 * Evaluates substring as the part of a string from a start index to an optional end index, and
 * returns the empty string when the indices are out of range.
 */
package xyz.sellevia.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.StringUtil;

public final class Substring extends StringFunction
{
//..............................................................................

public Substring() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunctionSets("substring", new ArgDef[][] {
    { // without 'endIndex' argument
      FunctionParams.strParam, FunctionParams.fromIndexParam
    },
    { // with 'endIndex' argument
      FunctionParams.strParam, FunctionParams.fromIndexParam, FunctionParams.toIndexParam
    }
  },
  null, new Substring());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  String st = evaluateStringArg(qs, 0);
  int beginIndex = evaluateIntArg(qs, 1);
  // -1 marks an absent end index. A negative explicit end index is treated the same way, so the
  // result then runs to the end of the string.
  int endIndex = (argCount == 3) ? evaluateIntArg(qs, 2) : -1;
  try
  {
    return (endIndex >= 0) ? st.substring(beginIndex, endIndex) : st.substring(beginIndex);
  }
  catch(Exception e)
  {
    // Any exception from substring maps to the empty string, for example substring("abc", 2, 1) or
    // a start past the end.
    return StringUtil.EMPTY_STRING;
  }
}

} // class Substring
