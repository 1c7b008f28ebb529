/*
 * Holds one field of an identity constraint: its XPath expression sits in fieldName and is exposed
 * to queries as xpath, and its schema tag name is always field.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.XMLDomain;

/**
 * A field of an identity constraint.
 */
public class XSDConstraintField extends XSDComponent
{
	final static Class runtimeClass = XSDConstraintField.class;

	/** The XPath of the field. */
	String fieldName;

	XSDConstraintField(DiagramKit kit, Object elementId) { super(kit, elementId); }

	@Override
	final String getSchemaTagName() { return "field"; }

	final static void registerProperties(FunctionRegistry registry)
	{
		// The property is named xpath rather than fieldName, the same name the selector uses for
		// its path.
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			new PropertyDef("xpath", ValueTypes.STRING, 16, new ConstraintFieldNameProperty()) });
	}
}
