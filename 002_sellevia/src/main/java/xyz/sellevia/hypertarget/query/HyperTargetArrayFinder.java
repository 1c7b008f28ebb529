/*
 * Implements findHyperTarget with one to three arguments. The evaluated key array is split into
 * scalar values and arrays of alternatives, and the generator engine is asked for a matching
 * hyper-target node. resolve caches the keyMatching index when that argument is constant, and
 * evaluate otherwise computes it on each call. A null key aborts the search. A NoKey entry or an
 * empty alternatives array is skipped, and inside the required range each skip lowers the number
 * of keys that must match.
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
import xyz.sellevia.generator.HyperTargetNode;
import xyz.sellevia.generator.KeyEntry;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.element.Constants;
import xyz.sellevia.expr.TypeUtil;

/**
 * Implements a query that matches generated hyper-targets with hyper-target keys.
 */
public final class HyperTargetArrayFinder extends BaseQuery
{
    /**
     * Cached index of the keyMatching value, set by resolve when that argument is constant at resolve
     * time; -1 means it is evaluated on every call.
     */
    private int matchMode = -1;

    public HyperTargetArrayFinder()
    {
        super(GOMHyperTarget.CLASS);
    }
    
    public static void register(FunctionRegistry fregistry)
    {
        fregistry.declareFunctionSets
        (
            "findHyperTarget",
            new ArgDef[][] {
                new ArgDef[] { QueryKeys.targetKeysArg },
                new ArgDef[] { QueryKeys.targetKeysArg, QueryKeys.keyMatchingKey },
                new ArgDef[] { QueryKeys.targetKeysArg, QueryKeys.keyMatchingKey, QueryKeys.requiredKeyCountKey }
            },
            FunctionCategory.GENERATOR,
            new HyperTargetArrayFinder()
        );
    }
    
    @Override
    public final FlexQuery resolve(QueryState qs, GOMElementType elemType)
        throws FlexQueryException
    {
        FlexQuery arg;
        
        // Only a constant second argument is looked up early. indexOfValue maps the name to its
        // position in Constants.relationNames, and a failure is rethrown as a FlexQueryException
        // tied to that argument.
        if (this.argCount > 1 && (arg = this.args[1]).isConstant(qs))
        {
            try {
                this.matchMode = TypeUtil.indexOfValue("keyMatching",(String)arg.evaluate(qs), Constants.relationNames);
            }
            catch (SelleViaException x) { throw new FlexQueryException(x, arg); }
        }
        return this;
    }
    
    @Override
    public final Object evaluate(QueryState qs)
        throws SelleViaException
    {
        Object[]                keys;
        
        if ((keys = (Object[])this.args[0].evaluate(qs)) == null)    // eval keys
        {
            return null;
        }
        
        int arrayLen = keys.length, matchMode = 0,
               reqCount = 0, valueCount = 0, minSize = 0;
        Object[]           alternatives, values = new Object[arrayLen];
        Object[][]         arrays = null;
        
        if (this.argCount > 1)
        {
            if (this.matchMode >= 0)
            {
                matchMode = this.matchMode;
            }
            else {
                matchMode = TypeUtil.indexOfValue("keyMatching",(String)this.args[1].evaluate(qs), Constants.relationNames);
            }
            // requiredKeyCount is read only when the mode is index 2 of Constants.relationNames. A
            // value of zero or less is raised to 1, and without the optional arguments both mode
            // and count stay 0.
            if (this.argCount > 2 && matchMode == 2 &&
                (reqCount = evaluateIntArg(qs, 2)) <= 0)
            {
                reqCount = 1;
            }
        }
        // Zero (not given) or too large means every key is required: with 4 keys and a
        // requiredKeyCount of 9, reqCount becomes 4. reqLimit keeps this bound, so later
        // decrements apply only to keys inside the original range.
        if (reqCount == 0 || reqCount > arrayLen)
        {
            reqCount = arrayLen;
        }
        int reqLimit = reqCount;
        
        for (int ix = 0, size; ix < arrayLen; ++ix)
        {
            if (keys[ix] == null)    // any null key invalidates the whole target set...
            {
                return null;
            }
            // Example: keys [a, NoKey, b] with reqCount 3. The NoKey at index 1 lowers reqCount to
            // 2, and a and b fill values[0] and values[1]. If the count reaches zero, the scan
            // stops and the later keys are ignored.
            if (keys[ix] == KeyEntry.noKey)    // this key does not participate in matching
            {
                if (ix < reqLimit && --reqCount <= 0)
                {
                    break;    // no required keys left...
                }
                continue;
            }
            
            if (!(keys[ix] instanceof Object[]))
            {
                values[valueCount++] = keys[ix];    // simple (scalar) value...
            }
            else if ((size = (alternatives = ((Object[])keys[ix])).length) > 0)
            {
                if (minSize < size)
                {
                    minSize = size;
                }
                if (arrays == null)
                {
                    arrays = new Object[values.length][];
                }
                arrays[valueCount++] = alternatives;
            }
            else {
                if (ix < reqLimit && --reqCount <= 0)
                {
                    break;    // no required keys left...
                }
            }
        }
        HyperTargetNode  targetNode = null;
        GeneratorContext generatorCtx;
        
        // If at least one alternatives array was seen, findRuleVariant is used, otherwise
        // findRule. With no usable key, null is returned without an engine lookup.
        if (valueCount > 0)
        {
            if (arrays != null)
            {
                targetNode = (generatorCtx = (GeneratorContext)qs.currentContext()).getEngine()
                        .findRuleVariant(generatorCtx, values,valueCount, arrays,minSize, matchMode, reqCount);
            }
            else {
                targetNode = (generatorCtx = (GeneratorContext)qs.currentContext()).getEngine()
                        .findRule(generatorCtx, values,valueCount, matchMode, reqCount);
            }
        }
        return targetNode;
    }
}
