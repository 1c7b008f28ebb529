package xyz.sellevia.xml.xsd;

import java.util.List;
import java.util.Vector;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XMLDomain;

/**
 * Global element declaration; it has a diagram of its own.
 */
public class XSDGlobalElement extends XSDComponent
{
	final static Class runtimeClass = XSDGlobalElement.class;

	QName qName;
	XSDType type;
	boolean isAbstract;
	boolean nillable;
	/** Members of the element's substitution group (XSDGlobalElement). */
	List substitutes;
	List alternatives;
	List assertions;
	/** Identity constraints of the element. */
	Vector contextList;
	Vector referenceList;
	Vector usageList;

	XSDGlobalElement(DiagramKit kit, Object elementId) { super(kit, elementId); }

	@Override
	final QName getQName() { return (qName != null) ? qName : name; }

	final String getDefaultValue() { return value; }

	final Vector getConstraintList() { return contextList; }

	@Override
	final boolean isAbstract() { return isAbstract; }

	@Override
	final String getSchemaTagName() { return "element"; }

	@Override
	final boolean hasDiagram() { return true; }

	@Override
	final XSDComponentRenderer createRenderer(boolean selfOnly) { return new XSDElementLayout(this, selfOnly, true); }

	final static void registerProperties(FunctionRegistry registry)
	{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			new PropertyDef("qName", QName.qNameClass, 16, new GlobalElementNamePropertyHandler()),
			new PropertyDef("type", XSDType.typeClass, 16, new GlobalElementTypePropertyHandler()),
			new PropertyDef("abstract", ValueTypes.BOOLEAN, 16, new GlobalElementAbstractPropertyHandler()),
			new PropertyDef("constraints", ValueTypes.VECTOR, new GlobalElementContextListPropertyHandler()),
			new PropertyDef("references", ValueTypes.VECTOR, new GlobalElementReferenceListPropertyHandler()),
			new PropertyDef("usages", ValueTypes.VECTOR, new GlobalElementUsageListPropertyHandler()) });
	}
}
