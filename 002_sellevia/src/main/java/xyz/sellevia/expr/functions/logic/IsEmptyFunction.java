/*
 * Declares isEmpty(obj), a boolean test that evaluates its one argument and checks it against a
 * fixed order of cases: null, object array, Collection, Map, and finally the text from toString.
 * register binds the name to the shared obj parameter definition.
 */
package xyz.sellevia.expr.functions.logic;

import java.util.Collection;
import java.util.Map;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>isEmpty(obj) : boolean</li>
 * </ul>
 */
public final class IsEmptyFunction extends BooleanFunction
{
//..............................................................................

public IsEmptyFunction() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("isEmpty", new ArgDef[] {
    FunctionParams.objParam
  },
  null, new IsEmptyFunction());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // The argument is evaluated once, and each check below reuses that result.
  Object obj = args[0].evaluate(qs);
  // Null, a value whose text is "", and an array, collection or map without elements are empty.
  if (obj == null)
    return Boolean.TRUE;
  // Only arrays of references match Object[]. A primitive array such as int[] falls through to the
  // toString check, which always gives non-empty text for it.
  if (obj instanceof Object[])
    return (((Object[])obj).length == 0) ? Boolean.TRUE : Boolean.FALSE;
  if (obj instanceof Collection)
    return ((Collection)obj).isEmpty() ? Boolean.TRUE : Boolean.FALSE;
  if (obj instanceof Map)
    return ((Map)obj).isEmpty() ? Boolean.TRUE : Boolean.FALSE;
  // Any other value, numbers and booleans included, is empty only when toString returns a
  // zero-length string. A string made of spaces is not empty.
  return (obj.toString().length() == 0) ? Boolean.TRUE : Boolean.FALSE;
}

} // class IsEmptyFunction
