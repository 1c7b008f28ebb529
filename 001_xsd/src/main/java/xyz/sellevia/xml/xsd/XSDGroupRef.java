package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.xml.XMLDomain;

/**
 * Reference to a model group, a particle of a compositor or the content of a type.
 */
public class XSDGroupRef extends OccurrenceComponent
{
	final static Class runtimeClass = XSDGroupRef.class;
	static final Class typeClass = runtimeClass;

	XSDGroup group;

	XSDGroupRef(DiagramKit kit, Object elementId) { super(kit, elementId); }

	final String getSubtitle() { return (group != null) ? group.getSubtitle() : null; }

	@Override
	final String getSchemaTagName() { return "group"; }

	@Override
	final boolean isReference() { return group != null; }

	@Override
	final XSDComponent getReferenced() { return group; }

	@Override
	final Occurrence createElement(boolean adapt) { return new GroupDiagram(this); }

	final static void registerProperties(FunctionRegistry registry)
	{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			minOccursProperty,
			maxOccursProperty,
			new PropertyDef("group", XSDGroup.runtimeClass, 16, new GroupRefGroupPropertyHandler()) });
	}
}
