/*
 * Holds the selector of an identity constraint. Its XPath sits in path and is exposed to the query
 * layer under the name xpath, and its schema tag name is always selector.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.XMLDomain;

/**
 * The selector of an identity constraint.
 */
public class XSDConstraintSelector extends XSDComponent
{
	final static Class runtimeClass = XSDConstraintSelector.class;

	/** The XPath of the selector. */
	String path;

	XSDConstraintSelector(DiagramKit kit, Object elementId) { super(kit, elementId); }

	@Override
	final String getSchemaTagName() { return "selector"; }

	final static void registerProperties(FunctionRegistry registry)
	{
		// Only the xpath property is declared for this class, and its handler is separate from the
		// one the field class uses.
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			new PropertyDef("xpath", ValueTypes.STRING, 16, new ConstraintSelectorPathProperty()) });
	}
}
