package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;

/**
 * Component that stores the <b>minOccurs</b> and <b>maxOccurs</b> attribute values
 * and builds its layout as an occurrence element.
 */
public abstract class OccurrenceComponent extends XSDComponent
{
	/**
	 * Kept as raw attribute text, not numbers, so values such as "unbounded" are stored unchanged.
	 */
	String minOccurs;
	String maxOccurs;
	
	OccurrenceComponent(DiagramKit dk, Object src)
	{
		super(dk, src);
	}
	
	/**
	 * The link flag is ignored here. The layout always comes from createElement with adapt set to
	 * true.
	 */
	@Override
	final XSDComponentRenderer createLayout(boolean link)
	{
		return createElement(true);
	}

	abstract Occurrence createElement(boolean adapt);
	
	static final PropertyDef minOccursProperty = new PropertyDef(
			"minOccurs", ValueTypes.STRING, 0x10, new MinOccursPropertyHandler());

	static final PropertyDef maxOccursProperty = new PropertyDef(
			"maxOccurs", ValueTypes.STRING, 0x10, new MaxOccursPropertyHandler());
}
