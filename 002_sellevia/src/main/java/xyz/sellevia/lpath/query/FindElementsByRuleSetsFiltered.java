/*
 * Implements the findElementsByLRules signatures that always take an element type and a filter,
 * with or without a leading start element. resolve turns a type argument that is constant at
 * resolve time into a schema type kept in elementType. evaluate falls back to resolving the type
 * text against the document data when no such type was kept. The filter is accepted either as a
 * boolean query or as expression text compiled into one. The rules, type and filter then go to the
 * generator context's rule enumeration.
 */
package xyz.sellevia.lpath.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.GomRegistrar;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.query.keys.base.AbstractKeyQuery;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.lpath.LocationRule;
import xyz.sellevia.util.StringUtil;

/**
 * The function collects all elements reached by a set of location rules,
 * restricted to an element type and filtered by a boolean condition.
 * <pre><code>def findElementsByLRules(rules, elementType, filter) : enumeration
 * def findElementsByLRules(element, rules, elementType, filter) : enumeration</code></pre>
 * <p>The filter is either a boolean query or the text of a boolean expression;
 * a blank expression text means no filter.</p>
 */
public final class FindElementsByRuleSetsFiltered extends AbstractKeyQuery {
	public FindElementsByRuleSetsFiltered() {
		super(ENUMERATION);
	}

	public static void register(final FunctionRegistry registry) {
		registry.declareFunctionSets("findElementsByLRules", new ArgDef[][] {
				// findElementsByLRules(A, B, C)
				{ QueryKeys.locationRuleType, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryValue },
				// findElementsByLRules(A, B, C_expr)
				{ QueryKeys.locationRuleType, QueryKeys.elementTypeSpecKey, QueryKeys.filterExprKey },
				// findElementsByLRules(D, A, B, C)
				{ QueryKeys.elementType, QueryKeys.locationRuleType, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryValue },
				// findElementsByLRules(D, A, B, C_expr)
				{ QueryKeys.elementType, QueryKeys.locationRuleType, QueryKeys.elementTypeSpecKey, QueryKeys.filterExprKey },
		}, 3, FunctionGroups.GENERATOR, new FindElementsByRuleSetsFiltered());
	}

	@Override
	public FlexQuery resolve(final QueryState state, final GOMElementType elemType) throws FlexQueryException {
		// An OBJECT_ARRAY first argument means the rules come first and the type is args[1];
		// otherwise args[0] is the start element and the type is args[2].
		final int targetIndex = (args[0].getType() == OBJECT_ARRAY ? 1 : 2);
		final FlexQuery tgt = args[targetIndex];
		if (tgt != null && tgt.isConstant(state)) {
			final DsmSchema schemaCtx = (DsmSchema)state.getScratch();
			// Without a schema in the scratch slot nothing is kept, and evaluate resolves the type
			// on each call.
			if (schemaCtx != null) {
				try {
					this.elementType = GomRegistrar.resolveTarget(schemaCtx, (String)tgt.evaluate(state));
					this.query = tgt;
				}
				catch (SelleViaException ex) {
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
		Element2 target;
		Object filterCond;
		if (args[0].getType() == OBJECT_ARRAY) {
			elem = gctx.currentElement();
			argVal = (Object[])args[0].evaluate(state);
			target = (elementType != null ? elementType : GomRegistrar.resolveTarget(gctx.getDocumentData(), (String)args[1].evaluate(state)));
			filterCond = args[2].evaluate(state);
		}
		else {
			elem = (GenElement)args[0].evaluate(state);
			argVal = (Object[])args[1].evaluate(state);
			target = (elementType != null ? elementType : GomRegistrar.resolveTarget(gctx.getDocumentData(), (String)args[2].evaluate(state)));
			filterCond = args[3].evaluate(state);
		}
		LocationRule[] rules;
		// A new array of the same length is always built, even when argVal is already a
		// LocationRule array. Entries that are not LocationRule become null, so {ruleA, "x"} turns
		// into {ruleA, null}.
		if (argVal != null) {
			rules = new LocationRule[argVal.length];
			int n = 0;
			for (Object r : argVal) {
				rules[n++] = (r instanceof LocationRule ? (LocationRule)r : null);
			}
		}
		else {
			rules = LocationRule.NO_RULES;
		}
		FlexQuery cond = null;
		try {
			if (filterCond instanceof String) {
				if (StringUtil.hasText((String)filterCond)) {
					// Text filters are compiled into a boolean query on each call; text for which
					// hasText is false leaves cond null, meaning no filter.
					cond = gctx.getQueryEvaluator().createQuery((String)filterCond, ValueTypes.BOOLEAN);
				}
			}
			else {
				cond = (FlexQuery)filterCond;
				// A query argument is checked for a boolean return type. Any FlexQueryException
				// from this check or from compiling text is rewrapped below with the "at Filter
				// Expression" note.
				TypeUtil.checkReturnType(cond, ValueTypes.BOOLEAN);
			}
		}
		catch (FlexQueryException ex) {
			throw new FlexQueryException(ex, "at Filter Expression");
		}
		return gctx.enumerateRules(elem, rules, target, cond);
	}
}
