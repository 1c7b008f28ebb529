/*
 * Computes the displayName query property that Element2 registers, falling back to the element's
 * plain name.
 */
package xyz.sellevia.dsm;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;

final class DisplayNameHandler extends PropertyHandler
{
    public final Object compute(QueryState state, Object needed)
    {
        final GOMElementType elem = (GOMElementType)needed;
        final String dispName = elem.getDisplayName();

        // An empty display name counts as missing too, so "" yields getName(), which may itself be
        // null.
        if (dispName == null || dispName.length() == 0)
        {
            return elem.getName();
        }

        return dispName;
    }
}
