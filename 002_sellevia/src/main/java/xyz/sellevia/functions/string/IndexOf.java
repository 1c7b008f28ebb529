/*
 * Registers indexOf with an optional start position and evaluates it as the position of the first
 * match of the search string in the test string, boxed through MathUtil.toInteger.
 */
package xyz.sellevia.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

public final class IndexOf extends IntegerFunction
{
//..............................................................................

public IndexOf() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunctionSets("indexOf", new ArgDef[][] {
    { // without 'fromIndex' argument
      FunctionParams.sParam, FunctionParams.searchParam
    },
    { // with 'fromIndex' argument
      FunctionParams.sParam, FunctionParams.searchParam, FunctionParams.fromIndexParam
    }
  },
  null, new IndexOf());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  String st = evaluateStringArg(qs, 0);
  String sub = evaluateStringArg(qs, 1);
  int index;
  // argCount picks the layout that matched at registration. With three arguments the search starts
  // at the given index, as String.indexOf does, so indexOf("abcabc", "c", 3) gives 5. No match
  // gives -1.
  return MathUtil.toInteger(index = (argCount == 3) ? st.indexOf(sub, evaluateIntArg(qs, 2)) : st.indexOf(sub));
}

} // class IndexOf
