/*
 * Describes a named style as an integer type from 0 to 5 plus a StyleProperties store that holds
 * every value, including the name, description and enabled flag. The type is fixed at construction
 * and decides which property blocks the store receives, which blocks write emits and which blocks
 * sameAs compares. The enabled flag is kept both in a field and in a property, and an enabled
 * character style hides its entries from hasEntry, isSetLocally and getChild. read and write
 * record the template lines of the declaration, and visit uses that range to answer line lookups.
 * The owning template arrives only through applyValues.
 */
package xyz.sellevia.element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.ValueAccessor;
import xyz.sellevia.util.property.ValueStore;

/**
 * A named style of one of six types (character, paragraph, table, table row,
 * table cell, horizontal rule). Each type has its own set of properties.
 */
public class Style
	extends ValueAccessor
	implements Cloneable, Comparable, TemplateNode
{
	// Class descriptor
	public static final Class styleClass = new Style().getClass();

	// Owning template
	private DocTemplate parent = null;

	// One of character, paragraph, table, etc...
	protected int type;

	// Whether the style is enabled
	protected boolean enabled = false;

	// Collection of named properties
	protected StyleProperties props;

	// Template line range of this style's declaration
	private int rangeStart, rangeEnd;

	/**
	 * Used only to build styleClass; it leaves props null and type 0.
	 */
	private Style() {} // Class descriptor only

	public Style(int type)
	{
		this.type = type;
		// The store gets the common style entries first, then the blocks for this type through
		// findInScope.
		props = new StyleProperties(this, type);
	}

	public Style(Style st, boolean enabled)
	{
		this.type = st.type;
		// withTemplate makes the copied store report the new style as its owner; parent is not
		// copied, so the copy has no template until applyValues runs.
		this.props = (StyleProperties)st.props.withTemplate(this);
		// Runs after props is assigned because it writes the enabled property and may refresh the
		// store.
		setEnabled(enabled);
	}

	// Used by subclasses that keep no properties
	Style(byte unused)
	{
		this();
	}

	public Object clone()
	{
		// Clones always start disabled, whatever this style's state.
		return new Style(this, false);
	}

	public String toString() {
		String s = getName();
		// An empty name displays as "???".
		return (s.length() > 0 ? s : "???");
	}

	public int compareByName(Style other)
	{
		// Ignores case, so "Body" and "body" compare as 0.
		return getName().compareToIgnoreCase(other.getName());
	}

	public String getName() {
		return props.getString(234881025);
	}

	public final void setName(String value) {
		props.setValueAt(234881025, value);
	}

	public final int getType() {
		return type;
	}

	public final boolean isParStyle() {
		return (type == 1 ? true : false);
	}

	public final boolean isCharStyle() {
		return (type == 0 ? true : false);
	}

	public final Object getData() {
		return props.getPropertyValue(234881027);
	}

	final void setData(Object value) {
		props.setValueAt(234881027, value);
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Set enabled state and update if needed.
	 */
	final void setEnabled(boolean value)
	{
		enabled = value;
		// Mirrors the flag into the store so that write saves it and read at 304 can restore it.
		props.setBooleanAt(234881028, value);
		refresh();
	}

	private void refresh()
	{
		// Only enabling triggers a refresh; disabling leaves the store as it was.
		if (enabled)
		{
			props.refreshAt(34668546);
		}
	}

	public final String getDescription() {
		return props.getString(234881029);
	}

	public final void setDescription(String value) {
		props.setValueAt(234881029, value);
	}

	public final String getLabel()
	{
		String s = props.getString(235929601);
		// An empty label is reported as null rather than "".
		return (s.length() > 0 ? s : null);
	}

	public final boolean isAvailable()
	{
		// Needs parent, which only applyValues sets, so calling this before actions 2 or 4 throws
		// NullPointerException.
		return (parent.getMode() != 2 && props.getBoolean(235929602));
	}

	/**
	 * StyleAttribute.getValue returns a stored style through this hook rather than returning it
	 * directly.
	 */
	protected Style self()
	{
		return this;
	}

	///////////////////////////////////////////////////////////////////////
	// PropertyNode methods
	///////////////////////////////////////////////////////////////////////

	public final DocTemplate getDocTemplate()
	{
		return parent;
	}

	public final PropertyNode getProperties()
	{
		return props;
	}

	public final void setKind(int kind)
	{
		// Adds the blocks for the given kind; findInScope adds nothing when the first property of
		// a block is already present.
		props.findInScope(kind);
	}

	public final Object getPropertyValue(int code)
	{
		return props.getPropertyValue(code);
	}

	public final boolean isSetLocally(int code)
	{
		// An enabled character style never reports a property as set locally. hasEntry and getChild
		// apply the same condition.
		if (enabled && type == 0) {
			return false;
		}
		return (props.isSetLocally(code));
	}

	public final boolean isSpecified(int code)
	{
		return hasEntry(code);
	}

	public boolean hasEntry(int code)
	{
		// Enabled character styles report no entries
		if ((enabled && type == 0) || !props.hasEntry(code)) {
			return false;
		}
		return true;
	}

	public ValueStore getChild(int code)
	{
		// Inverse of hasEntry's test: the style itself is the child store exactly when
		// hasEntry(code) would be true.
		if (!((enabled && type == 0) || !props.hasEntry(code))) {
			return this;
		}
		return null;
	}

	public final ValueStore getParentStore()
	{
		return props.getParentStore();
	}

	public final void setParent(ValueStore vs)
	{
		props.setParent(vs);
	}

	public final void applyValues(int action, Object[] data)
	{
		// Actions 2 and 4 carry the owning DocTemplate in data[0]; it is stored before the
		// properties handle the same action.
		switch (action) {
			case 2:
			case 4:
				parent = (DocTemplate)(data[0]);
				break;
		}

		// Apply action at property level
		props.performAction(action, data);
	}

	final boolean visit(TemplateTraversal v, GOMElementType et)
	{
		switch (v.kind) {
			// Kind 0 is a line lookup. The properties first get a chance to claim the line, and
			// the style adds itself only if they do not. A line inside the range returns true even
			// when the properties handled it.
			case 0:
				int line = ((Integer)(v.value)).intValue();
				if (line >= rangeStart && line <= rangeEnd)
				{
					if (!props.processTemplate(v, et))
					{
						v.addNode(this);
					}
					return true;
				}
				break;

			case 14:
				// Kind 14 goes straight to the properties and always returns false.
				props.processTemplate(v, et);
				break;
		}
		return false;
	}

	///////////////////////////////////////////////////////////////////////
	// AST Processing
	///////////////////////////////////////////////////////////////////////

	final void read(TemplateParser reader)
		throws IOException, TemplateException
	{
		// The range brackets exactly the option block that readOptions consumes.
		rangeStart = reader.currentLine();

		reader.readOptions(props);

		rangeEnd = reader.currentLine();
		// The flag comes from the property just read, so refresh runs only for styles saved as
		// enabled.
		enabled = props.getBoolean(234881028);
		if (enabled) refresh();
	}

	final void write(IndentWriter out)
	{
		// Header name of the style block
		String titlePrefix = null;

		// Blocks whose properties are written
		int[] propertyList = null;

		// The type picks the block header and the block codes to write; block 234881024 comes
		// first for every type.
		switch (type) {
			case 0:
				titlePrefix = "CHAR_STYLE";
				propertyList = new int[] { 234881024, 33554432 };
				break;
			case 1:
				titlePrefix = "PAR_STYLE";
				propertyList = new int[] { 234881024, 67108864, 33554432 };
				break;
			case 2:
				titlePrefix = "TABLE_STYLE";
				propertyList = new int[] { 234881024, 100663296 };
				break;
			case 3:
				titlePrefix = "TROW_STYLE";
				propertyList = new int[] { 234881024, 117440512 };
				break;
			case 4:
				titlePrefix = "TCELL_STYLE";
				propertyList = new int[] { 234881024, 134217728 };
				break;
			case 5:
				titlePrefix = "HR_STYLE";
				propertyList = new int[] { 234881024, 184549376 };
				break;
		}

		List properties = new ArrayList(props.getCount());

		// Fill list with editable items belonging to the listed blocks
		for (Property prop : (Collection<Property>) props.getEntries()) {
			// Masking with 0x7f000000 keeps a code's block bits, for example 234881025 &
			// 0x7f000000 = 234881024. Only editable properties in listed blocks are written.
			if (MathUtil.indexOf(propertyList, prop.getFlags() & 0x7f000000) >= 0 && prop.isEditable()) {
				properties.add(prop);
			}
		}

		rangeStart = out.getLineCount();
		out.writeSortedList(props, properties, titlePrefix);
		// rangeStart is taken before writing, and rangeEnd comes from the store's lastLine once
		// writeSortedList has finished.
		rangeEnd = props.lastLine;
	}

	public final boolean sameAs(Style other)
	{
		// Different always if names don't match
		if (!getName().equals(other.getName())) {
			// Names are compared case-sensitively here, unlike compareByName.
			return false;
		}

		if (type != other.type) {
			return false;
		}

		// Compare the property blocks of the style's type
		switch (type) {
			case 0:
				if (!compareProperties(other, ElementProperties.textProperties)) {
					return false;
				}
				break;
			case 1:
				// Paragraph styles compare both text and paragraph blocks, the same blocks
				// findInScope gives them.
				if (!compareProperties(other, ElementProperties.textProperties) ||
					!compareProperties(other, ElementProperties.paragraphProperties))
				{
					return false;
				}
				break;
			case 2:
				if (!compareProperties(other, ElementProperties.tableProperties)) {
					return false;
				}
				break;
			case 3:
				if (!compareProperties(other, ElementProperties.tableRowProperties)) {
					return false;
				}
				break;
			case 4:
				if (!compareProperties(other, ElementProperties.tableCellProperties)) {
					return false;
				}
				break;
			case 5:
				if (!compareProperties(other, ElementProperties.ruleProperties)) {
					return false;
				}
				break;
		}
		return true;
	}

	/**
	 * Block-level comparison only!
	 */
	private boolean compareProperties(Style other, Property[] propList)
	{
		Property prop;
		int code;

		// Two styles match on a code when both lack an entry for it, or both have one with equal
		// values.
		for (int cx = 0, max = propList.length; cx < max; cx++)
		{
			prop = propList[cx];
			code = prop.getFlags();

			// Detecting if first has value
			if (hasEntry(code)) {
				// Check if second also has but with same value
				if (!other.hasEntry(code) || !(getPropertyValue(code).equals(other.getPropertyValue(code)))) {
					return false;
				}
			}
			else {
				// Check that second doesn't have property instead
				if (other.hasEntry(code)) {
					return false;
				}
			}
		}
		return true;
	}

	public final int getMinIndex() {
		return rangeStart;
	}

	public final TemplateNode getTemplate()
	{
		return this;
	}

	public final String getKey()
	{
		// Formats as the type's label from styleTypeLabels followed by the quoted name.
		return StringUtil.format("%1% '%2%'",
			PageConstants.styleTypeLabels[type],
			getName());
	}

	public final String getPrefix()
	{
		return getDescription();
	}

	public final String getSuffix()
	{
		return null;
	}

	public final TemplateNode getParentNode() {
		return parent;
	}

	public final Template getContainingTemplate() {
		return parent;
	}

	/**
	 * Comparable interface method
	 */
	public int compareTo(Object other) {
		// Orders by name ignoring case, the same as compareByName.
		return compareByName((Style)other);
	}
}
