/*
 * Base of template elements: holds a description, a disabled flag, four TemplateQuery expressions,
 * an optional matching element type, a PropertyNode body and optional lists of hyperlinks and
 * targets. Value-store queries are answered by the body, and the context element is the element's
 * own type when set, else the one inherited from the parent. Traversals enter through
 * matchesEvent, which filters kind 0 by index, then handleEvent, which asks the body, then links,
 * then targets, then the query expressions. readProperty parses keyed properties from a
 * TemplateParser, and writeTo writes them back followed by body formatting, links, targets and the
 * writeBody hook.
 */
package xyz.sellevia.element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.UnionType;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.ValueStore;

/**
 * Abstract base class of SelleVia template elements.
 */
public abstract class TemplateElement extends ForwardingElementContext
		implements ConditionalElement, HyperOwner, ValueWriter {

	/**
	 * Indexed by getType() through getTypeName, so getType must return 0 to 18 or toString throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] TYPE_NAMES = { /* 0 */ "???",
			/* 1 */ "Area Section",
			/* 2 */ "Folder Section",

			/* 3 */ "Element Iterator",
			/* 4 */ "Attribute Iterator",
			/* 5 */ "Call Stock-Section",
			/* 6 */ "Call Template",
			/* 7 */ "Query Section",

			/* 8 */ "Control Group",
			/* 9 */ "Horizontal Rule",
			/* 10 */ "Vertical Spacer",
			/* 11 */ "Page Break",

			/* 12 */ "Text Control",
			/* 13 */ "Data Control",
			/* 14 */ "Separator Control",
			/* 15 */ "Image Control",
			/* 16 */ "Panel Control",
			/* 17 */ "Call Stock-Section Control",
			/* 18 */ "Call Template Control",
	};

	public static final int[] ALL_TYPE_IDS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17,
			18 };
	/**
	 * Type ids 1 to 7 cover the names from "Area Section" to "Query Section".
	 */
	public static final int[] SECTION_TYPE_IDS = { 1, 2, 3, 4, 5, 6, 7 };
	/**
	 * Includes id 0 and leaves out 5.
	 */
	public static final int[] ITEM_TYPE_IDS = { 0, 1, 2, 3, 4, 6, 7 };
	/**
	 * Not in ascending order: 10 comes before 9.
	 */
	public static final int[] LAYOUT_TYPE_IDS = { 8, 10, 9, 11 };
	public static final int[] CONTROL_TYPE_IDS = { 12, 13, 14, 15, 16, 17, 18 };

	/**
	 * setDescription ignores null and trims; readProperty assigns the parser text unchanged.
	 */
	protected String description = StringUtil.EMPTY;
	private boolean disabled = false;
	/**
	 * Owned by this element and typed boolean; handleEvent matches it against the inherited
	 * context, not against elementType.
	 */
	private TemplateQuery enablingCondition = new TemplateQuery(this,
			"Enabling Condition", ValueTypes.BOOLEAN);
	/**
	 * When non-empty, acceptsElementType accepts any element type.
	 */
	private TemplateQuery contextExpression = new TemplateQuery(this,
			"Expression for New Context Element", GOMElement.CLASS);

	/**
	 * When set, it overrides the inherited context element in getContext.
	 */
	protected Element2 elementType = null;
	private TemplateQuery initExpression = new TemplateQuery(this, "Init Expression");
	private TemplateQuery finishExpression = new TemplateQuery(this, "Finish Expression");
	/**
	 * Target of all value-store calls; it must be set before the copy constructor,
	 * setParentContext or any property query runs.
	 */
	protected PropertyNode body;

	/**
	 * Hyperlinks, kept as null while there are none.
	 */
	private List children = null;
	/**
	 * Hyper targets, kept as null while there are none.
	 */
	private List properties = null;

	protected int minIndex, maxIndex; // index range matched by traversals of kind 0

	public TemplateElement() {
	}

	/**
	 * Each query is rebuilt with this element as owner, elementType is shared, the body comes from
	 * withTemplate(this), and each link and target is cloned and given this element as owner;
	 * other.body must be non-null.
	 */
	protected TemplateElement(TemplateElement other) {
		description = other.description;
		disabled = other.disabled;
		enablingCondition = new TemplateQuery(this, other.enablingCondition);
		contextExpression = new TemplateQuery(this, other.contextExpression);
		elementType = other.elementType;
		initExpression = new TemplateQuery(this, other.initExpression);
		finishExpression = new TemplateQuery(this, other.finishExpression);

		body = other.body.withTemplate((TemplateOwner) this);

		if (other.children != null) {
			List oc = other.children;
			children = new ArrayList(oc.size());
			for (Iterator i = oc.iterator(); i.hasNext();) {
				HyperLinkBase link, cc;
				(cc = (HyperLinkBase) (link = (HyperLinkBase) i.next()).clone()).setOwner(this);
				children.add(cc);
			}
		}
		if (other.properties != null) {
			List op = other.properties;
			properties = new ArrayList(op.size());
			for (Iterator i = op.iterator(); i.hasNext();) {
				HyperTarget target, pc;
				(pc = (HyperTarget) (target = (HyperTarget) i.next()).clone()).setOwner(this);
				properties.add(pc);
			}
		}
	}
	
	public abstract int getType();

	public abstract TemplateElement copy();

	public abstract void setParentSection(Section parent);

	public abstract Section getParentSection();

	@Override
	public final TemplateNode getTemplate() { return this; }

	/**
	 * Yields the bare type name when there is no element type; otherwise the type name is
	 * formatted together with the type's display name.
	 */
	@Override
	public String toString() {
		String s;
		if (elementType != null) {
			s = StringUtil.format("%1% for '%2%'",
					getTypeName(), elementType.buildDisplayName(true));
		} else {
			s = getTypeName();
		}
		return s;
	}

	protected String getTypeName() {
		return TYPE_NAMES[getType()];
	}

	// property access

	@Override
	public final String getDescription() {
		return description;
	}

	/**
	 * A null argument keeps the current description.
	 */
	@Override
	public final void setDescription(String s) {
		if (s != null) {
			description = s.trim();
		}
	}

	@Override
	public final boolean isDisabled() {
		return disabled;
	}

	@Override
	public final void setDisabled(boolean disable) {
		this.disabled = disable;
	}

	@Override
	public final TemplateQuery getEnablingCondition() {
		return enablingCondition;
	}

	@Override
	public final boolean hasEnablingCondition() {
		return enablingCondition.isNotEmpty();
	}

	@Override
	public final TemplateQuery getContextExpression() {
		return contextExpression;
	}

	public final boolean hasContextExpression() {
		return contextExpression.isNotEmpty();
	}

	public final TemplateQuery getInitExpression() {
		return initExpression;
	}

	public final TemplateQuery getFinishExpression() {
		return finishExpression;
	}

	// categories

	public abstract int getCategory();

	public abstract int[] getSubtypeIds(int category);

	public final int[] getCategorySubtypeIds() {
		return getSubtypeIds(getCategory());
	}

	public abstract int getSubtypeId();

	/**
	 * Hook run by dispatchMessage for ids 2 and 4; updateContext sends id 4.
	 */
	public void onAttached() {
	}


	// nodes

	public final PropertyNode getBody() {
		return body;
	}

	@Override
	public final ValueStore getParentStore() {
		return body.getParentStore();
	}

	@Override
	public final void setParent(ValueStore parent) {
		body.setParent(parent);
	}

	@Override
	public Object getPropertyValue(int index) {
		return body.getPropertyValue(index);
	}

	@Override
	public boolean isSetLocally(int index) {
		return body.isSetLocally(index);
	}

	@Override
	public boolean isSpecified(int index) {
		return body.isSpecified(index);
	}

	@Override
	public boolean hasEntry(int index) {
		return body.hasEntry(index);
	}

	@Override
	public ValueStore getChild(int index) {
		return body.getChild(index);
	}

	/**
	 * The body is reparented as well, so property lookups inherit from the new context; the cast
	 * always holds because ElementContext extends ValueStore.
	 */
	@Override
	public final void setParentContext(ElementContext parent) {
		super.setParentContext(parent);
		body.setParent((ValueStore) parent);
	}


	// element type

	@Override
	public final void setMatchingEt(Element2 et) {
		elementType = et;
	}

	@Override
	public final Element2 getMatchingEt() {
		return elementType;
	}

	/**
	 * Ignores this element's own elementType and returns what the parent chain supplies.
	 */
	public final Element2 getInheritedElementType() {
		return super.getContext();
	}

	@Override
	public final Element2 getContext() {
		return elementType != null ? elementType : super.getContext();
	}

	/**
	 * Accepts in three cases: a context expression is set, no type is set, or this element's type
	 * is accessible from et.
	 */
	public boolean acceptsElementType(Element2 et) {
		return contextExpression.isNotEmpty()
				|| elementType == null
				|| elementType.isAccessibleFrom(et);
	}


	// links

	@Override
	public final List getLinks() {
		return children != null ? children : HyperLinkBase.emptyList;
	}

	/**
	 * An empty list is stored as null; any other list is kept as given, not copied, and every
	 * entry is given this element as owner.
	 */
	@Override
	public final void setLinks(List list) {
		if (list.isEmpty()) {
			children = null;
		} else {
			children = list;
			for (Iterator i = list.iterator(); i.hasNext(); ) {
				HyperLinkBase link = (HyperLinkBase) i.next();
				link.setOwner(this);
			}
		}
	}


	// targets

	@Override
	public final List getTargets() {
		return properties != null ? properties : HyperTarget.emptyList;
	}

	/**
	 * Same storage rule as setLinks, applied to targets.
	 */
	@Override
	public final void setTargets(List list) {
		if (list.isEmpty()) {
			properties = null;
		} else {
			properties = list;
			for (Iterator i = list.iterator(); i.hasNext(); ) {
				HyperTarget target = (HyperTarget) i.next();
				target.setOwner(this);
			}
		}
	}


	/**
	 * True if either the element's own type or the inherited context element is non-null.
	 */
	public boolean hasEffectiveElementType() {
		return this.getContext() != null;
	}


	// message and event handling

	@Override
	public void dispatchMessage(int id, Object[] args) {
		body.performAction(id, args);

		switch (id) {
			case 2:
			case 4:
				onAttached();
				break;
		}
	}


	/**
	 * For kind 0 the value must be a non-null Integer. With minIndex 3 and maxIndex 5, index 4
	 * matches: if no deeper node handles it, the element adds itself, and true is returned either
	 * way. Index 7 returns false without descending.
	 */
	final boolean matchesEvent(TemplateTraversal traversal) {
		if (traversal.kind == 0) {
			int index = (Integer) traversal.value;
			if (index >= minIndex && index <= maxIndex) {
				if (!handleEvent(traversal)) {
					traversal.addNode(this);
				}
				return true;
			} else {
				return false; // don't even try to match
			}
		} else { // regular event, pass to all TEs
			return handleEvent(traversal);
		}
	}

	/**
	 * Kind 1 first emits the template for the element type. Kind 13 skips the body; for other
	 * kinds, a body that processes the traversal ends the search with true. Kinds 8 and 17 stop
	 * after the body. Otherwise the first matching link or target wins, kind 12 collects this
	 * element when disabled, and the remaining kinds are tried against the four query expressions.
	 */
	protected boolean handleEvent(TemplateTraversal traversal) {
		if (traversal.kind == 1 && elementType != null) {
			elementType.emitTemplate(traversal, this);
		}
		// Computed once and used by the body, links, targets and the init and finish expressions.
		Element2 context = getContext(); // cache the context element
		if (traversal.kind == 13 ||
				!body.processTemplate(traversal, context)) {
			switch (traversal.kind) {
				case 8:
				case 17:
					break;

				default:

					if (children != null) {
						for (Iterator i = children.iterator(); i.hasNext(); ) {
							HyperLinkBase link = (HyperLinkBase) i.next();
							if (link.matchEvent(traversal, context)) {
								return true;
							}
						}
					}

					if (properties != null) {
						for (Iterator i = properties.iterator(); i.hasNext(); ) {
							HyperTarget target = (HyperTarget) i.next();
							if (target.matchEvent(traversal, context)) {
								return true;
							}
						}
					}

					// Adding a disabled element still returns false, so the traversal keeps
					// visiting other elements.
					if (traversal.kind == 12) {
						if (disabled) {
							traversal.addNode(this);
						}
					} else if (traversal.kind == 13) {
						// kind 13 does not look into the query expressions
					} else if (enablingCondition.matchEvent(traversal, super.getContext()) ||
							contextExpression.matchEvent(traversal, super.getContext()) ||
							initExpression.matchEvent(traversal, context) ||
							finishExpression.matchEvent(traversal, context)) {
						return true;
					}
			}
			return false;
		} else {
			return true;
		}
	}

	// element properties I/O

	public boolean isContainer() {
		return false;
	}

	/**
	 * Returns true when the id named an element property and its value was consumed, and false
	 * otherwise. The link and target lists are created on their first entry.
	 */
	public boolean readProperty(int id, TemplateParser in) throws IOException, TemplateException {
		// property ids are hash codes of the property keywords
		switch (id) {
			case 64936929:
				description = in.readText();
				return true;
			case 1053567612:
				disabled = in.readBoolean();
				return true;
			case 2074402:
				in.readTextBinding(enablingCondition);
				return true;
			case 737350184:
				in.readTextBinding(contextExpression);
				return true;

			// Both this id and the next assign elementType, so whichever is read later replaces
			// the other.
			case -357789118:
				elementType = in.readValueList();
				return true;
			case 127005745:
				elementType = in.readValue();
				return true;

			case -1736919100:
				in.readTextBinding(initExpression);
				return true;
			case -764981727:
				in.readTextBinding(finishExpression);
				return true;

			// Options are read into the body.
			case 69741:
				in.readOptions(body);
				return true;

			case 480246934:
				HyperLinkBase link = in.getElementFactory().createUrlHyperlink();
				link.setOwner(this);
				link.parse(in);
				if (children == null) {
					children = new ArrayList();
				}
				children.add(link);
				return true;

			case 811139487:
				link = in.getElementFactory().createHyperlink();
				link.setOwner(this);
				link.parse(in);
				if (children == null) {
					children = new ArrayList();
				}
				children.add(link);
				return true;

			case -862415843:
				HyperTarget target = in.getElementFactory().createHyperTarget();
				target.setOwner(this);
				target.parse(in);
				if (properties == null) {
					properties = new ArrayList();
				}
				properties.add(target);
				return true;
		}
		return false;
	}

	/**
	 * Order of output: attributes, body formatting, links, targets, then writeBody.
	 */
	public final void writeTo(IndentWriter out) {
		writeAttributes(out);
		// Body formatting is written only when getSubtypeId() is not 1.
		if (getSubtypeId() != 1) {
			// collectAffected receives the subtype id and the depth; getDepth forwards to the
			// parent, so a parent context is required here.
			out.writeSortedList(body,
					body.collectAffected(getSubtypeId(), getDepth()),
					"FMT");
		}
		if (children != null) {
			for (Iterator i = children.iterator(); i.hasNext(); ) {
				HyperLinkBase link = (HyperLinkBase) i.next();
				link.writeAttributes(out);
			}
		}
		if (properties != null) {
			for (Iterator i = properties.iterator(); i.hasNext(); ) {
				HyperTarget target = (HyperTarget) i.next();
				target.writeAttributes(out);
			}
		}
		writeBody(out);
	}

	/**
	 * Only non-default values are written: an empty description or query, or a null type, is
	 * omitted. A UnionType is written as a list of global names.
	 */
	protected void writeAttributes(IndentWriter out) {

		if (description.length() > 0) {
			out.writeAttributeRef(description, "DESCR");
		}
		if (enablingCondition.isNotEmpty()) {
			out.writeTemplateAttribute(enablingCondition, "COND");
		}
		if (contextExpression.isNotEmpty()) {
			out.writeTemplateAttribute(contextExpression, "CONTEXT_ELEMENT_EXPR");
		}
		if (elementType != null) {
			if (elementType instanceof UnionType) {
				out.writeStringList(((UnionType) elementType).getGlobalNames(),
						"MATCHING_ETS");
			} else {
				out.writeAttribute(elementType.getGlobalName(), "MATCHING_ET");
			}
		}
		if (initExpression.isNotEmpty()) {
			out.writeTemplateAttribute(initExpression, "INIT_EXPR");
		}
		if (finishExpression.isNotEmpty()) {
			out.writeTemplateAttribute(finishExpression, "FINISH_EXPR");
		}
	}

	/**
	 * Hook for subclasses; the base writes nothing after the targets.
	 */
	protected void writeBody(IndentWriter out) {
	}

	/**
	 * Only the disabled id is handled, and only the exact strings "true" and "false" are accepted;
	 * any other string returns false and leaves the flag unchanged.
	 */
	@Override
	public boolean setStringProperty(int id, String s) {
		if (id == 1053567612) {
			if (s.equals("true")) {
				disabled = true;
				return true;
			} else if (s.equals("false")) {
				disabled = false;
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends the flag only while disabled, so an enabled element adds nothing to s.
	 */
	@Override
	public void appendDisabledFlag(IndentWriter out, StringBuffer s) {
		if (disabled) {
			out.appendBoolAttribute(s, "DISABLED", disabled);
		}
	}


	// owner information

	@Override
	public final int getMinIndex() {
		return minIndex;
	}

	/**
	 * Uses the same text as toString.
	 */
	@Override
	public String getKey() {
		return toString();
	}

	/**
	 * The prefix is the description, which is empty when none is set.
	 */
	@Override
	public final String getPrefix() {
		return description;
	}

	@Override
	public String getSuffix() {
		return null;
	}

	/**
	 * The nearest TemplateNode above this element, because parent contexts forward getTemplate
	 * upward until an element returns itself.
	 */
	@Override
	public final TemplateNode getParentNode() {
		return parent.getTemplate();
	}

	/**
	 * Resolved through the cached or parent template context, and null if neither is available.
	 */
	@Override
	public final Template getContainingTemplate() {
		return getTemplateContext();
	}

}
