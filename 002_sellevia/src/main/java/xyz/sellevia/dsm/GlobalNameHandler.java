/*
 * Computes the globalName query property that Element2 registers, returning the queried element's
 * global name unchanged.
 */
package xyz.sellevia.dsm;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;

final class GlobalNameHandler extends PropertyHandler
{
    public final Object compute(QueryState state, Object needed)
    {
        final GOMElementType elem = (GOMElementType)needed;
        return elem.getGlobalName();
    }
}
