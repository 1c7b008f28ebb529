/*
 * Turns the target AbstractGenerator's isEstimationPhase() result into Boolean.TRUE or
 * Boolean.FALSE; any other target type throws ClassCastException.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class EstimationPhaseHandler extends PropertyHandler
{
	@Override
	public final Object compute(QueryState s, Object target) 
	{
		if (((AbstractGenerator) target).isEstimationPhase()) 
			return Boolean.TRUE;
		else return Boolean.FALSE;
	}		
}
