/*
 * Computes the printName query property that Element2 registers, falling back to the element's
 * plain name.
 */
package xyz.sellevia.dsm;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;

final class PrintNameHandler extends PropertyHandler
{
    public final Object compute(QueryState state, Object needed)
    {
        final GOMElementType elem = (GOMElementType)needed;
        final String printName = elem.getPrintName();

        // An empty print name counts as missing, so "" yields getName(), which may itself be null.
        if (printName == null || printName.length() == 0)
        {
            return elem.getName();
        }

        return printName;
    }
}
