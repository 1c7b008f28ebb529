/*
 * Computes the name query property that Element2 registers, returning the queried element's
 * immediate name, possibly null.
 */
package xyz.sellevia.dsm;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;

final class NameHandler extends PropertyHandler
{
    public final Object compute(QueryState state, Object needed)
    {
        final GOMElementType elem = (GOMElementType)needed;
        return elem.getName();
    }
}
