/*
 * Attaches a style, or an expression, to an OutputDirective, under a label and an optional boolean
 * enabling condition. The owner must be set through setOwner before getParentNode or
 * getContainingTemplate is called, since both go through owner's parent. equals treats null and
 * empty labels alike and compares styles by identity, falling back to the expressions only when
 * neither side has a style. hashCode follows the same rules. During traversal, kind 12 with the
 * flag set adds the override directly; every other event goes to the enabling condition.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.BaseTemplateNode;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.StringUtil;

/**
 * Style override attached to an output directive, with an optional
 * enabling condition.
 */
public class StyleOverride
	extends BaseTemplateNode
	implements Cloneable, Comparable, ConditionalElement
{
	/**
	 * Set only through setOwner; both parent lookups dereference it.
	 */
	private OutputDirective owner;

	// Fields...
	private String label = null;
	private Style style = null;
	private String selector = null;
	private String expression = null;

	public String toString() {
		return (label != null ? label : "???");
	}

	public Object clone()
	{
		try {
			// Returns null if cloning is refused. The copy gets its own enabling condition.
			StyleOverride copy = (StyleOverride)super.clone();
			// super.clone is shallow, so without this line the copy would share the original's
			// query object, which is tied to the original.
			copy.enablingCondition = new TemplateQuery(copy, enablingCondition);
			return copy;
		}
		catch (CloneNotSupportedException cnse) {
			return null;
		}
	}

	// Internal set method
	final void setOwner(OutputDirective directive) {
		owner = directive;
	}

	public boolean equals(Object other)
	{
		if (!(other instanceof StyleOverride)) {
			return false;
		}

		StyleOverride so = (StyleOverride)other;
		// Null and empty labels count as equal. When either has a style set, styles are compared by
		// identity and the expressions are ignored. Without a style, the expressions are compared
		// and two nulls match.
		if (!(StringUtil.isEmpty(label) ?
				StringUtil.isEmpty(so.label) : label.equals(so.label)) ||
			!(style != null || so.style != null ?
				style == so.style : (expression != null ? expression.equals(so.expression) : so.expression == null)) ||
			enabled != so.enabled ||
			!enablingCondition.equals(so.enablingCondition))
		{
			return false;
		}
		return true;
	}

	public int hashCode()
	{
		// Null and empty labels both hash to 0, and the style uses its identity hash, matching
		// equals.
		int h = StringUtil.isEmpty(label) ? 0 : label.hashCode();
		h = 31 * h + (style != null ? System.identityHashCode(style) :
			(expression != null ? expression.hashCode() : 0));
		// The enabling condition is left out of the hash, so overrides that differ only in their
		// condition collide but still compare unequal.
		return 31 * h + (enabled ? 1 : 0);
	}

	/**
	 * Comparable interface method
	 */
	public int compareTo(Object other) {
		// Orders by toString, so unlabelled overrides sort as "???", and the comparison is
		// case-sensitive.
		return toString().compareTo(other.toString());
	}

	///////////////////////////////////////////////////////////////////////
	// Property get/setters
	///////////////////////////////////////////////////////////////////////

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String value) {
		label = value;
	}

	public final Style getStyle() {
		return style;
	}

	public final void setStyle(Style style) {
		this.style = style;
	}

	final String getSelector() {
		return selector;
	}

	// Internal set method
	final void setSelector(String value) {
		selector = value;
	}

	public final String getExpression() {
		return expression;
	}

	public final void setExpression(String value) {
		expression = value;
	}

	///////////////////////////////////////////////////////////////////////
	// Visual template properties
	///////////////////////////////////////////////////////////////////////

	public final String getKey()
	{
		return StringUtil.format("Style Override for '%1%'",
			toString());
	}

	public final TemplateNode getParentNode() {
		// The parent node is the directive's parent, not the directive.
		return owner.getParent();
	}

	public final Template getContainingTemplate() {
		return owner.getParent().getContainingTemplate();
	}

	///////////////////////////////////////////////////////////////////////
	// Conditionals - ConditionalElement implementation
	///////////////////////////////////////////////////////////////////////

	private boolean enabled = false;

	public final boolean isDisabled() {
		// Returns the flag named enabled, the same flag handleEvent tests for kind 12.
		return enabled;
	}

	public final void setDisabled(boolean flag) {
		enabled = flag;
	}

	/**
	 * Built at construction with this override as its owner; clone replaces it with a query tied
	 * to the copy.
	 */
	private TemplateQuery enablingCondition =
		new TemplateQuery(this, "Enabling Condition", ValueTypes.BOOLEAN);

	public final TemplateQuery getEnablingCondition() {
		return enablingCondition;
	}

	public final boolean hasEnablingCondition() {
		return enablingCondition.isNotEmpty();
	}

	// NOT APPLICABLE
	public final String getDescription() {
		return null;
	}

	public final void setDescription(String value) {};
	public final TemplateQuery getContextExpression() { return null; }
	public final void setMatchingEt(Element2 element) { };
	public final Element2 getMatchingEt() { return null; }

	protected final boolean handleEvent(TemplateTraversal tt, GOMElementType et)
	{
		// When the flag is set, a kind 12 event adds this node and returns false without
		// consulting the condition.
		if (tt.kind == 12 && enabled) {
			tt.addNode(this);
			return false;
		}
		return enablingCondition.matchEvent(tt, et);
	}
}
