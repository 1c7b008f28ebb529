/*
 * Implements the single-key findHyperTarget function. The key is wrapped in a one-element array
 * and passed to the engine's findRule with one value, match mode 0 and one required key. A key
 * that is constant at resolve time is wrapped once and reused; otherwise it is evaluated on every
 * call.
 */
package xyz.sellevia.hypertarget.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.generator.GOMHyperTarget;
import xyz.sellevia.core.generator.FunctionCategory;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Implements a query that matches generated hyper-targets with a hyper-target key.
 */
public final class HyperTargetSingleFinder extends BaseQuery
{
    /**
     * Key wrapped once in resolve when the argument is constant at resolve time; null means the
     * argument is evaluated on each call.
     */
    private Object[] values = null;

    public HyperTargetSingleFinder()
    {
        super(GOMHyperTarget.CLASS);
    }
    
    public static void register(FunctionRegistry fregistry)
    {
        fregistry.declareFunction
        (
            "findHyperTarget",
            new ArgDef[] {
                    QueryKeys.targetKeyArg
            },
            FunctionCategory.GENERATOR,
            new HyperTargetSingleFinder()
        );
    }
    
    @Override
    public final FlexQuery resolve(QueryState qs, GOMElementType elemType)
        throws FlexQueryException
    {
        FlexQuery arg;
        
        // A constant that evaluates to null leaves values null, so evaluate evaluates it again on
        // each call and returns null. Evaluation failures are rethrown as a FlexQueryException for
        // that argument.
        if ((arg = this.args[0]).isConstant(qs))
        {
            try {
                Object val;
                if ((val = arg.evaluate(qs)) != null)
                {
                    this.values = new Object[] { val };
                }
                else this.values = null;
            }
            catch (SelleViaException x) { throw new FlexQueryException(x, arg); }
        }
        else this.values = null;

        return this;
    }
    
    @Override
    public final Object evaluate(QueryState qs)
        throws SelleViaException
    {
        Object[]  values;
        
        if (this.values != null)
        {
            values = this.values;
        }
        else {
            Object val;
            
            // A null key returns null without an engine lookup.
            if ((val = this.args[0].evaluate(qs)) == null) return null;
            values = new Object[] { val };
        }
        GeneratorContext generatorCtx = (GeneratorContext)qs.currentContext();

        // The arguments after values are valueCount 1, matchMode 0 and reqCount 1, in the same
        // order the multi-key finders pass them.
        return generatorCtx.getEngine().findRule(generatorCtx, values,1, 0,1);
    }
}
