/*
 * Query property handler that returns the group size of the GeneratorIterator passed as the query
 * subject, as an object.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.MathUtil;

//==============================================================================

final class GroupSizeHandler extends PropertyHandler {

    //==========================================================================

    @Override
    public final Object compute(QueryState query, Object self) {

        // The int from getGroupSize is wrapped by MathUtil.wrapInt, because compute must return an
        // Object.
        return MathUtil.wrapInt(((GeneratorIterator)self).getGroupSize());
    }

    //==========================================================================

}
