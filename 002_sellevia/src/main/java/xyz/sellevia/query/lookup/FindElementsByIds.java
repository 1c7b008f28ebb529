/*
 * Registers and implements findElementsByIds, which turns an Object[] of ids into an Enumeration
 * of elements through the current GeneratorContext's findElementsByIds, with optional element
 * types and an optional filter query. resolve fixes elementTypes once: an empty type array for the
 * one-argument set, or the schema's selection for a constant type argument. evaluate uses that
 * value or selects the types from the document data.
 */
package xyz.sellevia.query.lookup;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.query.keys.base.AbstractKeyQuery;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.MathUtil;

  /**
    FlexQuery function findElementsByIds.<br>
    It expects an Object[] of element identifiers, an optional element type
    specification and an optional filter query.
 */
public final class FindElementsByIds
	extends			AbstractKeyQuery
{

  public FindElementsByIds()
  { super(ENUMERATION);
  }

  /**
   * The three sets nest: ids; ids and a type spec; ids, a type spec and a filter. Only argCount 3
   * makes evaluate read the filter.
   */
  public static void register(FunctionRegistry fr)
  { fr.declareFunctionSets (
	  "findElementsByIds"
	, new ArgDef[][]
	    {   { QueryKeys.elementIdsKey
            }

	    ,	{ QueryKeys.elementIdsKey
        	, QueryKeys.elementTypeSpecKey
            }

	    ,	{ QueryKeys.elementIdsKey
        	, QueryKeys.elementTypeSpecKey
        	, QueryKeys.filterQueryArg
            }
	    }
	,	FunctionGroups.GENERATOR
	,	new FindElementsByIds()
	);
  }

  @Override
  public final FlexQuery resolve(QueryState qs, GOMElementType sourceElementType)
      throws FlexQueryException
  {
    // evaluate depends on this. If elementTypes were null, it would evaluate args[1], which the
    // one-argument set does not have.
    if (argCount == 1)         // no element type
    {
      elementTypes = Element2.EMPTY_ELEMENTS;
      return this;
    }
    FlexQuery t = args[1];
    // A non-constant type argument, or a null scratch schema, leaves elementTypes null, so
    // evaluate selects the types from the document data each time.
    if (t.isConstant(qs))
      try
      { DsmSchema dd = (DsmSchema)qs.getScratch();
        if (dd != null)
        { elementTypes = dd.selectElementTypes((String)t.evaluate(qs));
          query = t;
        }
      }
      catch(SelleViaException e)
      { throw new FlexQueryException(e, t);
      }
    return this;
  }

  @Override
  public final Object evaluate(QueryState qs)
    throws SelleViaException
  { Object [] elementIds   = (Object[]) args[0].evaluate(qs);
    // A null or empty id array returns the shared empty enumeration before the context is read or
    // any other argument is evaluated.
    if (elementIds == null
       || elementIds.length == 0
       )
      return MathUtil.EMPTY_ENUMERATION;

    GeneratorContext gen = (GeneratorContext)qs.currentContext();
    // For example, with three arguments and a constant type spec resolved earlier, only args[0]
    // and args[2] are evaluated here.
    return gen.findElementsByIds(
        elementIds
    , (elementTypes != null) ? elementTypes :
        gen.getDocumentData().selectElementTypes((String)args[1].evaluate(qs))
    , (argCount == 3) ? (FlexQuery) args[2].evaluate(qs) : null
    );
  }
}
