/*
 * Shows integer property values as locale-formatted text and turns edited text back into an
 * Integer. init must run first, because it creates the NumberFormat and IntegerDocument that the
 * other methods use. bindRow then sets, for each row, whether the document accepts a sign, and
 * setValue and getValue convert with the shared format.
 */
package xyz.sellevia.util.inspector;

import java.text.NumberFormat;
import java.text.ParseException;

import xyz.sellevia.util.IntegerDocument;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.Property;

/**
 * A cell editor for integer values.
 */

final class IntegerCellEditor extends BaseCellEditor
{
	/**
	 * Type-identifier instance.
	 */
	
	static final Class TYPE=new IntegerCellEditor().getClass();
	
	private NumberFormat format;
	private IntegerDocument document;
	
	@Override
	public final void init(PropertyInspector owner, Property desc)
	{
		super.init(owner, desc);
			
		format=NumberFormat.getNumberInstance();
		// Parsing stops at the decimal separator, so a fractional part is dropped rather than
		// rounded.
		format.setParseIntegerOnly(true);
		
		textField.setDocument(document=new IntegerDocument());
	}
	
	@Override
	public final void bindRow(PropertyItem item)
	{
		super.bindRow(item);
		
		// Signs are refused when the property's subtype is 1 (nonnegative).
		document.setSignsRefused(item.getAttribute().getSubtype()==1);
	}
	
	@Override
	public final void setValue(Object value)
	{
		setText(format.format(((Number)value).intValue()));
	}
	
	@Override
	public final Object getValue()
	{
		int v=0;
		
		try
		{
			// Empty or unparseable text throws ParseException, which leaves v at 0, so getValue
			// returns 0 instead of failing.
			v=format.parse(getText().trim()).intValue();
		}
		catch(ParseException ex)
		{/**/}
		
		return MathUtil.toInteger(v);
	}
}
