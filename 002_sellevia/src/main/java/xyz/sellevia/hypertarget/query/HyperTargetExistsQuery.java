package xyz.sellevia.hypertarget.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Implements a query that returns TRUE if a hyper-target with the given keys is registered.
 *
 * Signature: hyperTargetExists(targetKeys [,keyMatching [,requiredKeyCount]])
 */
final class HyperTargetExistsQuery extends HyperTargetQuery
{
    HyperTargetExistsQuery(Class valueType)
    {
        super(valueType);
    }
    
    @Override
    public final Object evaluate(QueryState qs)
        throws SelleViaException
    {
        // TRUE only when the inherited lookup returns a node; a null key or no usable keys gives
        // FALSE.
        return (super.evaluate(qs) != null) ? Boolean.TRUE : Boolean.FALSE;
    }
}
