package xyz.sellevia.query.keys.base;

import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;

/**
 * Base class for queries that resolve their element types ahead of time and emit their query
 * for those types into a template traversal.
 */
public abstract class AbstractKeyQuery extends BaseQuery
{
  /**
   * A single element type, resolved ahead of time.
   */
  protected Element2 elementType = null;

  /**
   * Several element types; used instead of <code>elementType</code> when set.
   */
  protected Element2[] elementTypes = null;

  /**
   * The query emitted for the element types.
   */
  protected FlexQuery query;

  public AbstractKeyQuery(Class type)
  {
    super(type);
  }

  /**
   * Emits the query for the element types when the traversal is of kind 1.
   */
  @Override
  public final void prepare(TemplateTraversal traversal)
  {
    // Only a traversal of kind 1 receives the query; any other kind emits nothing.
    if (traversal.kind == 1)
    {
      // When both fields are set, the array wins and the single type is never used.
      if (elementTypes != null)
      {
        for (Element2 elementType : elementTypes)
           elementType.emitQuery(traversal, query);
      }
      else if (elementType != null)
      {
        elementType.emitQuery(traversal, query);
      }
    }
  }
}
