/*
 * Holds an anyAttribute wildcard's namespace lists for the diagrams and the query layer. The three
 * arrays are exposed through the property handlers declared in registerProperties, and both
 * renderer factories draw the wildcard as a WildcardBox.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.XMLDomain;

/**
 * Attribute wildcard (xs:anyAttribute) of a type or an attribute group.
 */
public class XSDAttributeWildcard extends XSDGroupMember
{
	final static Class runtimeClass = XSDAttributeWildcard.class;

	String[] namespaces;
	String[] excluded;
	/**
	 * This array is exposed to queries as disallowedNames; excluded is exposed as
	 * excludedNamespaces.
	 */
	String[] disallowed;

	XSDAttributeWildcard(DiagramKit kit, Object elementId) { super(kit, elementId); }

	@Override
	final String getSchemaTagName() { return "anyAttribute"; }

	@Override
	final XSDComponentRenderer createRenderer(boolean selfOnly) { return new WildcardBox(this); }

	@Override
	final DiagramItem createDiagramNode() { return new WildcardBox(this); }

	final static void registerProperties(FunctionRegistry registry)
	{
		// namespaceText has no field of its own in this class; its handler supplies a single
		// string next to the namespaces array.
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			enclosingGroupsProperty,
			inheritedProperty,
			new PropertyDef("namespaces", ValueTypes.STRING_ARRAY, 16, new WildcardNamespacesHandler()),
			new PropertyDef("namespaceText", ValueTypes.STRING, 16, new WildcardNamespacesTextHandler()),
			new PropertyDef("excludedNamespaces", ValueTypes.STRING_ARRAY, 16, new WildcardExcludedHandler()),
			new PropertyDef("disallowedNames", ValueTypes.STRING_ARRAY, 16, new WildcardDisallowedHandler()) });
	}
}
