package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XMLDomain;

/**
 * Global model group definition; it has a diagram of its own.
 */
public class XSDGroup extends XSDComponent
{
	final static Class runtimeClass = XSDGroup.class;

	XSDCompositor compositor;

	XSDGroup(DiagramKit kit, Object elementId) { super(kit, elementId); }

	/** The qualified name, or "group ???" without a name. */
	final String getQualifiedLabel()
	{
		QName qname = getQName();
		return (qname != null) ? qname.getFullName() : "group ???";
	}

	/** The text below the group's name: its label, when one is set. */
	final String getSubtitle() { return label; }

	@Override
	final String getSchemaTagName() { return "group"; }

	@Override
	final boolean hasDiagram() { return true; }

	@Override
	final XSDComponentRenderer createRenderer(boolean selfOnly) { return new GroupDiagram(this, selfOnly); }

	final static void registerProperties(FunctionRegistry registry)
	{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			new PropertyDef("compositor", XSDCompositor.typeClass, 16, new GroupCompositorPropertyHandler()) });
	}
}
