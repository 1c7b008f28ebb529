/*
 * Query property handler that returns the value of the GeneratorIterator passed as the query
 * subject.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GeneratorException;

//==============================================================================

final class ItemValueHandler extends PropertyHandler {

    //==========================================================================

    @Override
    public final Object compute(QueryState query, Object self)
                        throws DSMException, GeneratorException {

        // getValue can throw DSMException or GeneratorException, and both propagate unchanged to
        // the query evaluation. A subject that is not a GeneratorIterator throws
        // ClassCastException.
        return ((GeneratorIterator)self).getValue();
    }

    //==========================================================================

}
