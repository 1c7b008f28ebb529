/*
 * Computes the local query property that Element2 registers, turning the element's isLocal flag
 * into a Boolean.
 */
package xyz.sellevia.dsm;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;

final class LocalHandler extends PropertyHandler
{
    public final Object compute(QueryState state, Object needed)
    {
        final GOMElementType result = (GOMElementType)needed;
        // The shared Boolean constants are returned, so no new object is created.
        if (result.isLocal())
        {
            return Boolean.TRUE;
        }
        else
        {
            return Boolean.FALSE;
        }
    }
}
