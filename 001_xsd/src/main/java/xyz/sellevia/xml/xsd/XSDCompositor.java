/*
 * Models a sequence, choice or all compositor as a particle with occurrence bounds. Its kind
 * defaults to sequence and also serves as its schema tag name, and children holds the nested
 * particles in order. It is drawn as a CompositorGlyph, and registerProperties declares the
 * minimum and maximum occurrence along with kind and particles.
 */
package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.XMLDomain;

/**
 * A sequence, choice or all compositor with its particles.
 */
public class XSDCompositor extends OccurrenceComponent
{
	final static Class runtimeClass = XSDCompositor.class;
	/**
	 * This is the same class object as runtimeClass, under a second name.
	 */
	static final Class typeClass = runtimeClass;

	/** "sequence", "choice" or "all". */
	String kind = "sequence";
	/** The particles (OccurrenceComponent), in order. */
	Vector children = new Vector();

	XSDCompositor(DiagramKit kit, Object elementId) { super(kit, elementId); }

	@Override
	final String getSchemaTagName() { return kind; }

	@Override
	final Occurrence createElement(boolean adapt) { return new CompositorGlyph(this); }

	final static void registerProperties(FunctionRegistry registry)
	{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
			minOccursProperty,
			maxOccursProperty,
			new PropertyDef("kind", ValueTypes.STRING, 16, new CompositorKindHandler()),
			new PropertyDef("particles", ValueTypes.VECTOR, new CompositorInfoHandler()) });
	}
}
