package xyz.sellevia.xml;

/**
 * Request classes of the XML Schema element types and properties.
 */
public final class Namespaces
{
	public static final Class[] xsd_ns = Keywords.xmlScope;

	private Namespaces()
	{
	}
}
