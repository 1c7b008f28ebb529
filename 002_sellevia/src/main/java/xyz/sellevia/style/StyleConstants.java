package xyz.sellevia.style;

import xyz.sellevia.element.PageConstants;

/**
 * HTML and CSS keywords, indexed by the values of the template properties.
 */
final class StyleConstants
{
	/** Values of the "html.output.css.units" option: relative (em, %), pixels, points. */
	static final int[] unitCodes = { 0, 1, 2 };
	static final String[] unitNames = { "relative", "pixels", "points" };

	/** align attribute values: left, center, right. */
	static final String[] horizontalAlignments = { "left", "center", "right" };

	/** valign attribute values: top, center, bottom. */
	static final String[] verticalAlignments = { "top", "middle", "bottom" };

	/** CSS list-style-type by bullet value; the template's bullet names are the CSS keywords. */
	static final String[] listStyleTypes = PageConstants.bulletNames;

	/** CSS border-style by border style value; the template's border names are the CSS keywords. */
	static final String[] borderStyles = PageConstants.borderNames;

	private StyleConstants()
	{
	}
}
