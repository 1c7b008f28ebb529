/*
 * Implements the targetKeysList forms of hyperTargetExists and documentByHyperTarget. evaluate
 * gathers the keys, asks the generator engine for a matching hyper-target node, and returns that
 * node for a subclass to turn into a Boolean or a path. resolve must run first to fill two caches:
 * the element queries of a literal key array and the keyMatching index. The element queries let
 * each key's declared type decide whether it holds alternatives. Without them, the first argument
 * is evaluated to an ArgumentList that supplies values and types. Both paths share the same rules
 * for null keys, NoKey and required counts.
 */
package xyz.sellevia.hypertarget.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.ArgumentList;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.core.generator.FunctionCategory;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.HyperTargetNode;
import xyz.sellevia.generator.KeyEntry;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.element.Constants;
import xyz.sellevia.expr.FunctionCallQuery;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.array.ArrayLiteral;

/**
 * Implements a query that matches generated hyper-targets with hyper-target keys.
 */
public class HyperTargetQuery extends BaseQuery
{
    /**
     * Element queries of a literal key array, captured by resolve. When set, evaluate runs each
     * query separately and reads its declared type.
     */
    private FlexQuery[] queries = null;
    /**
     * Index of a constant keyMatching value in Constants.relationNames, or -1 when the value must
     * be evaluated on every call.
     */
    private int       matchMode = -1;

    public HyperTargetQuery(Class valueType)
    {
        super(valueType);
    }
    
    public static void register(FunctionRegistry fregistry)
    {
        ArgDef[][]  keyArgs;

        // Both functions share these three argument sets and differ only in the subclass instance
        // that converts the found node.
        keyArgs = new ArgDef[][] {
                new ArgDef[] { QueryKeys.targetKeysList },
                new ArgDef[] { QueryKeys.targetKeysList, QueryKeys.keyMatchingKey },
                new ArgDef[] { QueryKeys.targetKeysList, QueryKeys.keyMatchingKey, QueryKeys.requiredKeyCountKey }
            };
        fregistry.declareFunctionSets
        (
            "hyperTargetExists",
            keyArgs, 2,
            FunctionCategory.GENERATOR,
            new HyperTargetExistsQuery(BOOLEAN)
        );
        fregistry.declareFunctionSets
        (
            "documentByHyperTarget",
            keyArgs, 2,
            FunctionCategory.GENERATOR,
            new DocumentByHyperTargetQuery(STRING)
        );
    }
    
    @Override
    public final FlexQuery resolve(QueryState qs, GOMElementType elemType)
        throws FlexQueryException
    {
        FlexQuery arg, sub;
        
        // Only a function call wrapping an ArrayLiteral exposes its element queries; any other first
        // argument leaves queries null.
        if ((arg = this.args[0]) instanceof FunctionCallQuery && (sub = ((FunctionCallQuery)arg).getTarget()) instanceof ArrayLiteral)
        {
            this.queries = ((ArrayLiteral)sub).getQueries();
        }
        // A constant keyMatching is resolved once here, and a lookup failure is reported as a
        // FlexQueryException on that argument.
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
    public Object evaluate(QueryState qs)
        throws SelleViaException
    {
        int  reqCount = 0, matchMode = 0;
        Object[] alternatives;
        
        if (this.argCount > 1)
        {
            if (this.matchMode >= 0)
            {
                matchMode = this.matchMode;
            }
            else {
                matchMode = TypeUtil.indexOfValue("keyMatching",(String)this.args[1].evaluate(qs), Constants.relationNames);
            }
            // requiredKeyCount matters only in mode 2, and a count of zero or less becomes 1. When
            // the arguments are absent, mode and count stay 0.
            if (this.argCount > 2 && matchMode == 2 &&
                (reqCount = evaluateIntArg(qs, 2)) <= 0)
            {
                reqCount = 1;
            }
        }
        int valueCount  = 0, minSize = 0;
        Object[][] arrays = null;
        Object[] values;
        
        // For a literal array, keys are evaluated one by one, so a null key returns null before
        // the later key queries run.
        if (this.queries != null)
        {
            int arrayLen = this.queries.length;
            
            values = new Object[arrayLen];
            // A count of 0 or one above the key total means every key is required: with 3 keys and
            // a count of 5, reqCount is 3. reqLimit freezes this bound for the decrements below.
            if (reqCount == 0 || reqCount > arrayLen)
            {
                reqCount = arrayLen;
            }
            int reqLimit = reqCount;
            
            for (int ix = 0, size; ix < arrayLen; ++ix)
            {
                FlexQuery arg;
                Object    val;
                
                if ((val = (arg = this.queries[ix]).evaluate(qs)) == null)
                {
                    return null;    // any null key invalidates the whole target set...
                }
                // Example: keys [NoKey, a, b] with reqCount 2. The NoKey at index 0 lowers it to
                // 1, and a and b are both still collected. If the count reaches zero first, the
                // loop breaks and the remaining keys are never evaluated.
                if (val == KeyEntry.noKey)    // this key does not participate in matching
                {
                    if (ix < reqLimit && --reqCount <= 0)
                    {
                        break;    // no required keys left...
                    }
                    continue;
                }
                
                // Alternatives are recognized by the query's declared array type, not by the
                // value's class. An empty array counts against the required keys just like NoKey.
                if (arg.getType().isArray())
                {
                    if ((size = (alternatives = ((Object[])val)).length) > 0)
                    {
                        if (minSize < size)
                        {
                            minSize = size;
                        }
                        if (arrays == null)
                        {
                            arrays = new Object[values.length][];
                        }
                        // values and arrays share the valueCount slot, so a position holds either
                        // a scalar or an alternatives array. minSize records the longest array
                        // seen.
                        arrays[valueCount++] = alternatives;
                    }
                    else if (ix < reqLimit && --reqCount <= 0)
                    {
                        break;    // no required keys left...
                    }
                }
                else values[valueCount++] = val;    // simple (scalar) value...
            }
        }
        else {
            // Any other first argument must evaluate to an ArgumentList, whose values and
            // per-position types drive the same loop.
            ArgumentList args;
            int arrayLen = (args=(ArgumentList)this.args[0].evaluate(qs)).size();
            Object[] keys = args.getValues();

            values = new Object[arrayLen];
            if (reqCount == 0 || reqCount > arrayLen)
            {
                reqCount = arrayLen;
            }
            int reqLimit = reqCount;
            
            for (int ix = 0, size; ix < arrayLen; ++ix)
            {
                Object val;
                
                if ((val = keys[ix]) == null)
                {
                    return null;    // any null key invalidates the whole target set...
                }
                if (val == KeyEntry.noKey)    // this key does not participate in matching
                {
                    if (ix < reqLimit && --reqCount <= 0)
                    {
                        break;    // no required keys left...
                    }
                    continue;
                }
                // typeAt gives the declared type of each position, playing the role of getType in
                // the literal-array path.
                if (args.typeAt(ix).isArray())
                {
                    if ((size = (alternatives = ((Object[])val)).length) > 0)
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
                    else if (ix < reqLimit && --reqCount <= 0)
                    {
                        break;    // no required keys left...
                    }
                }
                else values[valueCount++] = val;    // single key value...
            }
        }
        HyperTargetNode  targetNode = null;
        GeneratorContext generatorCtx;
        
        // findRuleVariant is used only when some key carries alternatives. No remaining keys means
        // null without an engine lookup.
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
