/*
 * Element without a DOM node that keeps its value and attributes in inherited fields and is
 * recycled through XmlDocumentSet.sharedCache. obtain pops a cached instance or builds a new one,
 * init binds it to a document set and a type, and clear resets it and pushes it back. An instance
 * must therefore not be used after clear. DOM-based queries answer null or false.
 */
package xyz.sellevia.xml;

import java.util.HashMap;

import org.w3c.dom.Node;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMElementType;
import xyz.sellevia.api.dsm.TreeElement;
import xyz.sellevia.api.generator.GOMElementType;

/**
 * Reusable element instance without a DOM node.  Instances are obtained
 * with {@link #obtain()} and handed back to the shared cache of
 * {@link XmlDocumentSet} by {@link #clear()}.
 */
public final class PooledDSMElement extends TreeElement implements XmlElement
{
   private XmlDocumentSet dsm;
   private XmlDocumentType document;

   private ElementDecl elementType;

   private PooledDSMElement()
   {
   }

   final void init(XmlDocumentSet dsm, GOMElementType type)
   {
      this.dsm = dsm;
      document = dsm.type;
      // A null GOM type falls back to the schema's customType.
      elementType = type != null ? (ElementDecl) type.getDSMElementType() : document.customType;
   }

   static PooledDSMElement obtain()
   {
      PooledDSMElement instance;
      // pop returning null means the cache is empty, so a fresh instance is built. Either way the
      // caller still has to call init.
      if ((instance = (PooledDSMElement) XmlDocumentSet.sharedCache.pop()) != null)
         return instance;
      return new PooledDSMElement();
   }

   @Override
   public final void clear()
   {
      // References are dropped before the push, so a cached instance does not keep the old
      // document set reachable.
      super.clear();
      dsm = null;
      document = null;
      elementType = null;
      XmlDocumentSet.sharedCache.push(this);
   }

   @Override
   public final Node getDomNode()
   {
      return null;
   }

   @Override
   public final QName getQName()
   {
      return elementType.qname;
   }

   @Override
   public final String getLocalName()
   {
      return null;
   }

   @Override
   public final boolean matchesPair(final String nsShortName, final String localName)
   {
      return false;
   }

   @Override
   public final String getValueString()
   {
      return null;
   }

   @Override
   public final DSM getDocument()
   {
      return dsm;
   }

   @Override
   public final XmlDocumentType getSchema()
   {
      return document;
   }

   /**
    * Set only by matchesModel, so getOwnerModel returns null until that has been called.
    */
   private XmlDocumentModel nodeRef = null;

   @Override
   public final XmlDocumentModel getOwnerModel()
   {
      return nodeRef;
   }

   @Override
   public final boolean matchesModel(final XmlDocumentModel model)
   {
      // Accepts every model and remembers the last one passed, which getOwnerModel then returns.
      nodeRef = model;
      return true;
   }

   @Override
   public final DSMElementType getType()
   {
      return elementType;
   }

   @Override
   public final ElementDecl getComponent()
   {
      return elementType;
   }

   @Override
   public final Boolean getBooleanValue()
   {
      return Boolean.TRUE;
   }

   @Override
   public final String getTextContent()
   {
      // The inherited value's toString, or null when no value is set.
      if (value != null)
         return value.toString();
      return null;
   }

   @Override
   public final boolean hasAttributeNamed(String localName)
   {
      // Attributes live in a map created on first write, so a missing map means no attributes.
      if (attributes == null || !attributes.containsKey(localName))
         return false;
      return true;
   }

   @Override
   public final String getXmlAttribute(String localName)
   {
      Object value;
      if ((value = attributes != null ? attributes.get(localName) : null) != null)
         return value.toString();
      return null;
   }

   @Override
   public final String setXmlAttribute(final String localName, final String value)
   {
      // The map is created on the first write, and any previous value is returned as a string.
      if (attributes == null)
         attributes = new HashMap();
      Object previous;
      if ((previous = attributes.put(localName, value)) != null)
         return previous.toString();
      return null;
   }

   @Override
   public final String removeXmlAttribute(final String localName)
   {
      if (attributes == null)
         return null;
      // Returns the removed value, or null if absent. The cast assumes string values, as
      // setXmlAttribute stores them.
      String value = (String) attributes.get(localName);
      attributes.remove(localName);
      return value;
   }
}
