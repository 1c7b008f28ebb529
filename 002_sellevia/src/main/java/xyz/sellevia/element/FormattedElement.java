/*
 * A section element of one of the ElementTypes kinds that carries a description, a disabled and a
 * collapsed flag, an enabling condition, and a formatter for its formatting properties. Each
 * element creates its own formatter and parents it to the element context. Messages, property
 * queries and template traversals go to the formatter before the element's own handling or the
 * inherited group behaviour. readProperty restores DESCR, COND, FMT and the two flags, and
 * writeBody with appendDisabledFlag writes them back out.
 */
package xyz.sellevia.element;

import java.io.IOException;
import java.util.Iterator;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.ValueStore;

public class FormattedElement
	extends GroupElement
	implements

	ConditionalElement,
	SectionElement
{
	/**
	 * Index into SECTION_NAMES and the type tables; getKind returns it and toString uses it.
	 */
	private int		typeIndex;
	private boolean	collapsed = false;

	// element properties

	private String
		description = StringUtil.EMPTY;

	private boolean
		disabled = false;

	private TemplateQuery
		condition = new TemplateQuery(this, "Enabling Condition", ValueTypes.BOOLEAN);

	private PropertyNode
		formatter = null;

	//************************************************************

	public FormattedElement(

		ElementContext context,
		int kind,
		String special,
		String end,
		int id)
	{
		super(context, special, end, id);
		typeIndex = kind;

		formatter = new ElementFormatter(this);
		// The cast throws ClassCastException if the context is not also a ValueStore; the context
		// becomes the formatter's parent store.
		formatter.setParent((ValueStore)context);
	}

	protected FormattedElement(

		ElementContext context,
		FormattedElement source)
	{
		super(context, source);

		typeIndex = source.typeIndex;
		collapsed = source.collapsed;

		// element properties

		description	= source.description;
		disabled	= source.disabled;

		// The condition and the formatter are rebuilt around the new element rather than shared
		// with the source.
		condition
			= new TemplateQuery(this, source.condition);

		formatter	= source.formatter.withTemplate(this);
		formatter.setParent((ValueStore)context);
	}

	public FormattedElement copy(

		ElementContext context)
	{
		return new FormattedElement(context, this);
	}

	//************************************************************

	public final void dispatchMessage(

		int message,
		Object[] data)
	{
		// The formatter handles each message before the inherited group handling runs.
		formatter.performAction(message, data);
		super.dispatchMessage(message, data);
	}

	//************************************************************

	final boolean handleEvent(TemplateTraversal traversal)
	{
		int i;

		// For kind 0 the traversal value is an Integer position, and both ends of startPosition to
		// endPosition are inclusive. With a range of 10 to 20, position 21 returns false at once.
		// Position 15 returns true, and the element adds itself as the node when no deeper handler
		// claimed the event.
		if(traversal.kind == 0)
		{
			if(((i = (Integer)traversal.value) < startPosition) || (i > endPosition))
				return false;

			if(handleEvent2(traversal) == false)
				traversal.addNode(this);

			return true;
		}

		return handleEvent2(traversal);
	}

	private boolean handleEvent2(TemplateTraversal traversal)
	{
		Element2 context = getContext();

		switch(traversal.kind)
		{
		case 0:
		case 1:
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
			// The formatter goes first, then the enabling condition; the first that claims the
			// event returns true and skips the inherited handler.
			if(formatter.processTemplate(traversal, context))
				return true;

			if(condition.matchEvent(traversal, context))
				return true;

			break;

		// For these kinds the formatter's result is ignored and handling always continues to the
		// inherited handler.
		case 8:
		case 14:
		case 17:
			formatter.processTemplate(traversal, context);
			break;

		// For kind 12 only a disabled element adds itself to the traversal's nodes.
		case 12:

			if(disabled)
				traversal.addNode(this);

			break;
		}

		return super.handleEvent(traversal);
	}

	//************************************************************

	public final boolean readProperty(

		int id,
		TemplateParser in)
		throws IOException, TemplateException
	{
		// Unknown ids return false and leave the element unchanged.
		switch(id)
		{
		case 1053567612:	// DISABLED
			disabled = in.readBoolean();
			return true;

		case 371810871:		// COLLAPSED
			collapsed = in.readBoolean();
			return true;

		case 64936929:		// DESCR
			description = in.readText();
			return true;

		case 2074402:		// COND
			in.readTextBinding(condition);
			return true;

		case 69741:			// FMT
			in.readOptions(formatter);
			return true;
		}

		return false;
	}

	public final void writeBody(IndentWriter out)
	{
		// An empty description or an empty condition is not written, so a later read keeps the
		// defaults for them.
		if(description.length() > 0)
			out.writeAttributeRef(description, "DESCR");

		if(condition.isNotEmpty())
			out.writeTemplateAttribute(condition, "COND");

		int depth = getDepth();

		// The formatter entries collected with this element's depth as both bounds are written in
		// sorted order under FMT.
		out.writeSortedList(

			formatter,
			formatter.collectAffected(depth, depth),
			"FMT");
	}

	public final boolean setStringProperty(

		int id,
		String value)
	{
		switch(id)
		{
		case 1053567612:	// DISABLED

			// Only the exact strings true and false are accepted; anything else, TRUE included,
			// returns false and keeps the flag, and a null value throws NullPointerException.
			if(value.equals("true"))
				disabled = true;

			else if(value.equals("false"))
				disabled = false;

			else return false;

			return true;

		case 371810871:		// COLLAPSED

			if(value.equals("true"))
				collapsed = true;

			else if(value.equals("false"))
				collapsed = false;

			else return false;

			return true;
		}

		return false;
	}

	//************************************************************

	public final void appendDisabledFlag(

		IndentWriter out,
		StringBuffer line)
	{
		// Each flag is written only when it is true, so an absent attribute reads back as the
		// false default.
		if(disabled)
			out.appendBoolAttribute(line, "DISABLED", disabled);

		if(collapsed)
			out.appendBoolAttribute(line, "COLLAPSED", collapsed);
	}

	//************************************************************

	public final Object getPropertyValue(

		int id)
	{
		return formatter.getPropertyValue(id);
	}

	//************************************************************

	public final boolean isSetLocally(int id)
	{
		return formatter.isSetLocally(id);
	}

	public final boolean isSpecified(int id)
	{
		return formatter.isSpecified(id);
	}

	//************************************************************

	public final boolean hasEntry(int id)
	{
		return formatter.hasEntry(id);
	}

	public final ValueStore getChild(int id)
	{
		return formatter.getChild(id);
	}

	public final PropertyNode getFormatter()
	{
		return formatter;
	}

	//************************************************************

	public final TemplateNode getTemplate()
	{
		return this;
	}

	public Object clone()
	{
		// The clone is placed in the same parent context as the original.
		return copy(parent);
	}

	//************************************************************

	public final int getKind()
	{
		return typeIndex;
	}

	//************************************************************

	public String toString()
	{
		String[]
			names = SECTION_NAMES;

		// Under a stock-section parent the parent's section name goes first, so parent name X and
		// own name Y give X Y.
		String name = names[typeIndex];

		if(AbstractStockSection.class.isInstance(parent))
			name = StringUtil.format(

				"%1% %2%",

				names[((SectionElement)parent).getKind()],
				name);

		return name;
	}

	//************************************************************

	public final String getPrefix()
	{
		return description;
	}

	public final String getSuffix()
	{
		return null;
	}

	//************************************************************

	public final String getDescription()
	{
		return description;
	}

	public final void setDescription(String description)
	{
		// A null description is ignored; any other value is stored trimmed.
		if(description != null)
			this.description = description.trim();
	}

	//************************************************************

	public final boolean isDisabled()
	{
		return disabled;
	}

	public final void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	//************************************************************

	public final boolean isSpecial()
	{
		// Reports the collapsed flag.
		return collapsed;
	}

	public final void setCollapsed(boolean collapsed)
	{
		this.collapsed = collapsed;
	}

	//************************************************************

	public final String getKey()
	{
		return toString();
	}

	public final TemplateNode getParentNode()
	{
		return parent.getTemplate();
	}

	public final Template getContainingTemplate()
	{
		return getTemplateContext();
	}

	public final Iterator iterateChildren()
	{
		return elements.iterator();
	}

	public final boolean removeSection(
		SectionElement child)
	{
		// Throws ClassCastException for a child that is not an AbstractStockSection.
		return removeElement((AbstractStockSection)child);
	}

	//************************************************************

	public final void setMatchingEt(Element2 contextNode)
	{
		// no-op
	}

	/**
	 * No matching element is stored: setMatchingEt ignores its argument, this always returns null,
	 * and getContextExpression returns null as well.
	 */
	public final Element2 getMatchingEt()
	{
		return null;
	}

	//************************************************************

	public final TemplateQuery getContextExpression()
	{
		return null;
	}

	public final TemplateQuery getEnablingCondition()
	{
		return condition;
	}

	public final boolean hasEnablingCondition()
	{
		return condition.isNotEmpty();
	}

	public final int getMinIndex()
	{
		return startPosition;
	}

	//************************************************************

	public GroupElement copyGroupFor(

		ElementContext context)
	{
		// copyGroupFor and copyFor both delegate to copy, so a subclass that overrides copy
		// changes all three.
		return copy(context);
	}

	public Section copyFor(

		ElementContext context)
	{
		return copy(context);
	}
}
