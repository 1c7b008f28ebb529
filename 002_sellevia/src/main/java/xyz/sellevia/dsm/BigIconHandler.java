/*
 * Computes the bigIconName query property that Element2 registers, returning the queried element's
 * big icon name unchanged.
 */
package xyz.sellevia.dsm;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;

final class BigIconHandler extends PropertyHandler
{
    public final Object compute(QueryState state, Object needed)
    {
        // A queried object that is not a GOMElementType fails here with ClassCastException.
        final GOMElementType elem = (GOMElementType)needed;
        return elem.getBigIconName();
    }
}
