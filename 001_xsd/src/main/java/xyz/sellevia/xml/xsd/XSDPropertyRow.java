package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.XMLDomain;

/**
 * A row of a component's property table (see addPropertyRow): a title and one value cell, or two
 * nested ones.
 */
public class XSDPropertyRow
{
	final static Class runtimeClass = XSDPropertyRow.class;

	final String name;
	/** Whether the row holds two nested cells. */
	final boolean flag;
	final XSDProperty value = new XSDProperty();
	final XSDProperty extra;

	XSDPropertyRow(String name, boolean flag)
	{
		this.name = name;
		this.flag = flag;
		this.extra = flag ? new XSDProperty() : null;
	}

	final String getTitle() { return name; }

	final boolean isDouble() { return flag; }

	final XSDProperty getContent() { return value; }

	final XSDProperty getContent(int i) { return (i == 0) ? value : extra; }

	final static void registerProperties(FunctionRegistry registry)
	{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			new PropertyDef("title", ValueTypes.STRING, new PropertyRowNamePropertyHandler()),
			new PropertyDef("double", ValueTypes.BOOLEAN, new PropertyRowFlagPropertyHandler()),
			new PropertyDef("value", XSDProperty.runtimeClass, new PropertyRowValuePropertyHandler()),
			new PropertyDef("value2", XSDProperty.runtimeClass, new PropertyRowExtraPropertyHandler()) });
	}
}
