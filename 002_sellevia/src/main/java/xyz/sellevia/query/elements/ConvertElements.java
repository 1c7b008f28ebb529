/*
 * Registers and implements convertElements, which evaluates a source Enumeration and an elements
 * query and returns the current GeneratorContext's flatMapEnumeration over them.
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
 * FlexQuery function convertElements: converts an enumeration of elements
 * using an elements query.
 */
public final class ConvertElements
	extends			BaseQuery
{

  public ConvertElements()
  { super(ENUMERATION);
  }

  /**
   * Only one fixed argument list is declared, so evaluate can read args[0] and args[1] without
   * checking argCount.
   */
  public static void register(FunctionRegistry fr)
  { fr.declareFunction (
	  "convertElements"
    , new ArgDef[]
	    {	QueryKeys.sourceElementsKey
		  , QueryKeys.elementsQueryKey
    	}
    , FunctionGroups.GENERATOR
	  , new ConvertElements ()
    );
  }

  @Override
  public final Object evaluate(QueryState qs)
	throws SelleViaException
  { Enumeration elements = (Enumeration) args[0].evaluate(qs);
    FlexQuery	exprFQ = (FlexQuery) args[1].evaluate(qs);

    // The current context must be a GeneratorContext, or the cast throws ClassCastException. The
    // evaluated elements are passed on as they are, including null.
    return ((GeneratorContext)qs.currentContext())
           .flatMapEnumeration(elements, exprFQ);
  }
}
