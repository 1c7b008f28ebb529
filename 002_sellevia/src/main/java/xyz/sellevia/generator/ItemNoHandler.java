/*
 * Query property handler that returns the item number of the GeneratorIterator passed as the query
 * subject, as an object.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.MathUtil;

//==============================================================================

final class ItemNoHandler extends PropertyHandler {

    //==========================================================================

    @Override
    public final Object compute(QueryState query, Object self) {

        // The int from getItemNo is wrapped by MathUtil.wrapInt, because compute must return an
        // Object.
        return MathUtil.wrapInt(((GeneratorIterator)self).getItemNo());
    }

    //==========================================================================

}
