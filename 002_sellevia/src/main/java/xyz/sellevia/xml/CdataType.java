/*
 * Turns a DOM CDATA section into a TagNode whose tag name holds the section's character data,
 * rethrowing DOM failures as DSMException.
 */
package xyz.sellevia.xml;

import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

import xyz.sellevia.api.dsm.DSMException;

final class CdataType extends ElementDecl
{
	/**
	 * The document type, id and reserved arguments are ignored; only the name reaches the
	 * superclass, with fixed values 4 and 2.
	 */
	CdataType(XmlDocumentType dt, String name, int id, int reserved)
	{
		super(name, 4, 2);
	}
	
	@Override
	final TagNode createNode(XmlDocumentModel doc, Node xmlNode)
	throws DSMException
	{
		try
		{
			TagNode attrs = new TagNode(doc, this, xmlNode);
			attrs.setTagName(((CDATASection)xmlNode).getData());
			return attrs;
		}
		catch (DOMException ex) {
			throw new DSMException(ex, null);
		}
	}
}
