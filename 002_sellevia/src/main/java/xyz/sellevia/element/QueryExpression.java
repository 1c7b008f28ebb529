/*
 * A template query owned by a QueryAttribute that resolves itself into a FlexQuery on the first
 * compile call and returns that result on later calls.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateQuery;

public final class QueryExpression extends TemplateQuery
{
	private boolean		compiled = false;
	private FlexQuery	query = null;

	//-----------------------------------------------------------------------------------------


	QueryExpression(QueryAttribute parent, String pattern, Class resultClass)
	{
		super(parent, pattern, resultClass);
	}

	//-----------------------------------------------------------------------------------------


	public final FlexQuery compile(QueryState state)
		throws TemplateException
	{
		if (!compiled)
		{
			// The flag is set before resolving, so resolution runs at most once. After a
			// FlexQueryException, rethrown as a TemplateException naming this expression, later
			// calls return the query field without trying again.
			compiled = true;
			try
			{
				this.query = resolveQuery(state, null);
			}
			catch (FlexQueryException exc)
			{
				throw new TemplateException(exc, this);
			}
		}
		return this.query;
	}

	//-----------------------------------------------------------------------------------------


	@Override public final int getMinIndex()
	{
		// Reports the owning attribute's index as this expression's position.
		return ((QueryAttribute)parent).index;
	}
}
