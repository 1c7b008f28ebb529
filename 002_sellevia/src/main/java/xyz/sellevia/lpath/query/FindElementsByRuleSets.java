package xyz.sellevia.lpath.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.GomRegistrar;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.query.keys.base.AbstractKeyQuery;
import xyz.sellevia.lpath.LocationRule;

/**
 * The function collects all elements reached by a set of location rules,
 * from the current element or a given one, optionally restricted to an
 * element type and a filter query.
 * <pre><code>def findElementsByLRules(rules, [elementType, [filterQuery]]) : enumeration
 * def findElementsByLRules(element, rules, [elementType, [filterQuery]]) : enumeration</code></pre>
 */
public final class FindElementsByRuleSets extends AbstractKeyQuery {
	public FindElementsByRuleSets() {
		// Unlike the single-element variant, the declared return type is an enumeration.
		super(ENUMERATION);
	}

	public static void register(FunctionRegistry registry) {
		// Twelve signatures: each of the six shapes exists with either one rule argument or a
		// rules list. A missing start element means the current element.
		registry.declareFunctionSets("findElementsByLRules", new ArgDef[][] {
				// findElementsByLRules(A) on current element 
				{ QueryKeys.locationRuleType },
				// findElementsByLRules(A, B)  
				{ QueryKeys.locationRuleType, QueryKeys.elementTypeSpecKey },
				// findElementsByLRules(A, B, C)
				{ QueryKeys.locationRuleType, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg },
				// findElementsByLRules(D, A)
				{ QueryKeys.elementType, QueryKeys.locationRuleType  },
				// findElementsByLRules(D, A, B) 
				{ QueryKeys.elementType, QueryKeys.locationRuleType, QueryKeys.elementTypeSpecKey },
				// findElementsByLRules(D, A, B, C) 
				{ QueryKeys.elementType, QueryKeys.locationRuleType, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg },
				// findElementsByLRules([A,]) on current element
				{ QueryKeys.locationRulesKey },
				// findElementsByLRules([A,], B)
				{ QueryKeys.locationRulesKey, QueryKeys.elementTypeSpecKey },
				// findElementsByLRules([A,], B, C)
				{ QueryKeys.locationRulesKey, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg },
				// findElementsByLRules(D, [A,]) 
				{ QueryKeys.elementType, QueryKeys.locationRulesKey },
				// findElementsByLRules(D, [A,], B) 
				{ QueryKeys.elementType, QueryKeys.locationRulesKey, QueryKeys.elementTypeSpecKey },
				// findElementsByLRules(D, [A,], B, C)
				{ QueryKeys.elementType, QueryKeys.locationRulesKey, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg },
		}, new int[]{0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3}, FunctionGroups.GENERATOR, new FindElementsByRuleSets());
	}

	@Override
	public FlexQuery resolve(final QueryState state, final GOMElementType elemType) throws FlexQueryException {
		// When the first argument is the rule array, the element type is the second argument;
		// otherwise the first is the start element and the type is third.
		final int targetIndex = (args[0].getType().isArray() ? 1 : 2);
		final FlexQuery tgt = (argCount > targetIndex ? args[targetIndex] : null);
		// A type argument that is constant at resolve time is resolved to a schema type once and kept
		// in elementType; otherwise evaluate resolves it against the document data on every call.
		if (tgt != null && tgt.isConstant(state)) {
			final DsmSchema schemaCtx = (DsmSchema)state.getScratch();
			if (schemaCtx != null) {
				try {
					this.elementType = GomRegistrar.resolveTarget(schemaCtx, (String)tgt.evaluate(state));
					this.query = tgt;
				}
				catch (SelleViaException ex) {
					// Wraps the failure with the type argument so the error points at it.
					throw new FlexQueryException(ex, tgt);
				}
			}
		}
		return this;
	}

	@Override
	public Object evaluate(final QueryState state) throws SelleViaException {
		final GeneratorContext gctx = (GeneratorContext)state.currentContext();
		GenElement elem;
		Object[] argVal;
		Element2 target = null;
		FlexQuery filterQuery = null;
		if (args[0].getType().isArray()) {
			elem = gctx.currentElement();
			argVal = (Object[])args[0].evaluate(state);
			if (argCount > 1) {
				target = (elementType != null ? elementType : GomRegistrar.resolveTarget(gctx.getDocumentData(), (String)args[1].evaluate(state)));
				if (argCount > 2) {
					filterQuery = (FlexQuery)args[2].evaluate(state);
				}
			}
		}
		else {
			elem = (GenElement)args[0].evaluate(state);
			argVal = (Object[])args[1].evaluate(state);
			if (argCount > 2) {
				target = (elementType != null ? elementType : GomRegistrar.resolveTarget(gctx.getDocumentData(), (String)args[2].evaluate(state)));
				if (argCount > 3) {
					filterQuery = (FlexQuery)args[3].evaluate(state);
				}
			}
		}
		LocationRule[] rules;
		// A rule array is used as is. Any other array is copied, and its entries that are not
		// rules become null. A null value yields no rules.
		if (argVal instanceof LocationRule[]) {
			rules = (LocationRule[])argVal;
		}
		else if (argVal != null) {
			rules = new LocationRule[argVal.length];
			int n = 0;
			for (Object r : argVal) {
				rules[n++] = (r instanceof LocationRule ? (LocationRule)r : null);
			}
		}
		else {
			rules = LocationRule.NO_RULES;
		}
		// All elements reached by the rules are enumerated, not just the first.
		return gctx.enumerateRules(elem, rules, target, filterQuery);
	}
}
