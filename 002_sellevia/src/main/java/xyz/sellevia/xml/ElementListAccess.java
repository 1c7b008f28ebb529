/*
 * Top-level element that exposes the documents of an XmlDocumentSet as its children. A typed child
 * query matches only when a requested type's DSM element type is the model's documentElementType.
 * A match yields the whole dsm.documents list or its size; otherwise the result is an empty
 * iterator or 0. The element has no parent or ancestors and always evaluates to true.
 */
package xyz.sellevia.xml;

import java.util.Iterator;

import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.generator.GOMElementType;

public final class ElementListAccess extends AbstractXmlElement
{
   ElementListAccess(XmlDocumentSet dsm)
   {
      super(dsm);
      setElementType(model.documentsType);
   }

   @Override
   public final Boolean getBooleanValue()
   {
      return Boolean.TRUE;
   }

   @Override
   public final Iterator getChildren()
   {
      return dsm.documents.iterator();
   }

   @Override
   public final Iterator getChildren(GOMElementType elementType)
   {
      if (elementType.getDSMElementType() == model.documentElementType)
         return dsm.documents.iterator();
      return DSMElement.EMPTY_ITERATOR;
   }

   @Override
   public final Iterator getChildren(GOMElementType[] elementTypes)
   {
      // Returns on the first matching type, so naming the document type twice does not repeat
      // children. An empty array gives the empty iterator.
      for (GOMElementType elementType:elementTypes)
         if (elementType.getDSMElementType() == model.documentElementType)
            return dsm.documents.iterator();
      return DSMElement.EMPTY_ITERATOR;
   }

   @Override
   public final int getChildCount()
   {
      return dsm.documents.size();
   }

   @Override
   public final int countChildren(GOMElementType elementType)
   {
      if (elementType.getDSMElementType() == model.documentElementType)
         return dsm.documents.size();
      return 0;
   }

   @Override
   public final int countChildren(GOMElementType[] elementTypes)
   {
      // Same rule as the iterator form: the full document count if any requested type matches,
      // else 0.
      for (GOMElementType elementType:elementTypes)
         if (elementType.getDSMElementType() == model.documentElementType)
            return dsm.documents.size();
      return 0;
   }

   @Override
   public final DSMElement getParent()
   {
      // null marks this element as the top of the tree, and ancestor lookups end here as well.
      return null;
   }

   @Override
   public final DSMElement getAncestor(GOMElementType elementType)
   {
      return null;
   }

   @Override
   public final DSMElement getAncestor(GOMElementType[] elementTypes)
   {
      return null;
   }
}
