/*
 * Turns a DOM processing instruction into a TagNode whose tag name is the instruction data and
 * whose "target" attribute holds the instruction target.
 */
package xyz.sellevia.xml;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

import xyz.sellevia.api.dsm.DSMException;

final class PiType extends ElementDecl
{
	PiType(XmlDocumentType dt, String name, int id, int reserved)
	{
		super(name, 7, 2);
	}
	
	@Override
	final TagNode createNode(XmlDocumentModel doc, Node xmlNode)
	throws DSMException
	{
		try
		{
			ProcessingInstruction pi = (ProcessingInstruction)xmlNode;
			TagNode attrs = new TagNode(doc, this, xmlNode);
			
			attrs.setTagName(pi.getData());
			// The attribute name matches the "target" attribute that XmlDocumentType.initialize
			// declares on the #PI pseudo element.
			attrs.setAttr("target", pi.getTarget());
			
			return attrs;
		}
		catch (DOMException ex) {
			throw new DSMException(ex, null);
		}
	}
}
