/*
 * Returns the target generator's getDocumentName() as is; a target that is not an
 * AbstractGenerator fails the cast.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class DocumentNameHandler extends PropertyHandler
{
	@Override
	public final Object compute(QueryState s, Object target) 
	{
		return ((AbstractGenerator) target).getDocumentName();
	}		
}
