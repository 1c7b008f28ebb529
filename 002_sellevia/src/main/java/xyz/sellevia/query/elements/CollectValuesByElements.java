/*
 * Registers and implements the collectValuesByElements function, which evaluates an elements
 * argument to an Enumeration and passes it, with an optional value query, to the current
 * GeneratorContext's collectValues. The result is returned as an object array.
 */
package xyz.sellevia.query.elements;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.MathUtil;

/**
 * FlexQuery function collectValuesByElements: collects values over an
 * enumeration of elements, optionally using a value query.
 */
public final class CollectValuesByElements
	extends			BaseQuery
{

  public CollectValuesByElements()
  { super(OBJECT_ARRAY);
  }

  /**
   * Two argument sets are declared under one name: elements alone, or elements plus a FLEX_QUERY
   * valueQuery. In evaluate, argCount tells them apart.
   */
  public static void register(FunctionRegistry fr)
  { fr.declareFunctionSets (
	  "collectValuesByElements"
    , new ArgDef[][]
	    {	{ QueryKeys.elementsExprKey }
	    ,	{ QueryKeys.elementsExprKey
		                 , new ArgDef("valueQuery", FLEX_QUERY)
		                 }
    	}
    , FunctionGroups.GENERATOR
	  , new CollectValuesByElements ()
    );
  }

  @Override
  public final Object evaluate(QueryState qs)
	throws SelleViaException
  { Enumeration elements;
    // A null enumeration returns the shared empty array without touching the context or the second
    // argument.
    if ((elements = (Enumeration) args[0].evaluate(qs)) == null)
      return MathUtil.EMPTY_ARRAY;

    // With the one-argument set, collectValues receives null as the query.
    FlexQuery	query = (argCount > 1)
                      ? (FlexQuery) args[1].evaluate(qs) : null;

    return ((GeneratorContext)qs.currentContext())
           .collectValues(elements, query);
  }
}
