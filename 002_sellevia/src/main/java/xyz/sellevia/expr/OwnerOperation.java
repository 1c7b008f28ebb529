/*
 * Computes a value from the query state and an evaluated owner object; PropertyNode's compound
 * assignments use it.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;

@FunctionalInterface
interface OwnerOperation {

    public abstract Object execute(QueryState st, Object owner)
            throws FlexQueryException;
}
