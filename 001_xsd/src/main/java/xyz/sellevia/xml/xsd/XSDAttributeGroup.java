package xyz.sellevia.xml.xsd;

import java.util.HashMap;
import java.util.Vector;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XMLDomain;

/**
 * Global attribute group definition; it has a diagram of its own.
 */
public class XSDAttributeGroup extends XSDComponent
{
	final static Class runtimeClass = XSDAttributeGroup.class;

	/** Members created for this group, by element id (see AttributeAssociation). */
	HashMap attrMap = new HashMap();
	/** The members (XSDGroupMember) in the order the template adds them. */
	Vector<XSDGroupMember> attributes = new Vector<>();

	XSDAttributeGroup(DiagramKit kit, Object elementId) { super(kit, elementId); }

	final String getDisplayName()
	{
		QName qname = getQName();
		return (qname != null) ? qname.getFullName() : "attributeGroup ???";
	}

	/** The text below the group's name: its label, when one is set. */
	final String getSubLabel() { return label; }

	@Override
	final String getSchemaTagName() { return "attributeGroup"; }

	@Override
	final boolean hasDiagram() { return true; }

	@Override
	final XSDComponentRenderer createRenderer(boolean selfOnly) { return new AttributeGroupDiagram(this, true); }

	final static void registerProperties(FunctionRegistry registry)
	{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			new PropertyDef("attributes", ValueTypes.VECTOR, new AttributeGroupHandler()) });
	}
}
