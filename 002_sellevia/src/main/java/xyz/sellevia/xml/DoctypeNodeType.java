/*
 * Element type for DOCTYPE nodes. createNode copies the DocumentType's name, public ID, system ID
 * and internal subset onto a TagNode as attributes. The constructor passes only qname on, together
 * with Node.DOCUMENT_TYPE_NODE and 1.
 */
package xyz.sellevia.xml;

import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;

import xyz.sellevia.util.StringUtil;

final class DoctypeNodeType extends ElementDecl
{
   DoctypeNodeType(XmlDocumentType model, String qname, int level, int flags)
   {
      super(qname, Node.DOCUMENT_TYPE_NODE, 1);
   }

   @Override
   final TagNode createNode(XmlDocumentModel owner, Node nativeNode)
   {
      DocumentType doctype = (DocumentType) nativeNode;
      TagNode node = new TagNode(owner, this, nativeNode);

      node.setAttr("name", doctype.getName());
      node.setAttr("publicId", doctype.getPublicId());
      node.setAttr("systemId", doctype.getSystemId());

      String internalSubset;
      // The internalSubset attribute is set only when a subset exists. It is trimmed, and double
      // spaces just inside comment delimiters are reduced to one.
      if ((internalSubset = doctype.getInternalSubset()) != null)
      {
         internalSubset = internalSubset.trim();
         internalSubset = StringUtil.replace(internalSubset, "<!--  ", "<!-- ");
         internalSubset = StringUtil.replace(internalSubset, "  -->", " -->");
         // put each declaration that follows a comment on its own line
         internalSubset = StringUtil.replace(internalSubset, "--><!",  "-->\n<!");
         node.setAttr("internalSubset", internalSubset);
      }

      return node;
   }
}
