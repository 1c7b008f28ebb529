package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XMLDomain;

/**
 * A schema component of the diagram model. The template creates one per GOM element (through the
 * association functions) and fills its properties; the kit draws it from them.
 */
public class XSDComponent
{
	final static Class runtimeClass = XSDComponent.class;

	/** The kit that owns the component. */
	DiagramKit kit;
	/** Self object of the DSM element the component stands for (the image map links to it). */
	Object elementId;

	QName name;
	String label;
	String value;
	String info;
	/** Rows of the component's property table (XSDPropertyRow), added by the template. */
	Vector properties = null;

	XSDComponent(DiagramKit kit, Object elementId)
	{
		this.kit = kit;
		this.elementId = elementId;
	}

	QName getQName() { return name; }

	final String getName() { QName qname = getQName(); return qname != null ? qname.getLocalName() : null; }

	final String getQualifiedName() { QName qname = getQName(); return qname != null ? qname.getFullName() : null; }

	final String getLabel() { return label; }

	final Vector getProperties() { return properties; }

	/** Adds a row to the component's property table. */
	final XSDPropertyRow addPropertyRow(String title, boolean doubleContent)
	{
		if (properties == null)
			properties = new Vector();
		XSDPropertyRow row = new XSDPropertyRow(title, doubleContent);
		properties.add(row);
		return row;
	}

	/** Abstract components are drawn in italics. */
	final boolean isDisplayedItalic() { return isAbstract(); }

	/** The name of the kind of component, as the schema tag names it; it starts the image file name. */
	String getSchemaTagName() { return "component"; }

	final String getKindName() { return getSchemaTagName(); }

	boolean isXSD11() { return false; }

	boolean isAbstract() { return false; }

	boolean isComplex() { return false; }

	boolean isReference() { return false; }

	XSDComponent getReferenced() { return this; }

	/** Whether the kit draws a diagram of this component. */
	boolean hasDiagram() { return false; }

	/** The renderer of the component's own diagram (selfOnly) or of its use inside another one. */
	XSDComponentRenderer createRenderer(boolean selfOnly) { return null; }

	final XSDComponentRenderer createRenderer() { return createRenderer(false); }

	final XSDComponentRenderer createDiagram(boolean selfOnly) { return createRenderer(selfOnly); }

	XSDComponentRenderer createLayout(boolean link) { return null; }

	static final PropertyDef componentProperty = new PropertyDef(
		"name", QName.qNameClass, 16, new ComponentNameHandler());

	static final PropertyDef commonProperty = new PropertyDef(
		"label", ValueTypes.STRING, 16, new ComponentLabelHandler());

	static void registerBaseProperties(FunctionRegistry registry)
	{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			componentProperty,
			commonProperty,
			new PropertyDef("value", ValueTypes.STRING, 16, new ComponentValueHandler()),
			new PropertyDef("info", ValueTypes.STRING, new ComponentInfoHandler()) });
	}
}
