/*
 * Describes 23 element types as parallel tables indexed by type index, plus short lists of type
 * indices used as subtype sets. typeIndices runs 0 to 22, and typeNames, typeTitles,
 * typeDescriptions and typeLevels each hold one entry per index. A new type therefore needs an
 * entry at the same position in every table. For example, index 13 reads table-row, Table Row /
 * Table Fragment, table row / table fragment, at level 4.
 */
package xyz.sellevia.element;

public interface ElementTypes
{
	public static final int[]
	typeIndices =
	{
		0,
		1,
		2,
		3,
		4,
		5,
		6,
		7,
		8,
		9,
		10,
		11,
		12,
		13,
		14,
		15,
		16,
		17,
		18,
		19,
		20,
		21,
		22
	};

	/**
	 * Short identifiers, one per type index; for example, index 20 is v-spacing and index 22 is
	 * image.
	 */
	public static final String[]
	typeNames =
	{
		"none",
		"proc",
		"pars",
		"text-par",
		"table",
		"list",
		"list-delimited",
		"par",
		"text",
		"table-header",
		"table-footer",
		"table-body",
		"table-rows",
		"table-row",
		"table-fragment",
		"table-cell",
		"list-items",
		"list-item",
		"list-items-delimited",
		"list-item-delimited",
		"v-spacing",
		"page-break",
		"image"
	};

	public static final String[]
	typeTitles =
	{
		"None",
		"None",
		"Paragraphs",
		"Paragraph",
		"Table",
		"List",
		"List",
		"Paragraph",
		"Text",
		"Table Header",
		"Table Footer",
		"Table Body",
		"Table Rows",
		"Table Row / Table Fragment",
		"Table Fragment",
		"Table Cell",
		"List Items",
		"List Item",
		"List Items",
		"List Item",
		"Vertical Spacing",
		"Page Break",
		"Image",
	};

	public static final String[]
	typeDescriptions =
	{
		"none",
		"none",
		"paragraphs",
		"paragraph | text",
		"TABLE",
		"LIST",
		"LIST",
		"paragraph",
		"text",
		"table header",
		"table footer",
		"table body",
		"table rows",
		"table row / table fragment",
		"table fragment",
		"table cell",
		"list items",
		"list item",
		"list items, delimited",
		"list item | text",
		"vertical spacing",
		"page break",
		"image",
	};

	/**
	 * Levels repeat across types: par (7) shares level 2 with pars (2), and v-spacing, page-break
	 * and image all sit at level 0.
	 */
	public static final int[]
	typeLevels =
	{
		0,
		1,
		2,
		3,
		4,
		5,
		6,
		2,
		3,
		4,
		4,
		4,
		4,
		4,
		4,
		4,
		5,
		5,
		6,
		6,
		0,
		0,
		0,
	};

	/**
	 * Each array below lists indices into the tables above, so every value must stay below 23. For
	 * example, tableRowsParsTypes is table-rows, pars and text-par, and verticalSpacingTypes,
	 * which VerticalSpacingElement returns, is v-spacing followed by par.
	 */
	public static final int[]

	noneTypes =
	{
		0
	},

	procTypes =
	{
		1,
	},

	paragraphTypes =
	{
		7,
	},

	parsTypes =
	{
		2,
		3,
	},

	parsListTypes =
	{
		2,
		3,
		4,
		5,
	},

	parsTableTypes =
	{
		2,
		5,
	},

	textParTypes =
	{
		3,
	},

	textTypes =
	{
		8,
	},

	tableRowsTypes =
	{
		12,
	},

	tableRowsParsTypes =
	{
		12,
		2,
		3,
	},

	tableRowTypes =
	{
		13,
	},

	tableRowTextParTypes =
	{
		13,
		3,
	},

	tableFragmentTypes =
	{
		14,
	},

	tableCellTypes =
	{
		15
	},

	tableCellFragmentTypes =
	{
		15,
		14
	},

	listItemTypes =
	{
		17,
	},

	listItemsTypes =
	{
		17,
		16,
	},

	listItemTextParTypes =
	{
		17,
		3,
	},

	listItemsListTypes =
	{
		16,
		17,
	},

	listItemDelimitedTypes =
	{
		19,
	},

	listItemDelimitedTextTypes =
	{
		19,
		18,
	},

	listItemDelimitedParTypes =
	{
		19,
		3,
	},

	textListItemDelimitedTypes =
	{
		18,
		19,
	},

	imageTypes =
	{
		22,
	},

	verticalSpacingTypes =
	{
		20,
		7,
	},

	pageBreakTypes =
	{
		21,
	};
}
