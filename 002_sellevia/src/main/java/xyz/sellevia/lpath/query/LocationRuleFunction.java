package xyz.sellevia.lpath.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.lpath.LocationRule;

/**
 * The function creates a location rule from its specification
 * and other optional parameters.
 * <pre><code>def LocationRule(ruleSpec, [recursive, [matchingCondition]]) : LocationRule</code></pre>
 * <ul>
 * <li>ruleSpec - the specification of the location rule,</li>
 * <li>recursive - the boolean flag of the rule,</li>
 * <li>matchingCondition - the matching condition of the rule, given either as a query or as expression text.</li>
 * </ul>
 * <p>Arguments that can be evaluated when the function is resolved are applied
 * to the rule once; the remaining ones are evaluated on each call.</p>
 */
public final class LocationRuleFunction extends BaseQuery {
	public LocationRuleFunction() {
		super(LocationRule.RULE_CLASS);
	}

	public static void register(final FunctionRegistry registry) {
		// Declare the type first
		registry.declareSignature(LocationRule.RULE_CLASS, FunctionGroups.GENERATOR);
		// Register as queries operating on the type.
		final ArgDef ruleSpec = new ArgDef("ruleSpec",
				STRING);
		final ArgDef requiredSpec = new ArgDef("recursive",
				BOOLEAN);
		// Only the fourth signature takes the matching condition as expression text; the third
		// takes it as a boolean query.
		registry.declareFunctionSets("LocationRule", new ArgDef[][] {
				// LocationRule(ruleSpec)
				{ ruleSpec },
				// LocationRule(ruleSpec, recursive)
				{ ruleSpec, requiredSpec },
				// LocationRule(ruleSpec, recursive, matchingCondQuery)
				{ ruleSpec, requiredSpec,
					new ArgDef("matchingCondQuery", BOOLEAN_QUERY) },
				// LocationRule(ruleSpec, recursive, matchingCondExpr)
				{ ruleSpec, requiredSpec,
					new ArgDef("matchingCondExpr", STRING) },
			}, new int[] {0, 0, 0, 3}, FunctionGroups.GENERATOR,
				new LocationRuleFunction());
	}

	private LocationRule rule = null;
	/**
	 * Counts the arguments already applied to the rule during resolve; evaluate re-applies only
	 * those beyond this count.
	 */
	private int appliedCount;

	@Override
	public FlexQuery resolve(final QueryState state, final GOMElementType elemType)
	throws FlexQueryException {
		// Reset first so that a repeated resolve does not keep the count from an earlier one.
		this.appliedCount = 0;
		final FlexQuery nameQuery = args[0];
		// The rule is built once here only if the spec argument is constant and a schema is available;
		// otherwise a new rule is built on every evaluate.
		if (nameQuery.isConstant(state)) {
			final DsmSchema schemaCtx = (DsmSchema)state.getScratch();
			if (schemaCtx != null) {
				try {
					final String ruleSpec = (String)nameQuery.evaluate(state);
					final LocationRule rule = schemaCtx.locationRuleWith(ruleSpec, nameQuery);
					this.rule = rule;
					++this.appliedCount;
					rule.evaluate(state);
				}
				catch (SelleViaException ex) {
					throw new FlexQueryException(ex, nameQuery);
				}
				// The second and third arguments are considered only after the rule was built, and
				// each adds one to the count when applied.
				if (argCount >= 2) {
					final FlexQuery rquery = args[1];
					if (rquery.isConstant(state)) {
						try {
							boolean required = ((Boolean)rquery.evaluate(state)).booleanValue();
							rule.setRequired(required);
							++this.appliedCount;
						}
						catch (SelleViaException ex) {
							throw new FlexQueryException(ex, rquery);
						}
					}
					if (argCount >= 3) {
						final FlexQuery matchingCond = args[2];
						if (this.appliedCount == 2 && matchingCond.isConstant(state)) {
							try {
								final Object cq = matchingCond.evaluate(state);
								// Only a query condition is applied here. Expression text leaves
								// the count below 3, so evaluate handles it on every call.
								if (cq instanceof FlexQuery) {
									FlexQuery cond = (FlexQuery)cq;
									rule.setQuery(cond);
									++this.appliedCount;
								}
							}
							catch (SelleViaException ex) {
								throw new FlexQueryException(ex, matchingCond);
							}
						}
					}
				}
			}
		}
		return this;
	}

	@Override
	public Object evaluate(final QueryState state) throws SelleViaException {
		final LocationRule rule;
		if (this.rule != null) {
			rule = this.rule;
			// Override rule properties
			if (argCount > this.appliedCount) {
				// For example, with argCount 3 and appliedCount 2 the flag is kept and only the
				// condition is re-read. With appliedCount 1 the flag is re-evaluated too.
				if (this.appliedCount < 2) {
					rule.setRequired(evaluateBoolArg(state, 1));
				}
				if (argCount >= 3) {
					final Object cq = args[2].evaluate(state);
					if (cq instanceof FlexQuery) {
						rule.setQuery((FlexQuery)cq);
					}
					else {
						// Blank text keeps the current condition; non-blank text replaces the
						// expression and recompiles the rule.
						String matchingCond = ((String)cq).trim();
						if (matchingCond.length() > 0) {
							rule.getMatchingCondition().setPattern(matchingCond);
							rule.compile(state);
						}
					}
				}
			}
		}
		else {
			// Without a rule from resolve, a new rule is created on each call from the evaluated
			// spec, and every given argument is applied to it.
			final DsmSchema schemaCtx = (DsmSchema)state.getScratch();
			rule = schemaCtx.locationRuleWith((String)args[0].evaluate(state), (FlexQuery)null);
			if (argCount >= 2) {
				rule.setRequired(evaluateBoolArg(state, 1));
				if (argCount >= 3) {
					final Object cq = args[2].evaluate(state);
					if (cq instanceof FlexQuery) {
						rule.setQuery((FlexQuery)cq);
					}
					else { 
						rule.getMatchingCondition().setPattern((String)cq);
					}
				}
			}
			rule.evaluate(state);
		}
		return rule;
	}

	@Override
	public void prepare(final TemplateTraversal traversal) {
		// Only a rule built at resolve time receives the traversal event; rules created per call
		// do not.
		if (this.rule != null) {
			this.rule.handleEvent(traversal, null);
		}
	}
}
