/*
 * Registers and implements findElementByFilter, which evaluates an element collection and a filter
 * query and asks the current GeneratorContext for the first match. An Object[] goes to
 * firstMatchArray; anything else goes to firstMatch as a Vector.
 */
package xyz.sellevia.query.elements;

import java.util.Vector;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.ElementFlexQuery;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * FlexQuery function findElementByFilter: finds an element in an array
 * or a vector of elements by a filter query.
 */
public final class FindElementByFilter
	extends 		ElementFlexQuery
{
  /**
   * Each of the two sets takes the collection, under elementsKey or elementsValue, followed by the
   * filter query.
   */
  public static void register(FunctionRegistry fr)
  { fr.declareFunctionSets (
	  "findElementByFilter"
	, new ArgDef[][]
    	  { { QueryKeys.elementsKey
	            , QueryKeys.filterQueryArg
	            }
        , { QueryKeys.elementsValue
	            , QueryKeys.filterQueryArg
	            }
	      }
	, FunctionGroups.GENERATOR
    , new FindElementByFilter ()
    );
  }

  @Override
  public final Object evaluate(QueryState qs)
	throws SelleViaException
  { GeneratorContext gen  = (GeneratorContext)qs.currentContext();

    Object    elements;
    // A null collection returns null immediately, before the filter argument is evaluated.
    if ((elements = args[0].evaluate(qs)) == null)
    	return null;

    FlexQuery filterFQ = (FlexQuery)args[1].evaluate(qs);

    // Any non-null value that is not an Object[] is cast to Vector, so another collection type
    // throws ClassCastException. Both calls pass null as the second argument.
    return (elements instanceof Object[])
        ? gen.firstMatchArray((Object[])elements, null, filterFQ)
        : gen.firstMatch((Vector)elements, null, filterFQ)
        ;
  }
}
