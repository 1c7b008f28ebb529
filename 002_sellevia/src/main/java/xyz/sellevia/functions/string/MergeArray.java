/*
 * Joins the non-null elements of an array into one string, with an optional separator between
 * them. It is registered under mergeStrings and toString with one shared instance.
 */
package xyz.sellevia.functions.string;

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
 * <li>mergeStrings(strings[], separator?) : string</li>
 * <li>toString(a, separator) : string</li>
 * </ul>
 */
public final class MergeArray extends StringFunction
{
//..............................................................................

public MergeArray() {}

public static void register(FunctionRegistry registry)
{
  MergeArray f = new MergeArray();
  registry.declareFunctionSets("mergeStrings", new ArgDef[][] {
    { // merge strings
      FunctionParams.stringsParam
    },
    { // merge strings using a separator
      FunctionParams.stringsParam,
      FunctionParams.separatorParam
    }
  },
  null, f);
  // toString always takes a separator, while mergeStrings also accepts the array alone.
  registry.declareFunction("toString", new ArgDef[] {
      // merge strings using a separator
      FunctionParams.aParam,
      FunctionParams.separatorParam
    }, 3, null, f);
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  StringBuffer sb = new StringBuffer();
  Object[] a;
  // A null array yields the empty string rather than an error.
  if ((a = (Object[]) evaluateArg(qs, 0)) != null)
  {
    // Without a separator argument the elements are run together with nothing between them.
    String s = (argCount > 1) ? evaluateStringArg(qs, 1) : StringUtil.EMPTY_STRING;
    int c = 0;
    // Nulls are skipped, and the separator goes only between kept elements. So {"a", null, "b"}
    // with "-" gives "a-b", with no doubled or leading separator.
    for (Object o : a)
    {
      if (o != null)
      {
        if (c > 0)
          sb.append(s);
        sb.append(o.toString());
        ++c;
      }
    }
  }
  return sb.toString();
}

} // class MergeArray
