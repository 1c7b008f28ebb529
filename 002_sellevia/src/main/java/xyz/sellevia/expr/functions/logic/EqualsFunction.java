/*
 * Declares equals(o1, o2), a boolean test that evaluates both arguments and compares them in three
 * steps: a null check, a numeric comparison and then Object.equals. register binds the name to the
 * shared o1 and o2 parameter definitions.
 */
package xyz.sellevia.expr.functions.logic;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>equals(o1, o2) : boolean</li>
 * </ul>
 */
public final class EqualsFunction extends BooleanFunction
{
//..............................................................................

public EqualsFunction() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("equals", new ArgDef[] {
    FunctionParams.o1Param, FunctionParams.o2Param
  },
  null, new EqualsFunction());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Both arguments are evaluated every time, before any comparison.
  Object o1 = args[0].evaluate(qs);
  Object o2 = args[1].evaluate(qs);
  // Two nulls are equal. Numbers compare by value, so 1 equals 1.0; everything else by equals().
  if (o1 == null || o2 == null)
    return (o1 == o2) ? Boolean.TRUE : Boolean.FALSE;
  // Because the comparison is done on doubles, NaN never equals itself here, and two different
  // long values above 2^53 can still compare as equal.
  if (o1 instanceof Number && o2 instanceof Number)
    return (((Number)o1).doubleValue() == ((Number)o2).doubleValue()) ? Boolean.TRUE : Boolean.FALSE;
  // Values of mixed types end up here, so the string "1" and the number 1 are equal only if the
  // left object's equals says so.
  return o1.equals(o2) ? Boolean.TRUE : Boolean.FALSE;
}

} // class EqualsFunction
