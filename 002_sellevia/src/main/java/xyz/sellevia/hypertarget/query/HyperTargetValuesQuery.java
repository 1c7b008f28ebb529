/*
 * Evaluates the keys [,keyMatching-or-strict] forms of hyperTargetExists and
 * documentByHyperTarget. The runtime class of the first argument decides between a single key and
 * an array of keys. An array is split into scalar values and non-empty alternative arrays. The
 * match mode then comes from a keyMatching name or a strict flag, and the node the engine finds is
 * handed to the subclass that converts it.
 */
package xyz.sellevia.hypertarget.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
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
public class HyperTargetValuesQuery extends BaseQuery
{
    public HyperTargetValuesQuery(Class valueType)
    {
        super(valueType);
    }
    
    public static void register(FunctionRegistry fregistry)
    {
        ArgDef[][]  keyArgs;

        // The four argument sets are a single key, a key array, and the array with either
        // keyMatching or strict. documentByHyperTarget reuses the same sets.
        fregistry.declareFunctionSets
        (
            "hyperTargetExists",
            keyArgs = new ArgDef[][] {
                new ArgDef[] { QueryKeys.targetKeyArg },
                new ArgDef[] { QueryKeys.targetKeysArg },
                new ArgDef[] { QueryKeys.targetKeysArg, QueryKeys.keyMatchingKey },
                new ArgDef[] { QueryKeys.targetKeysArg, QueryKeys.strictKey },
            },
            2,
            FunctionCategory.GENERATOR,
            new HyperTargetExistsValues(BOOLEAN)
        );
        fregistry.declareFunctionSets
        (
            "documentByHyperTarget",
            keyArgs, 2,
            FunctionCategory.GENERATOR,
            new DocumentByHyperTargetValues(STRING)
        );
    }
    
    @Override
    public Object evaluate(QueryState qs)
        throws SelleViaException
    {
        Object[][] arrays = null;
        int        minSize = 0, valueCount, matchMode, reqCount;
        Object     keyArg;
        Object[]   values;
        
        if ((keyArg = this.args[0].evaluate(qs)) instanceof Object[])
        {
            Object[] keys = (Object[])keyArg;
            int arrayLen = keys.length;
            
            values = new Object[arrayLen];
            valueCount = 0;
            for (int ix = 0, size; ix < arrayLen; ++ix)
            {
                Object   val;
                Object[] alternatives;
                
                if ((val = keys[ix]) == null)
                {
                    return null;    // any null key invalidates the whole target set...
                }
                // NoKey and empty alternative arrays are skipped without touching any count,
                // because the required count is only set after the loop.
                if (val == KeyEntry.noKey)    // this key does not participate in matching
                {
                    continue;
                }
                
                // Alternatives are detected by runtime class. Example: keys [a, [x, y, z], NoKey]
                // give values[0] = a, arrays[1] = [x, y, z], valueCount 2 and minSize 3.
                if (val instanceof Object[])
                {
                    // array of keys (alternatives)...
                    if ((size = (alternatives = ((Object[])val)).length) > 0)
                    {
                        if (minSize < size)
                        {
                            minSize = size;
                        }
                        if (arrays == null)
                        {
                            arrays = new Object[arrayLen][];
                        }
                        arrays[valueCount++] = alternatives;
                    }
                }
                else values[valueCount++] = val;    // simple value...
            }
            if (this.argCount > 1)
            {
                Object nextVal;
                
                // A String is taken as a keyMatching name. Anything else is read as the strict
                // Boolean, where true gives mode 1 and false gives mode 0.
                if ((nextVal = this.args[1].evaluate(qs)) instanceof String)    // keyMatching
                {
                    matchMode = TypeUtil.indexOfValue("keyMatching",(String)nextVal, Constants.relationNames);
                }
                else {    // strict
                    matchMode = ((Boolean)this.args[1].evaluate(qs)).booleanValue() ? 1 : 0;
                }
                // Every collected key is required except in mode 2, where one match suffices. With
                // valueCount 3, reqCount is 3 in modes 0 and 1 and 1 in mode 2.
                reqCount = matchMode != 2 ? valueCount : 1;
            }
            else {
                matchMode = 0;
                reqCount  = valueCount;
            }
        }
        else {    // single key
            // A null single key returns null. Otherwise it is searched with mode 0 and one
            // required key.
            if (keyArg == null)
            {
                return null;
            }
            values     = new Object[] { keyArg };
            valueCount = reqCount = 1;
            matchMode  = 0;
        }
        HyperTargetNode targetNode  = null;
        GeneratorContext generatorCtx;
        
        // When every array entry was NoKey or empty, valueCount is 0 and null is returned without
        // an engine lookup.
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
