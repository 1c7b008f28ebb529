package xyz.sellevia.query.keys.base;

import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;

/**
 * Base class for queries that pass their actions to a template traversal.
 */
public abstract class AbstractKeyQuery extends BaseQuery
{
  /**
   * A single action.
   */
  protected Element2 action = null;

  /**
   * Several actions; used instead of <code>action</code> when set.
   */
  protected Element2[] actions = null;

  /**
   * The query passed to the actions.
   */
  protected FlexQuery query;

  public AbstractKeyQuery(Class type)
  {
    super(type);
  }

  /**
   * Passes the query to the actions when the traversal is of kind 1.
   */
  @Override
  public final void prepare(TemplateTraversal traversal)
  {
    // Only a traversal of kind 1 receives the query; any other kind leaves the actions untouched.
    if (traversal.kind == 1)
    {
      // When both fields are set, the array wins and the single action is never called.
      if (actions != null)
      {
        for (Element2 action : actions)
           action.emitQuery(traversal, query);
      }
      else if (action != null)
      {
        action.emitQuery(traversal, query);
      }
    }
  }
}
