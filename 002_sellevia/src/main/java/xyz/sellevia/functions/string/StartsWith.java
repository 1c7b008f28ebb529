/*
 * Evaluates startsWith as a Boolean telling whether a string begins with a prefix, or with any one
 * of an array of prefixes, optionally checked from an offset. register declares the four
 * combinations of a single prefix or an array of prefixes, each with or without the toffset
 * integer. evaluate dispatches on whether the second argument is a String.
 */
package xyz.sellevia.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

public final class StartsWith extends BooleanFunction
{
//..............................................................................

public StartsWith()
{
}

public static void register(FunctionRegistry registry)
{
  // string and prefix
  ArgDef prefixDef = new ArgDef("prefix", STRING);
  // string and Object[] with multiple prefixes
  ArgDef prefixesDef = new ArgDef("prefixes", OBJECT_ARRAY);
  // offset argument
  ArgDef offsetDef = new ArgDef("toffset", INTEGER);
  // declare all 4 combinations
  ArgDef[][] allArgs = new ArgDef[][] {
    // string and prefix
    {FunctionParams.sParam, prefixDef},
    // string and prefix array
    {FunctionParams.sParam, prefixesDef},
    // string and prefix + offset
    {FunctionParams.sParam, prefixDef, offsetDef},
    // string and prefix array + offset
    {FunctionParams.sParam, prefixesDef, offsetDef}
  };
  registry.declareFunctionSets("startsWith", allArgs, null, new StartsWith());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  String st = (String) args[0].evaluate(qs);
  Object test = args[1].evaluate(qs);
  if (test instanceof String)
  {
    // String.startsWith with an offset returns false instead of throwing when the offset is
    // negative or past the end. So startsWith("abc", "c", 2) is true and an offset of 9 is false.
    if(st.startsWith((String)test, (argCount == 3) ? evaluateIntArg(qs, 2) : 0))
      return Boolean.TRUE;
    else
      return Boolean.FALSE;
  }
  else if(test != null)
  {
    // Any non-null value that is not a String is cast to Object[], matching the prefixes
    // declaration. Null elements are skipped, and the first matching prefix returns true.
    Object[] prefixes = (Object[]) test;
    // The offset is evaluated once before the loop and shared by every prefix.
    int offset = (argCount == 3) ? evaluateIntArg(qs, 2) : 0;
    for(int i = 0; i < prefixes.length; ++i)
    {
      Object prefix;
      if( ((prefix = prefixes[i]) != null) &&
          st.startsWith(prefix.toString(), offset) )
        return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }
  else
    return Boolean.FALSE;
}

} // class StartsWith
