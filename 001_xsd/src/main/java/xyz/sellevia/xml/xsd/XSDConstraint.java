package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XMLDomain;

/**
 * Identity constraint (key, unique or keyref) of an element.
 */
public class XSDConstraint extends XSDComponent
{
	final static Class runtimeClass = XSDConstraint.class;

	QName qname;
	/** The key a keyref refers to. */
	XSDConstraint parent;
	/** The constraint this one refers to by its ref attribute (XSD 1.1). */
	XSDConstraint ref;
	XSDConstraintSelector selector;
	/** The fields (XSDConstraintField). */
	Vector list;

	XSDConstraint(DiagramKit kit, Object elementId) { super(kit, elementId); }

	@Override
	final QName getQName() { return (qname != null) ? qname : name; }

	/** The name of the constraint this one refers to. */
	final String getReferName()
	{
		QName q = ref.getQName();
		return (q != null) ? q.getFullName() : "???";
	}

	/** The kind, "key", "unique" or "keyref", held in the value. */
	@Override
	final String getSchemaTagName() { return (value != null) ? value : "key"; }

	@Override
	final boolean isReference() { return ref != null; }

	@Override
	final XSDComponent getReferenced() { return ref; }

	@Override
	final XSDComponentRenderer createRenderer(boolean selfOnly) { return new ConstraintItem(this); }

	final static void registerProperties(FunctionRegistry registry)
	{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			new PropertyDef("qname", QName.qNameClass, 16, new ConstraintQNameProperty()),
			new PropertyDef("kind", ValueTypes.STRING, 16, new ConstraintValueProperty()),
			new PropertyDef("refer", runtimeClass, 16, new ConstraintParentProperty()),
			new PropertyDef("ref", runtimeClass, 16, new ConstraintRefProperty()),
			new PropertyDef("selector", XSDConstraintSelector.runtimeClass, 16, new ConstraintSelectorProperty()),
			new PropertyDef("fields", ValueTypes.VECTOR, new ConstraintListProperty()) });
	}
}
