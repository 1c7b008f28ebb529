/*
 * Registers the query function contains under three argument layouts and evaluates it to a Boolean
 * telling whether the first string holds any search value as a substring. register binds one
 * shared instance to the name. evaluate then dispatches on the runtime type of the second
 * argument: a String, an Object array, or, for any other non-null value, a Vector. Array and
 * Vector elements are matched by their toString form.
 */
package xyz.sellevia.functions.string;

import java.util.Vector;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

public final class Contains extends BooleanFunction
{
//..............................................................................

public Contains()
{
}

public static void register(FunctionRegistry registry)
{
  registry.declareFunctionSets("contains", new ArgDef[][] {
    { // test string and search string
      FunctionParams.sParam, FunctionParams.searchParam
    },
    { // test string and [] of search strings
      FunctionParams.sParam, FunctionParams.stringsParam
    },
    { // test string and list of search strings
      FunctionParams.sParam, FunctionParams.stringsValuesParam
    }
  },
  null, new Contains());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  String st = (String)args[0].evaluate(qs);
  Object test = args[1].evaluate(qs);
  if (test instanceof String)
  {
    // A single search string gives true when it appears anywhere in the test string, so an empty
    // search string matches every test string.
    if (st.indexOf((String)test) >= 0)
      return Boolean.TRUE;
    else
      return Boolean.FALSE;
  }
  else if (test instanceof Object[])
  {
    Object[] tests = (Object[])test;
    for (Object o : tests)
    {
      // Null elements are skipped and the first hit ends the scan, so {"x", "b"} tested against
      // "abc" returns true at "b".
      if ((o != null) && (st.indexOf(o.toString()) >= 0))
        return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }
  else if (test != null)
  {
    // Reached for any non-null value that is neither a String nor an array, and the value is cast
    // to Vector. A null search value falls through to false instead.
    Vector l = (Vector)test;
    int sz = l.size();
    for (int i = 0; i < sz; ++i)
    {
      Object o;
      if ((o = l.get(i)) != null)
      {
        if (st.indexOf(o.toString()) >= 0)
          return Boolean.TRUE;
      }
    }
    return Boolean.FALSE;
  }
  else
    return Boolean.FALSE;
}

} // class Contains
