/*
 * Adds boolean negation to the query language: register declares the function, and evaluate flips
 * its one argument.
 */
package xyz.sellevia.expr.functions.logic;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Declared function:
 * <ul>
 * <li>not(b) : boolean</li>
 * </ul>
 */
public final class NotFunction extends BooleanFunction
{
//..............................................................................

public NotFunction() {}

public static void register(FunctionRegistry registry)
{
  // Binds the name "not" to one BOOLEAN argument, b, which evaluate reads as argument 0.
  registry.declareFunction("not", new ArgDef[] {
    new ArgDef("b", BOOLEAN)
  },
  null, new NotFunction());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Returns the shared Boolean constants, so a true argument gives FALSE and a false one gives
  // TRUE.
  return evaluateBoolArg(qs, 0) ? Boolean.FALSE : Boolean.TRUE;
}

} // class NotFunction
