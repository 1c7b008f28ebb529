/*
 * Computes a value from the query state; AssignNode's compound assignments use it.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;

@FunctionalInterface
interface ValueOperation {

    public abstract Object execute(QueryState st);
}
