/*
 * Models a local element, or a reference to a global element, as a particle of a compositor. Its
 * name is the qname field, falling back to the inherited name. The reference field marks a
 * reference, items holds the identity constraints and the inherited value serves as the default
 * value. createElement builds an XSDElementLayout and passes adapt through, and registerProperties
 * exposes the occurrence bounds, name, type, global reference and constraints.
 */
package xyz.sellevia.xml.xsd;

import java.util.List;
import java.util.Vector;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XMLDomain;

/**
 * Local element or element reference, a particle of a compositor.
 */
public class XSDElement extends OccurrenceComponent
{
	final static Class runtimeClass = XSDElement.class;

	QName qname;
	XSDType type;
	/** The global element this one refers to, or null for a local element. */
	XSDGlobalElement reference;
	/** Identity constraints of the element. */
	Vector items;
	List alternatives;

	XSDElement(DiagramKit kit, Object elementId) { super(kit, elementId); }

	/**
	 * The qname field wins over the inherited name; if both are null, null is returned.
	 */
	@Override
	final QName getQName() { return (qname != null) ? qname : name; }

	/**
	 * The inherited value field doubles as the element's default value.
	 */
	final String getDefaultValue() { return value; }

	final Vector getConstraintList() { return items; }

	@Override
	final String getSchemaTagName() { return "element"; }

	@Override
	final boolean isReference() { return reference != null; }

	@Override
	final XSDComponent getReferenced() { return reference; }

	@Override
	final Occurrence createElement(boolean adapt) { return new XSDElementLayout(this, false, adapt); }

	final static void registerProperties(FunctionRegistry registry)
	{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			minOccursProperty,
			maxOccursProperty,
			new PropertyDef("qname", QName.qNameClass, 16, new XSDElementQNameProperty()),
			new PropertyDef("type", XSDType.typeClass, 16, new XSDElementTypeProperty()),
			new PropertyDef("global", XSDGlobalElement.runtimeClass, 16, new XSDElementGlobalProperty()),
			new PropertyDef("constraints", ValueTypes.VECTOR, new XSDElementListProperty()) });
	}
}
