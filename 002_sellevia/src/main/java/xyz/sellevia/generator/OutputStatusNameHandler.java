/*
 * Turns the generator's output status code into a name by using it as an index into
 * AbstractGenerator.STATUS_NAMES; a code outside that array's range throws
 * ArrayIndexOutOfBoundsException.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class OutputStatusNameHandler extends PropertyHandler
{
	@Override
	public final Object compute(QueryState s, Object target) 
	{
		return AbstractGenerator.STATUS_NAMES[
			((AbstractGenerator) target).getOutputStatus()];
	}		
}
