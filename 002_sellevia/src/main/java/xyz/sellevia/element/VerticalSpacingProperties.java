/*
 * Supplies the property entries of a vertical spacing element and the inherited values of its
 * height, of its percentage of the content width and of entry 203423745. Height and percentage are
 * derived from each other through the template's content width and unit, with the same conversion
 * that VerticalSpacingElement.setSpacing uses when writing. init caches the percentage entry that
 * getParentValue reads when deriving the height.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.property.Option;

final class VerticalSpacingProperties extends TemplateContainer
{
	private static final Property[][]
		propertyTypes =
		{
			ElementProperties.rowProperties,
			ElementProperties.spacerProperties,
		};

	private static final Option[][]
		propertyNames =
		{
			ElementProperties.rowGroups,
			ElementProperties.spacerGroups,
		};

	//************************************************************

	private Property
		spacingValue;

	//************************************************************

	public VerticalSpacingProperties(

		VerticalSpacingElement element)
	{
		super(element, propertyTypes, propertyNames);
	}

	//************************************************************
	// *** copy constructor only ***

	private VerticalSpacingProperties(

		VerticalSpacingElement element,
		VerticalSpacingProperties oldGroup)
	{
		super(element, oldGroup);
	}

	//************************************************************

	public final PropertyNode withTemplate(

		TemplateOwner element)
	{
		return new VerticalSpacingProperties(
			(VerticalSpacingElement)element, this);
	}

	//************************************************************

	protected final void init()
	{
		super.init();

		// Must run before getParentValue is asked for 202375169, which reads this field.
		spacingValue = (Property)
			getEntryById(202375170);
	}

	//************************************************************

	public final boolean hasParentValue(int id)
	{
		// These three ids always report a parent value, which getParentValue computes.
		switch(id)
		{
		case 202375169:
		case 202375170:

		case 203423745:

			return true;

		default:

			return super.hasParentValue(id);
		}
	}

	//************************************************************

	public final Object getParentValue(int id)
	{
		switch(id)
		{
		case 202375169:

			// height derived from the percentage of the content width
			if(spacingValue.hasValue())
			{
				// With a content width of 400 points and 25 percent, 100 points is converted to
				// the template unit and rounded to it. Without a percentage the height is
				// MathUtil.UNSET.
				DocTemplate template =
					node.getTemplateContext();

				MeasureUnit measure = template.unit;
				float percent = ((Number)spacingValue.getValue()).floatValue();

				return measure.roundToUnit(measure.fromPoints(
					template.getContentWidth() * percent / 100f));
			}

			return MathUtil.UNSET;

		case 202375170:
		{
			// percentage of the content width derived from the height
			DocTemplate template =
				node.getTemplateContext();

			// The inverse of the case above: the height is converted to points and divided by the
			// content width, so 100 points on 400 gives 25.
			float height = getFloat(202375169);

			return MathUtil.round(template.unit.
				toPoints(height) / template.getContentWidth() * 100);
		}

		case 203423745:

			// True only when entry 1946157056 holds 7.
			return getInt(1946157056) == 7
				? Boolean.TRUE
				: Boolean.FALSE;

		default:

			return super.getParentValue(id);
		}
	}
}
