/*
 * Represents an attribute group reference inside a type or another attribute group. The group
 * field holds the referenced definition, and isReference and getReferenced report it. Both
 * renderer factories build an AttributeGroupDiagram from this reference, and registerProperties
 * declares the group property next to the shared enclosing-groups and inherited properties.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.xml.XMLDomain;

/**
 * Reference to an attribute group inside a type or another attribute group.
 */
public class XSDAttributeGroupAbnormality extends XSDGroupMember
{
	final static Class runtimeClass = XSDAttributeGroupAbnormality.class;

	/**
	 * Null leaves the reference unresolved: isReference is then false and getReferenced returns
	 * null.
	 */
	XSDAttributeGroup group;

	XSDAttributeGroupAbnormality(DiagramKit kit, Object elementId) { super(kit, elementId); }

	final String getSubLabel() { return label; }

	@Override
	final String getSchemaTagName() { return "attributeGroup"; }

	@Override
	final boolean isReference() { return group != null; }

	@Override
	final XSDComponent getReferenced() { return group; }

	@Override
	final XSDComponentRenderer createRenderer(boolean selfOnly) { return new AttributeGroupDiagram(this); }

	@Override
	final DiagramItem createDiagramNode() { return new AttributeGroupDiagram(this); }

	final static void registerProperties(FunctionRegistry registry)
	{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			enclosingGroupsProperty,
			inheritedProperty,
			new PropertyDef("group", XSDAttributeGroup.runtimeClass, 16, new AttributeGroupRefHandler()) });
	}
}
