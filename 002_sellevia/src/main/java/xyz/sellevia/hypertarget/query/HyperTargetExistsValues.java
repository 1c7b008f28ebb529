package xyz.sellevia.hypertarget.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Implements a query which determines if a hyper-target with the given keys is registered.
 *
 * Signature: hyperTargetExists(keys [,keyMatching-or-strict])
 */
final class HyperTargetExistsValues extends HyperTargetValuesQuery
{
    HyperTargetExistsValues(Class valueType)
    {
        super(valueType);
    }
    
    @Override
    public final Object evaluate(QueryState qs)
        throws SelleViaException
    {
        // TRUE only when the inherited lookup returns a node, otherwise FALSE.
        return (super.evaluate(qs) != null) ? Boolean.TRUE : Boolean.FALSE;
    }
}
