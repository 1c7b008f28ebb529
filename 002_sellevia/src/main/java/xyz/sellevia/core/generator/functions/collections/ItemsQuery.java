package xyz.sellevia.core.generator.functions.collections;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexVar;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMIterator;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Base class of the item functions. Their first argument holds the items: an array, a Vector or
 * other collection, an enumeration, the items of an iterator, or a single value.
 * <p>
 * Functions that test or compute per item take a variable and a query; the variable is set to each
 * item in turn before the query is evaluated.
 */
abstract class ItemsQuery extends BaseQuery
{
  /**
   * The items argument.
   */
  static final ArgDef itemsParam = new ArgDef("items", OBJECT);

  /**
   * A query computing a value of each item.
   */
  static final ArgDef valueQueryParam = new ArgDef("valueQuery", FLEX_QUERY);

  ItemsQuery(Class type)
  {
    super(type);
  }

  /**
   * The items of the first argument as an array; null gives an empty array.
   */
  final Object[] items(QueryState qs) throws SelleViaException
  {
    Object o = args[0].evaluate(qs);
    if (o instanceof GOMIterator)
      return ((GOMIterator)o).getItems();
    return TypeUtil.toArray(o);
  }

  /**
   * Sets the variable (args[1]) to the item and evaluates the query (args[2]).
   */
  final Object evaluateFor(QueryState qs, Object item) throws SelleViaException
  {
    setVar(qs, item);
    return qs.evaluate((FlexQuery)args[2].evaluate(qs));
  }

  /**
   * Sets the variable (args[1]) to the item and tests the accept query (args[2]).
   */
  final boolean accepts(QueryState qs, Object item) throws SelleViaException
  {
    setVar(qs, item);
    return qs.matches((FlexQuery)args[2].evaluate(qs));
  }

  private void setVar(QueryState qs, Object item) throws SelleViaException
  {
    FlexVar var = (FlexVar)args[1].evaluate(qs);
    if (var != null)
      var.set(item);
  }

  /**
   * The argument sets (items) and (items, var, query) with the query of the given kind.
   */
  static ArgDef[][] argSets(ArgDef query, boolean plain)
  {
    ArgDef[] full = new ArgDef[] { itemsParam, FunctionParams.varParam, query };
    return plain ? new ArgDef[][] { { itemsParam }, full } : new ArgDef[][] { full };
  }
}
