/*
 * Turns a DOM comment into a TagNode whose tag name holds the comment text, rethrowing DOM
 * failures as DSMException.
 */
package xyz.sellevia.xml;

import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

import xyz.sellevia.api.dsm.DSMException;

final class CommentType extends ElementDecl
{
	/**
	 * Only the name is passed on; the document type, id and reserved arguments are ignored and
	 * fixed values 8 and 2 are used.
	 */
	CommentType(XmlDocumentType dt, String name, int id, int reserved)
	{
		super(name, 8, 2);
	}
	
	@Override
	final TagNode createNode(XmlDocumentModel doc, Node xmlNode)
	throws DSMException
	{
		try
		{
			TagNode attrs = new TagNode(doc, this, xmlNode);
			attrs.setTagName(((Comment)xmlNode).getData());
			return attrs;
		}
		catch (DOMException ex) {
			throw new DSMException(ex, null);
		}
	}
}
