package xyz.sellevia.xml.xsd;

/**
 * Base of content components that create their own diagram item.
 */
public abstract class ContentComponent extends XSDComponent
{
	ContentComponent(DiagramKit dk, Object src)
	{
		super(dk, src);
	}

	/**
	 * Each subclass builds the diagram item that represents it.
	 */
	abstract DiagramItem createDiagramNode();
}
