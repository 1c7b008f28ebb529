/*
 * A template node linking a set of context element types and an optional boolean matching
 * condition to a location path predicate. compile turns the condition into a FlexQuery, and
 * evaluate compiles it and then evaluates the predicate against the union of the context types.
 * handleEvent routes traversals to the condition and the predicate. resolveContextTypes, collect
 * and resolveContext derive the element types the rule applies to. A TemplateOwner set through
 * setOwner supplies the parent node and, together with index, the key.
 */
package xyz.sellevia.lpath;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.BaseTemplateNode;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.UnionType;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

public final class LocationRule extends BaseTemplateNode implements Cloneable {
	public static final Class RULE_CLASS = LocationRule.class;
	public static final Class RULE_ARRAY_CLASS = LocationRule[].class;

	public static final LocationRule[] NO_RULES = new LocationRule[0];

	private TemplateOwner specification;
	private int index = 0;

	private DsmSchema schema;
	/**
	 * Never null through the constructors that default it or setContextTypes; an empty array lets
	 * resolveContextTypes fall back to the header type.
	 */
	private Element2[] contextTypes;
	private TemplateQuery matchingCondition = null;
	private FlexQuery query = null;
	private LocationPath predicate = null;

	private boolean required = false;
	private boolean disabled = false;

	// == Constructors & Clonning

	public LocationRule(DsmSchema schema) {
		this.schema = schema;
		this.contextTypes = Element2.EMPTY_ELEMENTS;
	}

	public LocationRule(DsmSchema schema, LocationPath predicate) {
		this.schema = schema;
		this.contextTypes = Element2.EMPTY_ELEMENTS;
		setPredicate(predicate);
	}

	public LocationRule(DsmSchema schema, Element2[] contextTypes, LocationPath predicate) {
		this.schema = schema;
		this.contextTypes = contextTypes;
		setPredicate(predicate);
	}

	/**
	 * The context type array is shared, while the condition is copied onto this node and the
	 * predicate is cloned and reparented. query, specification and index are not copied, so the
	 * copy needs compile and setOwner before use.
	 */
	private LocationRule(LocationRule src) {
		this.schema = src.schema;
		this.contextTypes = src.contextTypes;

		if (src.matchingCondition != null)
			this.matchingCondition = new TemplateQuery(this, src.matchingCondition);

		if (src.predicate != null) {
			predicate = (LocationPath) src.predicate.clone();
			predicate.setParent(this);
		}

		this.required = src.required;
		this.disabled = src.disabled;
	}

	@Override
	public final Object clone() {
		return new LocationRule(this);
	}

	// == Fields

	@Override
	public final boolean equals(Object object) {
		if (!(object instanceof LocationRule))
			return false;
		LocationRule other = (LocationRule) object;

		// Context types are compared by identity and position; the compiled query, owner and index
		// are ignored.
		if (contextTypes.length != other.contextTypes.length)
			return false;
		int i = contextTypes.length;
		while (--i >= 0)
			if (contextTypes[i] != other.contextTypes[i])
				return false;

		if (!TemplateQuery.isSameName(matchingCondition, other.matchingCondition))
			return false;
		if (!MathUtil.safeEquals(predicate, other.predicate))
			return false;

		if (required != other.required)
			return false;
		if (disabled != other.disabled)
			return false;
		return true;
	}

