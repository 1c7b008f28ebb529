package xyz.sellevia.xml;

/**
 * Request classes under which the XML Schema extension declares its functions and properties.
 */
public final class XMLDomain
{
	public static final Class[] DOMAIN = Keywords.xmlScope;

	private XMLDomain()
	{
	}
}
