package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class PageRefsSupportHandler extends PropertyHandler
{
	@Override
	public final Object compute(QueryState s, Object target) 
	{
		// Reports supportsPageRefs(), not supportsPagination(); target must be an AbstractOutputFormat.
		if (((AbstractOutputFormat) target).supportsPageRefs()) 
			return Boolean.TRUE;
		else return Boolean.FALSE;
	}		
}
