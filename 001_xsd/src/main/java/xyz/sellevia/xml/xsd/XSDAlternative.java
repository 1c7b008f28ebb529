/*
 * XSD 1.1 component that holds an alternative's type, qualified type name and test string, and
 * exposes all three to queries as properties.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XMLDomain;

public class XSDAlternative extends XSDComponent
	{
	final static Class runtimeClass = XSDAlternative.class;

	XSDType	type;
	QName	typeQName;
	String	test;
	
	XSDAlternative(DiagramKit session, Object elementId) { super(session, elementId); }

	@Override
	final boolean isXSD11() { return true; }
	
	/**
	 * Prefers the qualified name, then the resolved type's name, and falls back to "???" when
	 * neither is set.
	 */
	final String getDisplayName()
		{
		if (typeQName != null)
			return typeQName.getFullName();
		else if (type != null)
			return type.typeName();
		else
			return "???";
		}
	
	/**
	 * Each of the three properties is bound to its own handler object.
	 */
	final static void registerProperties(FunctionRegistry registry)
		{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
				new PropertyDef("type", XSDType.typeClass, 16, new AlternativeTypeHandler()),
				new PropertyDef("typeQName", QName.qNameClass, 16, new AlternativeNameHandler()),
				new PropertyDef("test", ValueTypes.STRING, 16, new AlternativeTestHandler()) });
		}
	}
