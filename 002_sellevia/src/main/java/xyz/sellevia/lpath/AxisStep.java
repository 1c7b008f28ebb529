/*
 * Models a non-attribute location step: the axis value is kept in options (1 to 5 for the
 * structural axes checked in bind, 8 for a named axis written "name^::", 16 for a formula axis
 * written "{expr}::") together with the element types the step selects. compileFilter builds
 * per-axis state and then compiles the inherited filter against the union of those types. applyTo
 * feeds the step into template traversals, format renders it back to text, and bind checks its
 * types against a working context.
 */
package xyz.sellevia.lpath;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.UnionType;
import xyz.sellevia.generator.AttributeCalculator;
import xyz.sellevia.generator.DelegatingQuery;
import xyz.sellevia.util.StringUtil;

public final class AxisStep extends LocationStep {
	private String name = null;

	/**
	 * Set only for axis 8 in compileFilter; a null context type also counts as missing.
	 */
	private boolean attributeMissing;

	/**
	 * Built only for axis 8, wrapping the axis name in a DelegatingQuery.
	 */
	private AttributeCalculator step;
	private TemplateQuery formulaTemplate = null;
	private FlexQuery formulaQuery = null;

	/**
	 * Every constructor and setter replaces null with the empty array; an empty array makes
	 * matches accept any type.
	 */
	private Element2[] contextTypes;

	// == Constructors & Clonning

	public AxisStep(DsmSchema source, int axis) {
		super(source);

		this.setOptions(axis);
		this.contextTypes = Element2.EMPTY_ELEMENTS;
	}

	public AxisStep(DsmSchema source, int axis, Element2[] candidates) {
		super(source);

		this.setOptions(axis);
		setContextTypes(candidates);
	}

	/**
	 * The name is copied and the formula is copied and rebound to this step, while contextTypes is
	 * shared. step, formulaQuery and attributeMissing are rebuilt by compileFilter.
	 */
	private AxisStep(AxisStep src) {
		super(src);

		this.name = src.name;

		if (src.formulaTemplate != null)
			this.formulaTemplate = new TemplateQuery(this, src.formulaTemplate);
		this.contextTypes = src.contextTypes;
	}

	@Override
	public final Object clone() {
		return new AxisStep(this);
	}

	// == Fields

