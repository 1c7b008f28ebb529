/*
 * Reports, as Boolean.TRUE or Boolean.FALSE, whether the target AbstractGenerator's output status
 * equals GOMOutputInfo.STATUS_GENERATING.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMOutputInfo;

final class GeneratingStatusHandler extends PropertyHandler
{
	@Override
	public final Object compute(QueryState s, Object target) 
	{
		// Any target that is not an AbstractGenerator makes this cast throw ClassCastException.
		if (((AbstractGenerator) target).getOutputStatus()
			== GOMOutputInfo.STATUS_GENERATING)
		{
			return Boolean.TRUE;
		}
		else return Boolean.FALSE;
	}		
}
