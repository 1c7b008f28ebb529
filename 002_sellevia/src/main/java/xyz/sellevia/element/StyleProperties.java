package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.Option;
import xyz.sellevia.util.property.ValueStore;

/**
 * Property collection of a Style.
 */
public final class StyleProperties
	extends PropertyNode
{
	private Style owner;

	StyleProperties(Style owner, int type)
	{
		// The common properties are added first, then the blocks for the given type.
		this.owner = owner;

		// Include common properties
		addEntries(ElementProperties.styleProperties);
		addExtras(ElementProperties.styleGroups);

		// Copy block properties
		findInScope(type);
	}

	/**
	 * Copies are made with parent specified
	 */
	private StyleProperties(Style owner, StyleProperties source) {
		super(source);
		// Keeps the source's entries but binds them to the new owner.
		this.owner = owner;
	}

	public final PropertyNode withTemplate(TemplateOwner template)
	{
		return new StyleProperties((Style)template, this);
	}

	protected final TemplateNode getTemplate()
	{
		return owner;
	}

	///////////////////////////////////////////////////////////
	// Content processing
	///////////////////////////////////////////////////////////

	/**
	 * Adds the property blocks for the given style type.
	 */
	final void findInScope(int type)
	{
		boolean init = false;

		switch (type) {
			case 0:
			case 1:
				init = setupProperties(ElementProperties.textProperties, ElementProperties.textGroups, new int[] { 16777216 });
				// A paragraph style gets the text block plus the paragraph block. Initialisation
				// runs if either block was newly added.
				if (type == 1 && setupProperties(ElementProperties.paragraphProperties, ElementProperties.paragraphGroups, new int[] { 50331648 })) {
					init = true;
				}
				break;
			case 2:
				init = setupProperties(ElementProperties.tableProperties, ElementProperties.tableGroups, new int[] { 100663297 });
				break;
			case 3:
				init = setupProperties(ElementProperties.tableRowProperties, ElementProperties.tableRowGroups, new int[] { 117440513 });
				break;
			case 4:
				init = setupProperties(ElementProperties.tableCellProperties, ElementProperties.tableCellGroups, new int[] {
						134217729,
						134217731,
						135266304,
						135266305,
						140509185,
						140509186
					});
				break;
			case 5:
				init = setupProperties(ElementProperties.ruleProperties, ElementProperties.ruleGroups, new int[] { 184549377 });
				break;
		}

		// Runs only when some block was newly added. A repeated call with the same type adds
		// nothing and skips init.
		if (init) {
			super.init();
		}
	}

	/**
	 * Copies the properties not listed in blockMap (which follows the order of props),
	 * then the groups. Returns false without copying if the first such property is
	 * already present.
	 */
	private boolean setupProperties(Property[] props, Option[] groups, int[] blockMap)
	{
		int cx, first, code, max;
		boolean keep;

		/////////////////////////////////////////////////
		// Copy block properties
		/////////////////////////////////////////////////

		keep = false;

		// blockMap is matched in order against props. A listed code that is out of order is not
		// skipped and gets copied.
		for (cx = + 0, max = props.length, first = 0; cx < max; cx++)
		{
			code = props[cx].getFlags();

			// Skip listed code
			if (first < blockMap.length && blockMap[first] == code) {
				first++;
			}
			else
			{
				// Only the first copied code is checked. If it is already present, the block is
				// treated as complete and the groups are not added either.
				if (!keep && containsId(code)) {
					return false;
				}

				addEntry((Property)(props[cx].clone()));
				keep = true;
			}
		}

		/////////////////////////////////////////////////
		// Copy group properties
		/////////////////////////////////////////////////

		for (cx = + 0, max = groups.length; cx < max; cx++) {
			addExtra(groups[cx]);
		}
		return true;
	}

	/////////////////////////////////////////////////////////////
	// Propagation
	/////////////////////////////////////////////////////////////

	/**
	 * Table codes are resolved directly; row and cell codes with a variant in
	 * bits 8-11 fall back to the base code.
	 */
	public final boolean hasParentValue(int code)
	{
		switch (code & 0x7f000000)
		{
			case 100663296:
				// Table codes are always resolved from the direct value and never from the
				// superclass.
				return isDefaultSet(code);

			case 117440512:
				// Bits 8-11 select a variant. For example, 0x07300100 falls back to base
				// 0x07300000 if that base is set locally in this same store.
				if ((code & 0x7ffff000) == 120586240 && (code & 0xf00) != 0 && isSetLocally(code & ~0xf00)) {
					return true;
				}
				break;

			case 134217728:
				if ((code & 0x7ffff000) == 139460608 && (code & 0xf00) != 0 && isSetLocally(code & ~0xf00)) {
					return true;
				}
				break;
		}
		return super.hasParentValue(code);
	}

	public final Object getParentValue(int code)
	{
		switch (code & 0x7f000000)
		{
			case 100663296:
				return getDefaultValue(code);

			case 117440512:
				if ((code & 0x7ffff000) == 120586240 && (code & 0xf00) != 0) {
					int base = code & ~0xf00;
					if (isSetLocally(base)) return getPropertyValue(base);
				}
				break;

			case 134217728:
				if ((code & 0x7ffff000) == 139460608 && (code & 0xf00) != 0) {
					int base = code & ~0xf00;
					if (isSetLocally(base)) return getPropertyValue(base);
				}
				break;
		}
		return super.getParentValue(code);
	}

	protected final ValueStore getParentAt(int code)
	{
		switch (code & 0x7f000000)
		{
			case 100663296:
				return resolveDefault(code);

			case 117440512:
				if ((code & 0x7ffff000) == 120586240 && (code & 0xf00) != 0 && isSetLocally(code & ~0xf00)) {
					return this;
				}
				break;

			case 134217728:
				if ((code & 0x7ffff000) == 139460608 && (code & 0xf00) != 0 && isSetLocally(code & ~0xf00)) {
					return this;
				}
				break;
		}
		return super.getParentAt(code);
	}

	/////////////////////////////////////////////////////////////
	// Overrides from PropertyNode
	/////////////////////////////////////////////////////////////

	// The style type is provided by the owner
	public final boolean hasCustomValue(int code) {
		// Only this one code is custom. It reads and writes the owner's type field, and the setter
		// ignores values that are not Numbers.
		return (code != 234881026 ? false : true);
	}

	public final Object getCustomValue(int code) {
		return (code != 234881026 ? null : MathUtil.toInteger(owner.type));
	}

	public final void setCustomValue(int code, Object value) {
		if (code == 234881026 && value instanceof Number) {
			owner.type = ((Number)value).intValue();
		}
	}
}