	public final void setOwner(TemplateOwner owner) {
		specification = owner;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final Element2[] getContextTypes() {
		return contextTypes;
	}

	public final void setContextTypes(Element2[] elementTypes) {
		contextTypes = elementTypes != null ? elementTypes : Element2.EMPTY_ELEMENTS;
	}

	public final TemplateQuery getMatchingCondition() {
		if (matchingCondition == null)
			matchingCondition = new TemplateQuery(this, "Matching Condition", ValueTypes.BOOLEAN);
		return matchingCondition;
	}

	public final void compile(QueryState state) throws LocationRuleException {
		if (matchingCondition != null)
			try {
				// The condition is compiled with a null context type, independent of the rule's
				// context types.
				query = matchingCondition.resolveQuery(state, null);
			} catch (FlexQueryException err) {
				throw new LocationRuleException(err, matchingCondition);
			}
	}

	public final FlexQuery getQuery() {
		return query;
	}
	public final void setQuery(FlexQuery query) {
		this.query = query;
	}

	public final LocationPath getPredicate() {
		// Created on first access, after which evaluate and handleEvent always process the
		// predicate, even while it is empty.
		if (predicate == null)
			predicate = new LocationPath();
		return predicate;
	}

	public final void setPredicate(LocationPath path) {
		if (path != null)
			path.setParent(this);
		predicate = path;
	}

	public final boolean isRequired() {
		return required;
	}

	public final void setRequired(boolean flag) {
		required = flag;
	}

	public final boolean isDisabled() {
		return disabled;
	}

	public final void setDisabled(boolean flag) {
		disabled = flag;
	}

	public final void evaluate(QueryState state) throws LocationRuleException {
		compile(state);

		if (predicate != null)
			try {
				// Path errors are wrapped as LocationRuleException, so callers handle one
				// exception type.
				predicate.evaluate(state, DsmSchema.combine(contextTypes));
			} catch (LocationPathException err) {
				throw new LocationRuleException(err);
			}
	}

	@Override
	public final boolean handleEvent(TemplateTraversal traversal, GOMElementType matchingType) {
		// Kind 1 emits this rule once per context type. The listed kinds only pass on to the
		// condition and predicate, and any other kind returns before reaching them. The method
		// returns false in every case.
		switch (traversal.kind) {
		case 1:
			for (Element2 contextType : contextTypes)
				contextType.emitTemplate(traversal, this);
			break;

		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 11:
		case 15:
		case 16:
			break;

		default:
			return false;
		}

		if (matchingCondition != null)
			matchingCondition.matchEvent(traversal, matchingType);

		if (predicate != null)
			predicate.resolve(traversal);

		return false;
	}

	/**
	 * When a query factory is present, the rule is evaluated first so its queries exist; compile
	 * errors are swallowed and the traversal still proceeds.
	 */
	public final boolean traverse(TemplateTraversal traversal) {
		if (traversal.queryFactory != null)
			try {
				evaluate(traversal.queryFactory);
			} catch (LocationRuleException err) {
				// compilation errors are ignored here
			}

		return matchEvent(traversal, null);
	}

	/**
	 * Produces "types [condition] -> path". The condition part is added only when it is non-empty,
	 * and "???" stands in for a missing or empty predicate.
	 */
	public final String describe(int flags) {
		StringBuffer buffer = new StringBuffer();

		buffer.append(LocationPath.formatNodes(contextTypes, flags));
		if (matchingCondition != null && matchingCondition.isNotEmpty()) {
			if ((flags & 2) != 0)
				buffer.append(' ');
			buffer.append('[');
			buffer.append(schema.getQueryParser().normalize(matchingCondition.getPattern(), flags));
			buffer.append(']');
		}

		buffer.append(" -> ");
		if (predicate != null && predicate.getSteps().length > 0)
			buffer.append(predicate.formatWithFlags(DsmSchema.combine(contextTypes), flags));
		else
			buffer.append("???");

		return buffer.toString();
	}

	@Override
	public final String toString() {
		return describe(8);
	}

	public final String toDebugString() {
		String text = describe(6);

		StringBuffer buffer = new StringBuffer();
		buffer.append("LocationRule (\n");
		buffer.append("  ");
		buffer.append(StringUtil.quote(text, '\''));
		buffer.append(",\n");
		buffer.append("  ");
		buffer.append(required ? "true" : "false");
		buffer.append("\n)");
		return buffer.toString();
	}

	/**
	 * Scans the predicate's steps from last to first and treats each one as an AxisStep. The first
	 * step with types gives the result. A typeless step on any axis except 1 gives the global
	 * element. For example, steps A then "*" return the global element, because "*" uses axis 2
	 * with no types. Steps A then a typeless self step return [A].
	 */
	public final Element2[] resolveContextTypes(Element2 headerType) {
		if (headerType == null)
			return Element2.EMPTY_ELEMENTS;

		if (predicate != null) {
			LocationStep[] steps = predicate.getSteps();
			int i = steps.length;
			while (--i >= 0) {
				AxisStep step = (AxisStep) steps[i];
				Element2[] stepTypes = step.getContextTypes();
				if (stepTypes.length > 0)
					return stepTypes;
				if (step.getOptions() != 1)
					return headerType.getScope().getGlobalElement().selfArray;
			}
		}

		if (contextTypes.length > 0)
			return contextTypes;
		// Without a deciding step, the rule's own types are used; otherwise a hidden header type
		// gives its union members and any other header type gives itself.
		return headerType.isHidden() ? ((UnionType) headerType).getMembers() : headerType.selfArray;
	}

	/**
	 * Disabled rules are skipped. A null header type yields an empty list, and when no types are
	 * found the header's global element is used.
	 */
	public static List collect(Element2 headerType, Enumeration ruleEnumeration) {
		List elementTypes = new ArrayList();

		if (headerType != null) {
			while (ruleEnumeration.hasMoreElements()) {
				LocationRule rule = (LocationRule) ruleEnumeration.nextElement();
				if (rule.disabled)
					continue;
				MathUtil.addAll(elementTypes, rule.resolveContextTypes(headerType));
			}

			if (elementTypes.isEmpty())
				elementTypes.add(headerType.getScope().getGlobalElement());
		}

		return elementTypes;
	}

	/**
	 * Finds contextStep in the predicate by identity and returns null when it is absent. Otherwise
	 * the nearest earlier step with types gives the context. For example, with steps A, "*" and
	 * the target, the scan skips "*" and combines A. With no such step, the rule's types are used,
	 * or the header type when there are none.
	 */
	public final Element2 resolveContext(LocationStep contextStep, Element2 headerType) {
		Element2 contextType = null;

		if (predicate != null) {
			LocationStep[] steps = predicate.getSteps();
			int index = steps.length;
			while (--index >= 0)
				if (steps[index] == contextStep)
					break;
			if (index < 0)
				return null;

			while (--index >= 0) {
				Element2[] stepTypes = ((AxisStep) steps[index]).getContextTypes();
				if (stepTypes.length > 0) {
					contextType = DsmSchema.combine(stepTypes);
					break;
				}
			}
		}

		if (contextType == null)
			contextType = contextTypes.length > 0 ? DsmSchema.combine(contextTypes) : headerType;
		return contextType;
	}

	// == Behavior

	@Override
	public final String getKey() {
		// For example, index 3 with no owner gives "Location Rule 3 specification"; index 0 omits
		// the number.
		StringBuffer key = new StringBuffer();
		key.append("Location Rule");
		if (index > 0)
			key.append(' ').append(String.valueOf(index));

		if (specification == null)
			key.append(' ').append("specification");
		return key.toString();
	}

	@Override
	public final TemplateNode getParentNode() {
		return specification != null ? specification.getTemplate() : null;
	}
}
