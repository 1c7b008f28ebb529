/*
 * A query whose evaluate always fails: it ignores the query state and throws the exception given
 * at construction, the same instance on every call.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;

final class FailingQuery extends BaseFlexQuery {

    private FlexQueryException error;
    
    FailingQuery(TemplateParam owner, FlexQueryException error) {
        this.error = error;
    }
    
    @Override
    public final Object evaluate(QueryState state) throws FlexQueryException {
        throw error;
    }
}
