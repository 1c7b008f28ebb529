/*
 * Supplies the "name" query property of a hypertarget node by returning its name field unchanged,
 * which may be null.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class HyperTargetNameHandler extends PropertyHandler {

        @Override
        public final Object compute(QueryState s, Object o) {
            return ((HyperTargetNode)o).name;
        }

}
