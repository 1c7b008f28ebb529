/*
 * Registers an integer query that counts elements reached from a parent by location rules and
 * matching a target element type, optionally filtered by a filter query and a filter key query.
 * The eight signatures combine an optional leading parent element, two forms of rule argument and
 * an optional filter pair. resolve and evaluate both decide the argument layout by whether the
 * first argument's type is an array; resolve may cache the resolved target type in elementType,
 * and evaluate normalizes the rules before calling countRules.
 */
package xyz.sellevia.lpath.query;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.GomRegistrar;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.query.keys.base.AbstractKeyQuery;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.lpath.LocationRule;
import xyz.sellevia.util.MathUtil;

/**
 * Counts occurrences of subelements located by {@link LocationRule}s.
 */
public final class CountElementsByLRules
	extends AbstractKeyQuery {
		
	public CountElementsByLRules() {
		super (INTEGER);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("countElementsByLRules",
			new ArgDef[][] {
				{
					QueryKeys.locationRuleType,
					QueryKeys.elementTypeSpecKey
				},
				{
					QueryKeys.locationRuleType,
					QueryKeys.elementTypeSpecKey,
					QueryKeys.filterQueryArg,
					QueryKeys.filterKeyQueryKey
				},
				{
					QueryKeys.elementType,
					QueryKeys.locationRuleType,
					QueryKeys.elementTypeSpecKey
				},
				{
					QueryKeys.elementType,
					QueryKeys.locationRuleType,
					QueryKeys.elementTypeSpecKey,
					QueryKeys.filterQueryArg,
					QueryKeys.filterKeyQueryKey
				},
				{
					QueryKeys.locationRulesKey,
					QueryKeys.elementTypeSpecKey
				},
				{
					QueryKeys.locationRulesKey,
					QueryKeys.elementTypeSpecKey,
					QueryKeys.filterQueryArg,
					QueryKeys.filterKeyQueryKey
				},
				{
					QueryKeys.elementType,
					QueryKeys.locationRulesKey,
					QueryKeys.elementTypeSpecKey
				},
				{
					QueryKeys.elementType,
					QueryKeys.locationRulesKey,
					QueryKeys.elementTypeSpecKey,
					QueryKeys.filterQueryArg,
					QueryKeys.filterKeyQueryKey
				}
			},
			new int[] {
				0, 0, 0, 0,
				3, 3, 3, 3
			},
			FunctionGroup.DEFAULT,
			new CountElementsByLRules());
	}
	
	@Override
	public final FlexQuery resolve(QueryState state, GOMElementType ctx)
			throws FlexQueryException
	{
		DsmSchema ds = null;
		// When the first argument's type is an array it is read as the rules and the key sits at
		// index 1; otherwise the first argument is the parent and the key sits at index 2.
		FlexQuery key = args[this.args[0].getType().isArray() ? 1 : 2];

		// The target type is stored in elementType only when the key is constant and a schema is in
		// scratch. Otherwise evaluate resolves it on every call.
		if(key != null && key.isConstant(state) && (ds = (DsmSchema)state.getScratch()) != null)
		{
			try
			{
				// Runs only for a constant key with a schema in scratch; otherwise elementType is
				// left as it is and evaluate resolves the name on each call.
				this.elementType = GomRegistrar.resolveTarget(ds, (String)key.evaluate(state));
				this.query = key;
			}
			catch(SelleViaException fdex)
			{
				// A resolution failure is rethrown as a FlexQueryException tied to the key
				// argument.
				throw new FlexQueryException(fdex, key);
			}
		}
		return this;
	}


	@Override
	public final Object evaluate(QueryState state)
		throws SelleViaException
	{

		//	(tmpl, key); //2
		//	(tmpl, key, filter_p, filter_k); //4
		//	(elm, tmpl, key); //3
		//	(elm, tmpl, key, filter_p, filter_k); //5

		GeneratorContext	ctx = (GeneratorContext) state.currentContext();
		

		GenElement parent = null;
		Object[] ruleArgs = null;
		Element2 gom = null;
		FlexQuery filterQ = null;
		FlexQuery filterK = null;

		// The same array test as in resolve, so both read the key from the same position.
		if(this.args[0].getType().isArray())
		{
			//	tmpl, key, p, k
			parent = ctx.currentElement();
			ruleArgs = (Object[])(args[0].evaluate(state));
			gom = (this.elementType != null)
					? this.elementType
					: GomRegistrar.resolveTarget(ctx.getDocumentData(), (String)(args[1].evaluate(state)));

			// Without a parent the filters occupy args[2] and args[3]; they are read as a pair
			// because every registered signature supplies them together, for example (rules, key,
			// filterQ, filterK) with four arguments.
			if(argCount > 2)
			{
				filterQ = (FlexQuery)args[2].evaluate(state);
				filterK = (FlexQuery)args[3].evaluate(state);
			}
		}
		else
		{
			//	elm, tmpl, key, p, k
			parent = (GenElement)(args[0].evaluate(state));
			ruleArgs = (Object[])(args[1].evaluate(state));
			gom = (this.elementType != null)
					? this.elementType
					: GomRegistrar.resolveTarget(ctx.getDocumentData(), (String)(args[2].evaluate(state)));

			// With a parent everything shifts up by one, so only the five-argument form carries
			// filters, at args[3] and args[4].
			if(argCount > 3)
			{
				filterQ = (FlexQuery)args[3].evaluate(state);
				filterK = (FlexQuery)args[4].evaluate(state);
			}
		}

		// Rules are normalized: a LocationRule[] is used as is, other entries of a plain Object[]
		// become null, and a null value becomes NO_RULES.
		LocationRule[] rules;
		if(ruleArgs instanceof LocationRule[]) {
			rules = (LocationRule[])ruleArgs;
		}
		else if(ruleArgs != null) {
			rules = new LocationRule[ruleArgs.length];
			int i = 0;
			for(Object o: ruleArgs)
				rules[i++] = (o instanceof LocationRule) ? (LocationRule)o : null;
		}
		else {
			rules = LocationRule.NO_RULES;
		}

		// When no filter arguments were given, filterQ and filterK reach countRules as null.
		return MathUtil.boxInt(ctx.countRules(parent, rules, gom, filterQ, filterK));
	}


}
