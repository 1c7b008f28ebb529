/*
 * Declares reverse(str) and evaluates it to the string with its characters in opposite order.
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
 * <li>reverse(str) : string</li>
 * </ul>
 */
public final class Reverse extends StringFunction
{
//..............................................................................

public Reverse() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("reverse", new ArgDef[] {
    FunctionParams.strParam
  },
  null, new Reverse());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // StringBuffer.reverse keeps surrogate pairs together, so "ab" gives "ba" and a character
  // outside the basic plane stays intact, while the empty string gives the empty string.
  return new StringBuffer((String)args[0].evaluate(qs)).reverse().toString();
}

} // class Reverse
