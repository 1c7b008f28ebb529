/*
 * Represents an attribute step of a location path, written "@name" or with the attribute axis
 * name. compileFilter records whether the context type lacks a declaration for the attribute.
 * applyTo passes that as flag 1 when it indexes the step by query or template node in a kind-2
 * traversal. bind raises an error when the context element has no such attribute.
 */
package xyz.sellevia.lpath;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.util.StringUtil;

public final class AttributeStep extends LocationStep {
	private String attributeName;

	private boolean attributeMissing;

	// == Constructors & Clonning

	public AttributeStep(DsmSchema source, String attributeName) {
		super(source);

		this.attributeName = attributeName;
		// 32 is the attribute axis value; the parser checks getOptions() != 32 to end a path after
		// an attribute step.
		this.options = 32;
	}

	private AttributeStep(AttributeStep src) {
		super(src);

		this.attributeName = src.attributeName;
	}

	@Override
	public final Object clone() {
		return new AttributeStep(this);
	}

	// == Fields

	@Override
	public final boolean equals(Object object) {
		if (!(object instanceof AttributeStep))
			return false;
		AttributeStep other = (AttributeStep) object;

		// Equality compares only the attribute name; the filter and other inherited state are not
		// consulted.
		return this.attributeName.equals(other.attributeName);
	}

	public final String getAttributeName() {
		return attributeName;
	}

	// == Methods

	@Override
	protected final void compileFilter(QueryState queryState, GOMElementType contextElementType) throws LocationPathException {
		// A null context type counts as a missing attribute, so the indexed entry gets flag 1.
		attributeMissing = (contextElementType == null || !contextElementType.hasAttrDef(attributeName));
		super.compileFilter(queryState, contextElementType);
	}

	@Override
	final void applyTo(TemplateTraversal traversal) {
		if (traversal.kind == 2) {
			int flags = attributeMissing ? 1 : 0;
			if (query != null)
				traversal.addQueryIndexed(query, attributeName, flags);
			else
				traversal.addNodeIndexed(getTemplate(), attributeName, flags);
		}

		super.applyTo(traversal);
	}

	@Override
	public final String format(Element2 currentContext, int flags) {
		StringBuffer buffer = new StringBuffer();

		// Flag bit 1 selects the long form "axisName::name"; otherwise the short "@name" form is
		// written.
		if ((flags & 1) != 0)
			buffer.append(axisName(32)).append("::");
		else
			buffer.append('@');
		buffer.append(attributeName);

		return buffer.toString();
	}

	@Override
	public final void bind(Element2 currentContext) throws LocationPathException {
		if (currentContext.getAttribute(attributeName) == null)
			throw new LocationPathException(StringUtil.format("The step's context element type '%1%' has no declared attribute '%2%'.", currentContext
					.getDisplayName(), attributeName));
	}
}
