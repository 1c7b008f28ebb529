/*
 * Reports, as Boolean.TRUE or Boolean.FALSE, whether the target AbstractOutputFormat supports
 * pagination; any other target type throws ClassCastException.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class PaginationSupportHandler extends PropertyHandler
{
	@Override
	public final Object compute(QueryState s, Object target) 
	{
		if (((AbstractOutputFormat) target).supportsPagination()) 
			return Boolean.TRUE;
		else return Boolean.FALSE;
	}		
}
