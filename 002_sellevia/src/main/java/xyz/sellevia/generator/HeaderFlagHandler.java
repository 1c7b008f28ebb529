package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class HeaderFlagHandler extends PropertyHandler
{
	@Override
	public final Object compute(QueryState s, Object target) 
	{
		// Reads the noTimeStamp flag of the generator's output format directly; format must be non-null.
		if (((AbstractGenerator) target).format.noTimeStamp) 
			return Boolean.TRUE;
		else return Boolean.FALSE;
	}		
}
