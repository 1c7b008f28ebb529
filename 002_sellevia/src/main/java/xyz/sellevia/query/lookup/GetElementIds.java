/*
 * Registers and implements getElementIds, which drains an Enumeration and returns, as an Object[],
 * the getId() value of every GOMElement in it, in enumeration order.
 */
package xyz.sellevia.query.lookup;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * FlexQuery function getElementIds: returns the ids of the GOM elements
 * of an enumeration as an array.
 */
public final class GetElementIds
	extends			BaseQuery
{ 

  public GetElementIds()
  { super(OBJECT_ARRAY);
  }

  public static void register(FunctionRegistry fr)
  { fr.declareFunction("getElementIds",
                new ArgDef[] { QueryKeys.elementEnumKey },
                FunctionGroups.GENERATOR,
                new GetElementIds()
                );
  }

  @Override
  public final Object evaluate(QueryState qs)
	throws SelleViaException
  { Enumeration elements = (Enumeration) args[0].evaluate(qs);
    List ids = new ArrayList();
    // A null enumeration yields an empty array rather than null.
    if (elements != null)
      while (elements.hasMoreElements())
      { Object e;
        // Entries that are not GOMElement, including null entries, are skipped. For example, an
        // enumeration of A, a string and B gives two ids.
        if ((e = elements.nextElement()) instanceof GOMElement)
          ids.add(((GOMElement)e).getId());
      }
    return ids.toArray();
  }
}
