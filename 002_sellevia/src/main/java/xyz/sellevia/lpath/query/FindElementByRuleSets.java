package xyz.sellevia.lpath.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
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
 * The function finds the first element reached by a set of location rules,
 * from the current element or a given one, optionally restricted to an
 * element type and a filter query.
 */
public final class FindElementByRuleSets extends AbstractKeyQuery {
	/**
	 * The result is a single element, so the declared return type is the element class rather than
	 * an enumeration.
	 */
	public FindElementByRuleSets() {
		super(GOMElement.CLASS);
	}

	public static void register(FunctionRegistry registry) {
		// Eight signatures. The rules come either as one rule argument or as a rules list,
		// optionally preceded by a start element and followed by an element type and a filter
		// query. Without a start element the current element is used.
		registry.declareFunctionSets("findElementByLRules", new ArgDef[][] {
				// findElementByLRules(A) on current element 
				{ QueryKeys.locationRuleType },
				// findElementByLRules(A, B)  
				{ QueryKeys.locationRuleType, QueryKeys.elementTypeSpecKey },
				// findElementByLRules(A, B, C)
				{ QueryKeys.locationRuleType, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg },
				// findElementByLRules(D, A)
				{ QueryKeys.elementType, QueryKeys.locationRuleType  },
				// findElementByLRules(D, A, B) 
				{ QueryKeys.elementType, QueryKeys.locationRuleType, QueryKeys.elementTypeSpecKey },
				// findElementByLRules(D, A, B, C) 
				{ QueryKeys.elementType, QueryKeys.locationRuleType, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg },
				// findElementByLRules([A,], B, C)
				{ QueryKeys.locationRulesKey, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg },
				// findElementByLRules(D, [A,], B, C)
				{ QueryKeys.elementType, QueryKeys.locationRulesKey, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg },
		}, new int[]{0, 0, 0, 0, 0, 0, 3, 3}, FunctionGroups.GENERATOR, new FindElementByRuleSets());
	}

	@Override
	public FlexQuery resolve(final QueryState state, final GOMElementType elemType) throws FlexQueryException {
		// When the first argument is the rule array, the element type is the second argument;
		// otherwise the first is the start element and the type is third.
		final int targetIndex = (args[0].getType().isArray() ? 1 : 2);
		final FlexQuery tgt = (argCount > targetIndex ? args[targetIndex] : null);
		// A type argument that is constant at resolve time is turned into a schema type once and kept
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
		// A rule array is passed through as is. Any other array is copied, and its entries that
		// are not rules become null. A null value yields no rules.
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
		return gctx.findFirstRule(elem, rules, target, filterQuery);
	}
}
