/*
 * Declares toUpperCase(str) and evaluates it to the string with every letter converted to upper
 * case.
 */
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
 * <li>toUpperCase(str) : string</li>
 * </ul>
 */
public final class ToUpperCase extends StringFunction
{
//..............................................................................

public ToUpperCase() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("toUpperCase", new ArgDef[] {
    FunctionParams.strParam
  },
  null, new ToUpperCase());
}

/**
 * The result can be longer than the input, because String.toUpperCase maps some characters to
 * several; for example, the German sharp s becomes "SS".
 */
@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Uses the JVM default locale, like toLowerCase.
  return ((String)args[0].evaluate(qs)).toUpperCase();
}

} // class ToUpperCase
