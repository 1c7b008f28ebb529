/*
 * Holds the formatting properties of one FormattedElement and acts as the template node behind
 * them. The property and option tables pair up by position: text with text groups, text flow with
 * text-flow groups, paragraph with paragraph groups, and table row with table-row groups.
 * withTemplate copies an existing formatter's state for a new owner. init registers the formatter
 * as listener on entry 117440513, so visiting that entry keeps the inherited parentValue in step
 * with it.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.util.property.Option;
import xyz.sellevia.util.property.PropertyTable;

final class ElementFormatter extends PropertyNode
{
	private static final Property[][]
		formatterTypes =

		{
			ElementProperties.textProperties,
			ElementProperties.textFlowProperties,
			ElementProperties.paragraphProperties,
			ElementProperties.tableRowProperties,
		};

	private static final Option[][]

		formatterNames =
		{
			ElementProperties.textGroups,
			ElementProperties.textFlowGroups,
			ElementProperties.paragraphGroups,
			ElementProperties.tableRowGroups,
		};

	//************************************************************
	// the element this formatter belongs to

	private FormattedElement
		owner;

	//************************************************************

	ElementFormatter(

		FormattedElement element)
	{
		super(formatterTypes, formatterNames);
		owner = element;
	}

	private ElementFormatter(

		FormattedElement element,
		ElementFormatter source)
	{
		super(source);
		owner = element;
	}

	//************************************************************

	protected final TemplateNode getTemplate()
	{
		return owner;
	}

	//************************************************************

	public final PropertyNode withTemplate(

		TemplateOwner element)
	{
		// Throws ClassCastException unless the new owner is a FormattedElement; the copying super
		// constructor carries this formatter's entries over.
		return new ElementFormatter((FormattedElement)element, this);
	}

	//************************************************************
	// initialization

	protected final void init()
	{
		super.init();

		xyz.sellevia.util.property.Property property
			= getEntryById(117440513);

		if(property != null)
			property.setListener(this);
	}

	public final void visit(

		xyz.sellevia.util.property.Property e)
	{
		// Only the entry whose flags equal 117440513 updates parentValue; if that entry has no
		// value, parentValue is cleared to null before the usual visit.
		if(e.getFlags() == 117440513)
			parentValue = e.hasValue() ? (StyleAttribute)e : null;

		super.visit(e);
	}

	/**
	 * For ids in this group a default value also counts as specified. For example 117440513, which
	 * is 0x07000001, masks to 0x07000000 and takes the hasValueOrDefault path.
	 */
	public final boolean isSpecified(int id)
	{
		// entries of the 0x07000000 group
		if((id & 0x7f000000) == 117440512)
			return hasValueOrDefault(id);

		return super.isSpecified(id);
	}
}
