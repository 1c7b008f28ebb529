package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.XMLDomain;

/**
 * Element wildcard (xs:any), a particle of a compositor.
 */
public class XSDElementWildcard extends OccurrenceComponent
{
	final static Class runtimeClass = XSDElementWildcard.class;

	String[] namespaces;
	String[] excludedNamespaces;
	String[] otherNamespaces;

	XSDElementWildcard(DiagramKit kit, Object elementId) { super(kit, elementId); }

	@Override
	final String getSchemaTagName() { return "any"; }

	@Override
	final Occurrence createElement(boolean adapt) { return new ElementWildcardBox(this); }

	final static void registerProperties(FunctionRegistry registry)
	{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			minOccursProperty,
			maxOccursProperty,
			new PropertyDef("namespaces", ValueTypes.STRING_ARRAY, 16, new ElementWildcardNamespacesPropertyHandler()),
			new PropertyDef("namespaceText", ValueTypes.STRING, 16, new ElementWildcardNamespaceTextPropertyHandler()),
			new PropertyDef("excludedNamespaces", ValueTypes.STRING_ARRAY, 16, new ElementWildcardExcludedNamespacesPropertyHandler()),
			new PropertyDef("otherNamespaces", ValueTypes.STRING_ARRAY, 16, new ElementWildcardOtherPropertyHandler()) });
	}
}
