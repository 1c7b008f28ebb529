package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.XMLDomain;

/**
 * One value cell of a property row: its text, the component it links to, and the data passed to
 * the image map.
 */
public class XSDProperty
{
	final static Class runtimeClass = XSDProperty.class;

	String name;
	Object[] values;
	XSDComponent component;

	final String getText() { return name; }

	final Object[] getData() { return values; }

	final XSDComponent getComponent() { return component; }

	final static void registerProperties(FunctionRegistry registry)
	{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			new PropertyDef("text", ValueTypes.STRING, 16, new PropertyNamePropertyHandler()),
			new PropertyDef("data", ValueTypes.OBJECT_ARRAY, 16, new PropertyArrayPropertyHandler()),
			new PropertyDef("component", XSDComponent.runtimeClass, 16, new PropertyComponentPropertyHandler()) });
	}
}
