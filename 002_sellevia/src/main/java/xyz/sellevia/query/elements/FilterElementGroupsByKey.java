/*
 * Registers and implements filterElementGroupsByKey, which evaluates its arguments and hands the
 * current GeneratorContext's groupEnumeration a source Enumeration, a filter key query, a group
 * key query and an optional fourth query.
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

/**
 * FlexQuery function filterElementGroupsByKey.
 */
public final class FilterElementGroupsByKey
	extends			BaseQuery
{

  public FilterElementGroupsByKey()
  { super(ENUMERATION);
  }

  public static void register(FunctionRegistry fr)
  { ArgDef groupArg = new ArgDef("groupKeyQuery", FLEX_QUERY);
    fr.declareFunctionSets (
      "filterElementGroupsByKey"
    , new ArgDef[][]
      {	{ QueryKeys.sourceElementsKey
        , QueryKeys.filterKeyQueryKey
        , groupArg
        }
      ,	{ QueryKeys.sourceElementsKey
        , QueryKeys.filterKeyQueryKey
        , groupArg
        , QueryKeys.prefCondQueryKey
        }
      }
    , FunctionGroups.GENERATOR
    , new FilterElementGroupsByKey ()
    );
  }

  /**
   * The arguments are evaluated left to right inside the call. With the three-argument set, the
   * fourth parameter receives null and args[3] is never read.
   */
  @Override
  public final Object evaluate(QueryState qs)
	throws SelleViaException
  { return ((GeneratorContext)qs.currentContext())
           .groupEnumeration
           ( (Enumeration) args[0].evaluate(qs)
           , (FlexQuery) args[1].evaluate(qs)
           , (FlexQuery) args[2].evaluate(qs)
           , (argCount > 3) ? (FlexQuery) args[3].evaluate(qs) : null
           );
  }
}