	@Override
	public final boolean equals(Object object) {
		if (!(object instanceof AxisStep))
			return false;
		AxisStep other = (AxisStep) object;

		if (this.options != other.options)
			return false;
		// Only axis 8 compares the axis name and only axis 16 compares the formula text; other
		// axes are distinguished by options, filter and context types alone.
		switch (this.options) {
		case 8:
			if (!this.name.equals(other.name))
				return false;
			break;

		case 16:
			if (!TemplateQuery.isSameName(this.formulaTemplate, other.formulaTemplate))
				return false;
			break;
		}
		if (!TemplateQuery.isSameName(this.filter, other.filter))
			return false;

		// Context types are compared by identity and position, so the same types in a different
		// order make the steps unequal.
		if (this.contextTypes.length != other.contextTypes.length)
			return false;
		int i = this.contextTypes.length;
		while (--i >= 0)
			if (this.contextTypes[i] != other.contextTypes[i])
				return false;
		return true;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final AttributeCalculator getStep() {
		return step;
	}

	public final TemplateQuery getFormulaTemplate() {
		if (formulaTemplate == null)
			formulaTemplate = new TemplateQuery(this, "Formula-Axis Expression", ValueTypes.ENUMERATION, true);
		return formulaTemplate;
	}

	public final FlexQuery getQuery() {
		return formulaQuery;
	}

	// == Binding

	@Override
	protected final void compileFilter(QueryState queryState, GOMElementType contextElementType) throws LocationPathException {
		// The formula is compiled against the incoming context type. The filter is then compiled
		// against the union of this step's own types (null, an unknown type, when it has none), so
		// this order matters.
		switch (options) {
		case 8:
			attributeMissing = (contextElementType == null || !contextElementType.hasAttrDef(name));
			step = new DelegatingQuery(name);
			break;

		case 16:
			if (formulaTemplate != null)
				try {
					formulaQuery = formulaTemplate.resolveQuery(queryState, contextElementType);
				} catch (FlexQueryException err) {
					throw new LocationPathException(err, formulaTemplate);
				}
			break;
		}

		if (contextTypes != null)
			contextElementType = DsmSchema.combine(contextTypes);
		super.compileFilter(queryState, contextElementType);
	}

	// == Resolution/Generation

	@Override
	final void applyTo(TemplateTraversal traversal) {
		// Kind 1 emits the step once per context type, using the compiled query when present and
		// the template node otherwise; with no context types nothing is emitted.
		switch (traversal.kind) {
		case 1:
			if (query != null) {
				for (Element2 contextType : contextTypes)
					contextType.emitQuery(traversal, query);
				break;
			}
			TemplateNode templateNode = getTemplate();
			for (Element2 contextType : contextTypes)
				contextType.emitTemplate(traversal, templateNode);
			break;

		case 2:
			switch (options) {
			// Axis-8 steps are indexed by their name, the same way AttributeStep indexes by
			// attribute name.
			case 8:
				int flags = attributeMissing ? 1 : 0;
				if (query != null)
					traversal.addQueryIndexed(query, name, flags);
				else
					traversal.addNodeIndexed(getTemplate(), name, flags);
				break;
			}
			break;
		}

		// The formula receives the traversal for every kind, before the inherited filter handling
		// in super.applyTo.
		if (formulaTemplate != null)
			formulaTemplate.matchEvent(traversal, null);

		super.applyTo(traversal);
	}

	// == Behavior

	public final Element2[] getContextTypes() {
		return contextTypes;
	}

	public final void setContextTypes(Element2[] candidates) {
		this.contextTypes = candidates != null ? candidates : Element2.EMPTY_ELEMENTS;
	}

	public final void setContextType(Element2 elementType) {
		contextTypes = elementType != null ? elementType.selfArray : Element2.EMPTY_ELEMENTS;
	}

	public final boolean matches(Element2 elementType) {
		if (contextTypes.length == 0)
			return true;
		int i = contextTypes.length;
		while (--i >= 0)
			if (contextTypes[i] == elementType)
				return true;
		return false;
	}

	/**
	 * Decides whether the working context already implies this step, so format can drop the
	 * explicit axis. Primary or null contexts and steps without types never qualify. Axes 1 and 3
	 * qualify when a hidden working context contains every type, or when the only type is the
	 * working context itself. Axes 2 and 3 qualify when every type is a child type of the working
	 * context. For example, axis 2 with types {A} under a context declaring child A gives true.
	 */
	private boolean isSatisfied(Element2 workingContext) {
		if (workingContext == null || workingContext.isPrimary() || contextTypes.length <= 0)
			return false;

		switch (this.options) {
		case 1:
		case 3:
			if (workingContext.isHidden()) {
				// A hidden working context is cast to UnionType, so hidden types are expected to
				// be unions.
				UnionType unionType = (UnionType) workingContext;
				int i = contextTypes.length;
				while (--i >= 0)
					if (!unionType.containsMember(contextTypes[i]))
						return false;
				return true;
			}
			if (contextTypes.length == 1 && contextTypes[0] == workingContext)
				return true;
		}

		switch (this.options) {
		case 2:
		case 3:
			int i = contextTypes.length;
			while (--i >= 0)
				if (!workingContext.hasChildType(contextTypes[i]))
					return false;
			return true;
		}

		return false;
	}

	@Override
	public final String format(Element2 currentContext, int flags) {
		StringBuffer buffer = new StringBuffer();
		boolean directStep = this.isSatisfied(currentContext);
		// A satisfied step clears bit 4 in the flags passed to node and filter formatting;
		// otherwise bit 4 is set.
		int localFlags = directStep ? flags & ~4 : flags | 4;

		// With bit 1 clear, a self step without types prints "." and a child step prints just its
		// node list. Any case that leaves the buffer empty falls through to the explicit
		// "axis::types" form. For example, axis 8 named "x" gives "x^::" followed by its nodes.
		if ((localFlags & 1) == 0)
			switch (this.options) {
			case 1:
				if (contextTypes.length == 0)
					buffer.append('.');
				break;

			case 2:
				buffer.append(LocationPath.formatNodes(contextTypes, localFlags));
				break;
			}

		if (buffer.length() == 0) {
			switch (this.options) {
			case 8:
				buffer.append(name).append('^');
				break;

			case 16:
				buffer.append('{');
				if (formulaTemplate != null)
					buffer.append(source.getQueryParser().normalize(formulaTemplate.getPattern(), localFlags));
				buffer.append('}');
				break;

			default:
				buffer.append(axisName(this.options));
				break;
			}

			buffer.append("::");
			buffer.append(LocationPath.formatNodes(contextTypes, localFlags));
		}

		if (filter != null && filter.isNotEmpty()) {
			// Bit 2 inserts a space before the bracketed filter, as describe does for matching
			// conditions.
			if ((localFlags & 2) != 0)
				buffer.append(' ');
			buffer.append('[');
			buffer.append(source.getQueryParser().normalize(filter.getPattern(), localFlags));
			buffer.append(']');
		}

		return buffer.toString();
	}

	@Override
	public final void bind(Element2 workingContext) throws LocationPathException {
		// Primary working contexts skip every check. Axes 2 and 3 also accept a type that is not a
		// declared child when the working context is a static scope and the type is not local.
		// Axes other than 1 to 5 and 8, including formula axis 16, are never checked.
		int length = contextTypes.length;

		switch (this.options) {
		case 1:
			if (!workingContext.isPrimary())
				for (int idx = 0; idx < length; idx++) {
					Element2 contextElement = contextTypes[idx];
					if (!workingContext.isAccessibleFrom(contextElement))
						throw new LocationPathException(StringUtil.format("The step's context element type '%1%' is not compatible with '%2%'.", workingContext
								.getDisplayName(), contextElement.getDisplayName()));
				}
			break;

		case 2:
			if (!workingContext.isPrimary())
				for (int idx = 0; idx < length; idx++) {
					Element2 contextElement = contextTypes[idx];
					if (!workingContext.hasChildType(contextElement) && (!workingContext.isStaticScope() || contextElement.isLocal()))
						throw new LocationPathException(StringUtil.format("The step's context element type '%1%' has no declared children of '%2%'.",
								workingContext.getDisplayName(), contextElement.getDisplayName()));
				}
			break;

		case 3:
			if (!workingContext.isPrimary())
				for (int idx = 0; idx < length; idx++) {
					Element2 contextElement = contextTypes[idx];
					if (!workingContext.isAccessibleFrom(contextElement) && !workingContext.hasChildType(contextElement)
							&& (!workingContext.isStaticScope() || contextElement.isLocal()))
						throw new LocationPathException(StringUtil.format(
								"The step's context element type '%1%' neither is compatible with '%2%' nor has declared children of '%2%'.", workingContext
										.getDisplayName(), contextElement.getDisplayName()));
				}
			break;

		case 4:
			if (!workingContext.isPrimary())
				for (int idx = 0; idx < length; idx++) {
					Element2 contextElement = contextTypes[idx];
					// Axis 4 requires isSameAs with false for each type; axis 5 additionally
					// accepts types that are accessible from the working context.
					if (!workingContext.isSameAs(contextElement, false))
						throw new LocationPathException(StringUtil.format("The step's context element type '%1%' has no declared descendants of '%2%'.",
								workingContext.getDisplayName(), contextElement.getDisplayName()));
				}
			break;

		case 5:
			if (!workingContext.isPrimary())
				for (int idx = 0; idx < length; idx++) {
					Element2 contextElement = contextTypes[idx];
					if (!workingContext.isAccessibleFrom(contextElement) && !workingContext.isSameAs(contextElement, false))
						throw new LocationPathException(StringUtil.format(
								"The step's context element type '%1%' neither is compatible with '%2%' nor has declared descendants of '%2%'.",
								workingContext.getDisplayName(), contextElement.getDisplayName()));
				}
			break;

		case 8:
			// Only the working context's attribute table is consulted; the step's own context
			// types play no part for axis 8.
			if (workingContext.getAttribute(name) == null)
				throw new LocationPathException(StringUtil.format("The step's context element type '%1%' has no declared attribute '%2%'.", workingContext
						.getDisplayName(), name));
			break;
		}
	}
}
