/*
 * Declares equalsIgnoreCase(s1, s2) and evaluates it to a Boolean that tells whether the two
 * strings match when letter case is disregarded.
 */
package xyz.sellevia.expr.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Declared function:
 * <ul>
 * <li>equalsIgnoreCase(s1, s2) : boolean</li>
 * </ul>
 */
public final class EqualsIgnoreCase extends BooleanFunction
{
//..............................................................................

public EqualsIgnoreCase() {}

public static void register(FunctionRegistry registry)
{
  // Both arguments are declared as STRING in a single list, so only the two-argument form exists.
  registry.declareFunction("equalsIgnoreCase", new ArgDef[] {
    new ArgDef("s1", STRING), new ArgDef("s2", STRING)
  },
  null, new EqualsIgnoreCase());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  String s1 = evaluateStringArg(qs, 0);
  String s2 = evaluateStringArg(qs, 1);
  // Two nulls are equal; a null and a string are not.
  if (s1 == null)
    return (s2 == null) ? Boolean.TRUE : Boolean.FALSE;
  // Characters are compared pair by pair after case folding, so "Abc" and "aBC" give TRUE, while a
  // null s2 gives FALSE.
  return s1.equalsIgnoreCase(s2) ? Boolean.TRUE : Boolean.FALSE;
}

} // class EqualsIgnoreCase
