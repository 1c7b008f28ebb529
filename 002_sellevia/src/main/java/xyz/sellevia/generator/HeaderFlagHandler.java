package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class HeaderFlagHandler extends PropertyHandler
{
	@Override
	public final Object compute(QueryState s, Object target) 
	{
		// Reads the headerFlag field of the generator's output directly; output must be non-null.
		if (((AbstractGenerator) target).output.headerFlag) 
			return Boolean.TRUE;
		else return Boolean.FALSE;
	}		
}
