/*
 * Turns a DOM text node into a TagNode holding its text as tag name, or into nothing when the text
 * is empty.
 */
package xyz.sellevia.xml;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import xyz.sellevia.api.dsm.DSMException;

final class TextType extends ElementDecl
{
	TextType(XmlDocumentType dt, String name, int id, int reserved)
	{
		super(name, 3, 2);
	}
	
	@Override
	final TagNode createNode(XmlDocumentModel doc, Node xmlNode)
	throws DSMException
	{
		TagNode result = null;
		
		try
		{
			String data = ((Text)xmlNode).getData();
			
			// A null or zero-length text yields a null result instead of a node, so callers must
			// accept null; for example, "" returns null.
			if (data != null && data.length() > 0)
			{
				result = new TagNode(doc, this, xmlNode);
				result.setTagName(data);
			}
			
			return result;
		}
		catch (DOMException ex) {
			throw new DSMException(ex, null);
		}
	}
}
