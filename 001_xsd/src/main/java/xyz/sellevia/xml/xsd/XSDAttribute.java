/*
 * Models one attribute use for the diagrams. Its name comes from the referenced global attribute
 * when ref is set; otherwise it comes from the inherited QName or, failing that, the plain local
 * name. The display name adds any fixed value, both renderer factories build an AttributeBox, and
 * registerProperties exposes name, use, fixed value and ref to the query layer through their
 * handlers.
 */
package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XMLDomain;

/**
 * Attribute use of a type or an attribute group, local or referring to a global attribute.
 */
public class XSDAttribute extends XSDGroupMember
{
	final static Class runtimeClass = XSDAttribute.class;

	/** The attribute's local name, when no QName is set. */
	String name;
	/**
	 * When set, this takes precedence over the attribute's own name, and isReference and
	 * getReferenced report it.
	 */
	XSDGlobalAttribute ref;
	String fixedValue;
	/** "optional", "required" or "prohibited". */
	String use = "optional";

	XSDAttribute(DiagramKit kit, Object elementId) { super(kit, elementId); }

	@Override
	final QName getQName()
	{
		if (ref != null)
			return ref.getQName();
		QName qname = super.getQName();
		// A bare local name is wrapped in a QName only when no QName was set; if neither is set,
		// null is returned.
		return (qname == null && name != null) ? new QName(name) : qname;
	}

	/** The name with a fixed value, as in name="value". */
	final String getDisplayName()
	{
		QName qname = getQName();
		String text = (qname != null) ? qname.getFullName() : "???";
		// Without a fixed value only the full name is returned, e.g. lang; with the fixed value en
		// it becomes lang="en".
		return (fixedValue != null) ? text + "=\"" + fixedValue + "\"" : text;
	}

	@Override
	final String getSchemaTagName() { return "attribute"; }

	@Override
	final boolean isReference() { return ref != null; }

	@Override
	final XSDComponent getReferenced() { return ref; }

	@Override
	final XSDComponentRenderer createRenderer(boolean selfOnly) { return new AttributeBox(this); }

	@Override
	final DiagramItem createDiagramNode() { return new AttributeBox(this); }

	final static void registerProperties(FunctionRegistry registry)
	{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			enclosingGroupsProperty,
			inheritedProperty,
			new PropertyDef("attributeName", ValueTypes.STRING, 16, new AttributeNameHandler()),
			new PropertyDef("use", ValueTypes.STRING, 16, new AttributeUseHandler()),
			new PropertyDef("fixedValue", ValueTypes.STRING, 16, new AttributeFixedValueHandler()),
			new PropertyDef("ref", XSDGlobalAttribute.runtimeClass, 16, new AttributeRefHandler()) });
	}
}
