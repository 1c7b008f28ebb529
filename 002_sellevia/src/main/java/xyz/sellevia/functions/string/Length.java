/*
 * Evaluates len and length, two names bound to one shared instance, as the character count of
 * their single string argument.
 */
package xyz.sellevia.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

/**
 * Declared function:
 * <ul>
 * <li>len(str), length(str) : integer</li>
 * </ul>
 */
public final class Length extends IntegerFunction
{
//..............................................................................

public Length() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunctions
    (new String[] {"len", "length"}, new ArgDef[] {FunctionParams.strParam},
      null, null, new Length());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // The argument is cast straight to String and measured in UTF-16 code units, so a supplementary
  // character counts as two.
  return MathUtil.toInteger(((String)args[0].evaluate(qs)).length());
}

} // class Length
