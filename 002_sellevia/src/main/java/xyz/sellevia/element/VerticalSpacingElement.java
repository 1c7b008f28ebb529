/*
 * A vertical spacing element whose height is kept either directly in entry 202375169 or as a
 * percentage of the template's content width in entry 202375170. VerticalSpacingProperties derives
 * each of these from the other. setSpacing writes the percentage when that is set locally, and the
 * height otherwise.
 */
package xyz.sellevia.element;

import xyz.sellevia.util.MathUtil;

public class VerticalSpacingElement extends TemplateNode
{
	public VerticalSpacingElement()
	{
		Property components;

		body = new VerticalSpacingProperties(this);
		(components = (Property)body.getEntryById(1946157056)).setOption(528, false);
		components.setOption(32, true);
		components.setDefaultValue(MathUtil.toValue(20));
	}

	//************************************************************
	// *** copy constructor only ***

	private VerticalSpacingElement(

		VerticalSpacingElement e)
	{
		super(e);
	}

	//************************************************************

	public final TemplateElement copy()
	{
		return new VerticalSpacingElement(this);
	}

	//************************************************************

	/**

	@return the height of the space
	*/

	public final float getSpacing()
	{
		return body.getFloat(202375169);
	}

	//************************************************************

	/**

	@param height the height of the space
	*/

	public final void setSpacing(float height)
	{
		// when the percentage is set locally, store the height
		// as a percentage of the content width
		if(body.isSetLocally(202375170))
		{
			DocTemplate template
				= getTemplateContext();

			// The height is converted to points first, so with a content width of 400 points a
			// height of 100 points stores 25. refreshAt then updates the height entry from the new
			// percentage.
			float percent = MathUtil.round(template.
				unit.toPoints(height) / template.
					getContentWidth() * 100);

			body.setFloatValue(202375170, percent);
			body.refreshAt(202375169);
		}
		else
		{
			body.setFloatValue(202375169, height);
		}
	}

	//************************************************************

	public final int getType()
	{
		return 10;
	}

	//************************************************************

	public final int[] getSubtypeIds(int typeId)
	{
		// Type ids 2, 4, 5, 12 and 16 allow the vertical spacing and par subtypes; every other id
		// gets only the none type.
		switch(typeId)
		{
		case 2:
		case 4:
		case 5:
		case 12:
		case 16:

			return ElementTypes.verticalSpacingTypes;

		default:

			return ElementTypes.noneTypes;
		}
	}
}
