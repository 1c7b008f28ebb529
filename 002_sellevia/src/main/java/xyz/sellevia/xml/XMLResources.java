package xyz.sellevia.xml;

/**
 * Request class under which the FlexQuery documentation resources of XML documents are loaded.
 */
public final class XMLResources
{
	public static final Class DEFAULT = XmlDocumentSet.ownClass;

	private XMLResources()
	{
	}
}
