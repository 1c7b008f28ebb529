/*
 * Registers lastIndexOf with an optional start position and evaluates it as the position of the
 * last match of the search string in the test string, boxed through MathUtil.toInteger.
 */
package xyz.sellevia.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

public final class LastIndexOf extends IntegerFunction
{
//..............................................................................

public LastIndexOf() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunctionSets("lastIndexOf", new ArgDef[][] {
    { // without 'fromIndex' argument
      FunctionParams.sParam, FunctionParams.searchParam
    },
    { // with 'fromIndex' argument
      FunctionParams.sParam, FunctionParams.searchParam, FunctionParams.fromIndexParam
    }
  },
  null, new LastIndexOf());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  String st = evaluateStringArg(qs, 0);
  String sub = evaluateStringArg(qs, 1);
  int index;
  // With three arguments String.lastIndexOf searches backward from the given index, so
  // lastIndexOf("abcabc", "c", 4) gives 2. Without it the search starts at the end, giving 5. No
  // match gives -1.
  return MathUtil.toInteger(index = (argCount == 3) ? st.lastIndexOf(sub, evaluateIntArg(qs, 2)) : st.lastIndexOf(sub));
}

} // class LastIndexOf
