package xyz.sellevia.hypertarget.query;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategory;
import xyz.sellevia.generator.KeyEntry;

/**
 * Returns an instance of KeyEntry.noKey singleton object.
 *
 * Signature: NoKey()
 */
public final class NoKeyQuery extends BaseQuery
{
    public static void register(FunctionRegistry fregistry)
    {
        fregistry.declareFunction
        (
            "NoKey",
            (ArgDef[])null,
            FunctionCategory.GENERATOR,
            new NoKeyQuery()
        );
    }
    
    @Override
    public final boolean isConstant(QueryState qs)
    {
        // Always true, so the finders' resolve methods, which evaluate an argument early only when
        // it is constant, can capture NoKey at resolve time.
        return true;
    }
    
    @Override
    public final Object evaluate(QueryState qs)
    {
        // The finders test this value with ==, so it must always be the same singleton.
        return KeyEntry.noKey;
    }
}
