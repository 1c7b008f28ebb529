/*
 * Registers and implements findElementById, which looks up an element by id in the current
 * document binding, optionally restricted to element types. resolve caches the type list in
 * elementTypes when the type argument is constant and a DsmSchema is the query state's scratch
 * object. Otherwise evaluate selects the types from the binding's settings on each call.
 */
package xyz.sellevia.query.lookup;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.DsmBinding;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.query.keys.base.AbstractKeyQuery;
import xyz.sellevia.dsm.DsmSchema;

/**
  FlexQuery function findElementById.<br>
  Sets of arguments:
  <ol>
  <li> elementId
  <li> elementId, elementType
  </ol>
  Compiled parts: the element types resolved from the elementType argument.
 */
public final class FindElementById
	extends			AbstractKeyQuery
{

  public FindElementById()
  { super(GOMElement.CLASS);
  }

  public static void register(FunctionRegistry fr)
  { fr.declareFunctionSets (
	  "findElementById"
	, new ArgDef[][]
        {   { QueryKeys.elementIdKey }

        ,   { QueryKeys.elementIdKey
                    , QueryKeys.elementTypeSpecKey
                    }
	    }
	,	FunctionGroups.GENERATOR
	,	new FindElementById()
	);
  }

  @Override
  public final FlexQuery resolve(QueryState qs, GOMElementType sourceElementType)
      throws FlexQueryException
  {
    // With only an id there is nothing to resolve, and evaluate takes the wrap path.
    if (argCount == 1) // no element type
      return this;

    FlexQuery t  = args[1];
    // If a constant type argument cannot be resolved here because scratch is null, elementTypes
    // stays unset, and evaluate resolves the types on each call.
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
  { DsmBinding rc = ((GeneratorContext)qs.currentContext())
                        .getDocument();

    Object 	     eid     = args[0].evaluate(qs);
    return    (argCount == 1) ? rc.wrap(eid)
      : rc.selectNode (eid, elementTypes != null ? elementTypes
      : rc.getSettings().selectElementTypes ( (String) args[1].evaluate(qs)));
  }
}
