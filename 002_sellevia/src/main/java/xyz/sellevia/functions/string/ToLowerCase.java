/*
 * Evaluates toLowerCase by converting its single string argument to lower case.
 */
package xyz.sellevia.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>toLowerCase(str) : string</li>
 * </ul>
 */
public final class ToLowerCase extends StringFunction
{
//..............................................................................

public ToLowerCase() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("toLowerCase", new ArgDef[] {
    FunctionParams.strParam
  },
  null, new ToLowerCase());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  String st;
  // String.toLowerCase without a Locale uses the default locale of the JVM, so the result for
  // characters such as 'I' can differ under a Turkish locale.
  return (st = (String)args[0].evaluate(qs)).toLowerCase();
}

} // class ToLowerCase
