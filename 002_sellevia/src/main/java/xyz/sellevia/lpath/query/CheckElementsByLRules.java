/*
 * Registers and runs a boolean query that asks whether any element reached from a parent by
 * location rules matches a target element type and a filter query. Four signatures are declared:
 * two forms of rule argument, each with or without a parent element placed in front. When resolve
 * finds the type-name argument constant and a schema in the state scratch, it stores the resolved
 * type in elementType, and evaluate then skips resolving it. evaluate gathers parent, rules, type
 * and filter and hands them to hasRuleMatch on the generator context.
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

/**
 * Checks presence of subelements located by {@link LocationRule}s.
 */
public final class CheckElementsByLRules
	extends AbstractKeyQuery {
	
	public CheckElementsByLRules() {
		super(BOOLEAN);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("checkElementsByLRules",
			new ArgDef[][] {
				{
					QueryKeys.locationRuleType,
					QueryKeys.elementTypeSpecKey,
					QueryKeys.filterQueryArg
				},
				{
					QueryKeys.elementType,
					QueryKeys.locationRuleType,
					QueryKeys.elementTypeSpecKey,
					QueryKeys.filterQueryArg
				},
				{
					QueryKeys.locationRulesKey,
					QueryKeys.elementTypeSpecKey,
					QueryKeys.filterQueryArg
				},
				{
					QueryKeys.elementType,
					QueryKeys.locationRulesKey,
					QueryKeys.elementTypeSpecKey,
					QueryKeys.filterQueryArg
				}
			},
			new int[] {
				0, 0,
				3, 3
			},
			FunctionGroup.DEFAULT,
			new CheckElementsByLRules());
	}
	
	@Override
	public final FlexQuery resolve(QueryState state, GOMElementType ctx)
			throws FlexQueryException
	{
		DsmSchema ds = null;
		// In every registered signature the type-name key is second to last, just before the
		// filter, so with three arguments it is args[1] and with four it is args[2].
		FlexQuery key = args[argCount - 2];
		// The target type is resolved once, here, only when the key is constant and a schema is in
		// scratch. Otherwise elementType stays null and evaluate resolves it per call.
		if(key != null && key.isConstant(state) && (ds = (DsmSchema)state.getScratch()) != null)
		{
			try
			{
				// A failure to resolve the name is rethrown as a FlexQueryException tied to the
				// key argument.
				this.elementType = GomRegistrar.resolveTarget(ds, (String)key.evaluate(state));
				this.query = key;
			}
			catch(SelleViaException fdex)
			{
				throw new FlexQueryException(fdex, key);
			}
		}
		return this;
	}


	@Override
	public final Object evaluate(QueryState state)
		throws SelleViaException
	{
	
		GeneratorContext	ctx = (GeneratorContext) state.currentContext();

		GenElement	parent = null;
		Object[]	ruleArgs = null;
		Element2	gom = null;
		FlexQuery		userQuery = null;
		// Three arguments means no parent was given, so the current element is the parent; the
		// four-argument form reads the parent from args[0] and shifts every other argument up by
		// one.
		if(argCount == 3)
		{
			//	(rules, key, filter)
			parent = ctx.currentElement();
			ruleArgs = (Object[])(args[0].evaluate(state));
			
			// A type cached by resolve wins; otherwise the name is resolved against the document
			// data on every call.
			gom = (this.elementType != null)
					? this.elementType
					: GomRegistrar.resolveTarget(ctx.getDocumentData(),
							(String)(args[1].evaluate(state)));
			userQuery = (FlexQuery)args[2].evaluate(state);
		}
		else
		{
			//	(base, rules, key, filter)
			parent = (GenElement)(args[0].evaluate(state));
			ruleArgs = (Object[])(args[1].evaluate(state));
			
			gom = (this.elementType != null)
					? this.elementType
					: GomRegistrar.resolveTarget(ctx.getDocumentData(),
							(String)(args[2].evaluate(state)));

			userQuery = (FlexQuery)args[3].evaluate(state);
		}

		// Rules are normalized: a LocationRule[] is used as is, a plain Object[] is copied with
		// any non-rule entry turned into null (for example {ruleA, "x"} becomes {ruleA, null}),
		// and a null value becomes NO_RULES.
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

		// The match result is boxed into the shared Boolean constants.
		return ctx.hasRuleMatch(parent, rules, gom, userQuery)
					? Boolean.TRUE : Boolean.FALSE;
	}


}
