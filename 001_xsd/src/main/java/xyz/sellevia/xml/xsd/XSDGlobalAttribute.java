package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.xml.XMLDomain;

/**
 * Global attribute declaration, the target of attribute references.
 */
public class XSDGlobalAttribute extends XSDComponent
{
	final static Class runtimeClass = XSDGlobalAttribute.class;

	XSDGlobalAttribute(DiagramKit kit, Object elementId) { super(kit, elementId); }

	@Override
	final String getSchemaTagName() { return "attribute"; }

	final static void registerProperties(FunctionRegistry registry)
	{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[0]);
	}
}
