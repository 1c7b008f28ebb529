/*
 * Holds a reference to a style in one of two forms: a Style object kept as the property value, or
 * only a style name. read stores a string under an id ending in ".name" as that name, and any
 * other string as a pending value. write emits the object's data under the property's own name, or
 * the bare name under nameKey. setValue never stores a NamedStyle.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.util.StringUtil;

/**
 * Property holding a style, or the name of a style.
 */
public final class StyleAttribute
	extends Property
{
	// Key under which the style name is written
	private String nameKey;

	// Style name
	private String styleName;

	public StyleAttribute(int code, String id, int level)
	{
		super(code, id, 101, level);
		// For an id of "font", both nameKey and description become "font.name".
		description = nameKey = id + ".name";
	}

	/**
	 * Copy constructor
	 */
	private StyleAttribute(StyleAttribute src)
	{
		super(src);
		this.nameKey = src.nameKey;
		this.styleName = src.styleName;
	}

	/**
	 * Override clone to return Property subclass
	 */
	public final Object clone() {
		return new StyleAttribute(this);
	}

	public final String toString()
	{
		// The stored value wins over the bare name, and with neither the result is the empty
		// string.
		if (super.value != null) {
			return super.value.toString();
		}
		else if (styleName != null) {
			return styleName;
		}
		return StringUtil.EMPTY;
	}

	public final int applyPending()
	{
		return toIndex(subtype);
	}

	public static int toIndex(int code)
	{
		int ct = 0;
		// Maps subtypes 100 to 105 onto 0 to 5, so 103 gives 3; any other code gives 0.
		switch (code) {
			case 100:
				ct = 0;
				break;
			case 101:
				ct = 1;
				break;
			case 102:
				ct = 2;
				break;
			case 103:
				ct = 3;
				break;
			case 104:
				ct = 4;
				break;
			case 105:
				ct = 5;
				break;
		}
		return ct;
	}

	///////////////////////////////////////////////////////////
	// Distinct type object accessors
	///////////////////////////////////////////////////////////

	public final String getStyleName() {
		return styleName;
	}

	public final void setValue(String val) {
		styleName = val;
	}

	///////////////////////////////////////////////////////////
	// PropertyWrapper methods
	///////////////////////////////////////////////////////////

	protected final Object createDefault() {
		return null;
	}

	public final Object getValue()
	{
		Object val = super.getValue();
		if (val instanceof Style) {
			return ((Style)val).self();
		}
		return val;
	}

	public final void setValue(Object value)
	{
		// Named styles are not stored
		if (!(value instanceof NamedStyle)) {
			super.setValue(value);
		}
	}

	final boolean isEditable()
	{
		// Editable once either an object value or a bare name is present, so write has something
		// to emit.
		return (hasValue() || styleName != null);
	}

	final void write(IndentWriter out)
	{
		StringBuffer sb = new StringBuffer();

		String suffix = getName();
		String quoted = null;

		Object of = super.getValue();
		// With neither a Style nor a name, quoted stays null and is passed to quote as null.
		if (of instanceof Style) {
			quoted = ((Style)of).getData().toString();
		}
		else if (styleName != null) {
			// Only the style name is known
			suffix = nameKey;
			quoted = styleName;
		}

		sb.append(suffix);
		sb.append('=').append(out.quote(quoted));
		sb.append(';');

		// index is the line count before printing, and line is the line that was just printed.
		index = out.getLineCount();
		out.println(sb.toString());

		line = out.getLineCount() - 1;
		out.tracker.addDebugEntry(suffix);
		out.tracker.addDebugEntry(quoted);
	}

	final void read(TemplateParser reader, String id)
		throws IOException, TemplateException
	{
		String value = reader.readString();
		// The suffix written by write decides whether the string is a bare name or a pending
		// value.
		if (id.endsWith(".name")) {
			this.styleName = value;
		}
		else {
			pendingValue = value;
		}
	}
}
