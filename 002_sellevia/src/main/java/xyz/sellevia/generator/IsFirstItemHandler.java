/*
 * Query property handler that tells whether the GeneratorIterator passed as the query subject is
 * at its first item.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

//==============================================================================

final class IsFirstItemHandler extends PropertyHandler {

    //==========================================================================

    @Override
    public final Object compute(QueryState query, Object self) {

        // The boolean is mapped to the shared Boolean.TRUE and Boolean.FALSE constants, so no new
        // object is allocated.
        return ((GeneratorIterator)self).isFirstItem() ?
                    Boolean.TRUE :
                    Boolean.FALSE;
    }

    //==========================================================================

}
