/*
 * Query property handler that reads the attribute of the GeneratorIterator passed as the query
 * subject.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

//==============================================================================

final class AttributeHandler extends PropertyHandler {

    //==========================================================================

    @Override
    public final Object compute(QueryState query, Object self) {

        // The subject is cast without a check, so any object that is not a GeneratorIterator
        // throws ClassCastException.
        return ((GeneratorIterator)self).getAttr();
    }

    //==========================================================================

}
