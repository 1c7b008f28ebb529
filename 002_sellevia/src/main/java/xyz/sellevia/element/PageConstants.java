package xyz.sellevia.element;

/**
 * Values, names and labels of enumerated template settings.
 */
public interface PageConstants
{
	/**
	 * Horizontal alignment values.
	 */
	final int[] alignHValues =
	{
		0,	// left
		1,	// center
		2,	// right
	};
	/**
	 * UI labels for horizontal alignment.
	 */
	final String[] alignHLabels =
	{
		"Left",
		"Center",
		"Right",
	};
	/**
	 * Vertical alignment values.
	 */
	final int[] alignVValues =
	{
		0,	// top
		1,	// center
		2,	// bottom
	};
	/**
	 * UI labels for vertical alignment.
	 */
	final String[] alignVLabels =
	{
		"Top",
		"Center",
		"Bottom",
	};
	/**
	 * Value i pairs with vertAlignNames[i] and vertAlignLabels[i]. The three arrays must stay the
	 * same length.
	 */
	final int[] vertAlignValues =
	{
		0,
		1,
		2,
		3,
		4,
		5,
	};
	final String[] vertAlignNames =
	{
		"default",
		"bottom",	"middle",	"top",
		"left",		"right",
	};
	final String[] vertAlignLabels =
	{
		"Default",
		"Bottom (text line)",
		"Middle (text line)",
		"Top (text line)",
		"Left (margin)",
		"Right (margin)",
	};
	/**
	 * Values, names and labels are parallel, as with the other groups here.
	 */
	final int[] scriptValues =
	{
		0,
		1,
		2,
	};
	/**
	 * Names of the text script settings.
	 */
	final String[] scriptNames =
	{
		"none",
		"sub",	"super",
	};
	/**
	 * UI labels for text script.
	 */
	final String[] scriptLabels =
	{
		"None",
		"Subscript",	"Superscript",
	};
	final int[] linkValues =
	{
		0,
		1,
		2,
	};
	/**
	 * Names of the link settings.
	 */
	final String[] linkNames =
	{
		"default",
		"none",	"style",
	};
	/**
	 * UI labels for links.
	 */
	final String[] linkLabels =
	{
		"Default",
		"None",	"With special style",
	};
	/**
	 * Value i pairs with overrideNames[i] and overrideLabels[i].
	 */
	final int[] overrideValues =
	{
		0,
		1, 2, 3,
	};
	final String[] overrideNames =
	{
		"replace",
		"modify",	"override",	"hover",
	};
	final String[] overrideLabels =
	{
		"Replace default formatting",
		"Modify default formatting",	"Apply within hyperlink",	"For hover only",
	};
	/**
	 * One index selects a paper in every size array. Custom (4) has all sizes zero.
	 */
	final int[] paperValues =
	{
		0, 1, 2, 3, 4,
	};
	/**
	 * Names of the standard paper sizes.
	 */
	final String[] paperNames =
	{
		"Letter",	"Legal",	"A3",	"A4",	"Custom",
	};
	/**
	 * Paper widths in millimeters.
	 */
	final float[] paperWidths =
	{
		215.9F,	215.9F,	297.0F,	210.0F,	0.0F,
	};
	/**
	 * Paper heights in millimeters.
	 */
	final float[] paperHeights =
	{
		279.4F,	355.6F,	420.0F,	297.0F,	0.0F,
	};
	/**
	 * Paper widths in inches.
	 */
	final float[] paperWidthInches =
	{
		8.5F,	8.5F,	11.69F,	8.27F,	0.0F,
	};
	/**
	 * Paper heights in inches.
	 */
	final float[] paperHeightInches =
	{
		11.0F,	14.0F,	16.54F,	11.69F,	0.0F,
	};
	/**
	 * Paper widths in points.
	 */
	final float[] paperWidthPoints =
	{
		612.0F,	612.0F,	841.7F,	595.4F,	0.0F,
	};
	/**
	 * Paper heights in points.
	 */
	final float[] paperHeightPoints =
	{
		792.0F,	1008.0F,	1190.9F,	841.7F,	0.0F,
	};
	/**
	 * Paper widths in twips.
	 */
	final float[] paperWidthTwips =
	{
		12240.0F,	12240.0F,	16833.6F,	11908.801F,	0.0F,
	};
	/**
	 * Paper heights in twips.
	 */
	final float[] paperHeightTwips =
	{
		15840.0F,	20160.0F,	23817.602F,	16833.6F,	0.0F,
	};
	final int[] orientationValues =
	{
		0, 1,
	};
	final String[] orientationNames =
	{
		"Portrait",	"Landscape",
	};
	final int[] borderValues =
	{
		0, 1, 2, 3, 4,
	};
	/**
	 * Names of the border styles.
	 */
	final String[] borderNames =
	{
		"none",	"solid",	"double",
		"dashed", "dotted",
	};
	final int[] borderWidthValues =
	{
		0, 1, 2,
	};
	/**
	 * Names of the border widths.
	 */
	final String[] borderWidthNames =
	{
		"thin",	"medium",	"thick",
	};
	/**
	 * Value i pairs with spaceNames[i] and spaceLabels[i].
	 */
	final int[] spaceValues =
	{
		0,
		1,
		2,
		3,
		4,
		5,
	};

	final String[] spaceNames =
	{
		"none",
		"space",	"text",	"nbsp",
		"nbtxt",	"nl",
	};

	final String[] spaceLabels =
	{
		"None",
		"Space",	"Text",	"Nonbreaking Space",
		"Nonbreaking Text",	"New Line",
	};
	/**
	 * Value i pairs with styleTypeLabels[i]. 5 is the horizontal rule style.
	 */
	final int[] styleTypeValues =
	{
		0, 1, 2,
		3,
		4,
		5,
	};
	final String[] styleTypeLabels =
	{
		"Character Style",
		"Paragraph Style",	"Table Style",
		"Table Row Style",	"Table Cell Style",	"Horizontal Rule Style",
	};
	final int[] tableValues =
	{
		0, 1, 2,
	};

	/**
	 * Value i pairs with widthModeNames[i].
	 */
	final int[] widthModeValues =
	{
		0, 1, 2, 3,
	};

	final String[] widthModeNames =
	{
		"Auto",	"Relative",	"Fixed",	"Minimal",
	};
	final int[] listTypeValues =
	{
		0,
		1,
		2,
	};
	final String[] listTypeNames =
	{
		"unordered",
		"ordered",	"delimited",
	};
	final String[] listTypeLabels =
	{
		"Bulleted List",
		"Numbered List",	"Delimited List",
	};
	/**
	 * Value i pairs with bulletNames[i] and bulletLabels[i]. Only entries 4–8 differ between names
	 * and labels.
	 */
	final int[] bulletValues =
	{
		0, 1, 2, 3, 4, 5, 6, 7, 8,
	};
	final String[] bulletNames =
	{
		"disc",
		"circle",	"square",	"none",
		"decimal",	"upper-roman",	"lower-roman",	"upper-alpha",
		"lower-alpha",
	};

	/**
	 * UI labels for the bullets.
	 *
	 * @see #bulletValues
	 */
	final String[] bulletLabels =
	{
		"disc",
		"circle",	"square",	"none",
		"1, 2, 3, ...",	"I, II, III, ...",	"i, ii, iii, ...",	"A, B, C, ...",
		"a, b, c, ...",
	};
	/**
	 * Together with numberValuesExt, this covers all nine bullet values 0–8.
	 */
	final int[] numberValues =
	{
		0, 1, 2, 3,
	};
	final int[] numberValuesExt =
	{
		4, 5, 6, 7, 8,
	};
}
