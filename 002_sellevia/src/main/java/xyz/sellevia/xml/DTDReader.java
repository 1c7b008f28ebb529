/*
 * Reads the declarations of an external DTD into ElementDecl objects and hands them to the owning
 * XmlDocumentType. parseDtd parses a stub document whose DOCTYPE points at the DTD URI, so the SAX
 * parser reports each element and attribute declaration to the DeclHandler callbacks. The
 * callbacks fill declaredElements by name and create an element on its first mention, so forward
 * references and the later declaration share one object. Once parsing ends, all collected elements
 * go to initElementTypes. Entity declarations are ignored.
 */
package xyz.sellevia.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import xyz.sellevia.util.StringUtil;

public final class DTDReader implements EntityResolver, DeclHandler
{
   private XmlDocumentType owner;

   DTDReader(XmlDocumentType owner)
   {
      this.owner = owner;
   }

   /**
    * DTD URI of the current parseDtd call. It is used both in the stub DOCTYPE and by
    * resolveEntity.
    */
   private String baseUri;

   final void parseDtd(String baseUri)
     throws IOException, SAXException
   {
      this.baseUri = baseUri;
      // Needs the Xerces SAXParser class; createXMLReader throws SAXException if it cannot be
      // loaded.
      XMLReader xmlReader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
      xmlReader.setProperty("http://xml.org/sax/properties/declaration-handler", this);
      xmlReader.setEntityResolver(this);
      // a stub document that only references the DTD, so that its declarations are reported
      String docType =
        StringUtil.substitute("<?xml version=\"1.0\"?> " +
                     "<!DOCTYPE %1% SYSTEM \"%2%\" " +
                     "[<!ELEMENT %1% EMPTY>]> <%1%/>",
                     "__stub_root_element__",
                     this.baseUri);
      // Clearing the map stops elements from an earlier DTD carrying over. Whatever
      // putPseudoElements adds ends up in the array given to initElementTypes along with the
      // declared elements.
      declaredElements.clear();
      owner.putPseudoElements(declaredElements);
      xmlReader.parse(new InputSource(new StringReader(docType)));
      // The array follows HashMap iteration order, which is unspecified.
      ElementDecl[] elementPool = new ElementDecl[declaredElements.size()];
      elementPool = (ElementDecl[]) declaredElements.values().toArray(elementPool);
      owner.initElementTypes(elementPool);
   }

   @Override
   public final InputSource resolveEntity(String publicId, String systemId)
   {
      // Only the DTD URI itself is turned into an input source. For any other entity, null leaves
      // the parser to open the system ID as usual.
      if (baseUri.equals(systemId))
         return new InputSource(systemId);
      return null;
   }

   /**
    * Element name to ElementDecl, holding both declared elements and elements only referenced in
    * content models.
    */
   private HashMap declaredElements = new HashMap();

   @Override
   public final void elementDecl(String gname, String model)
   {
      // Skips the stub root's declaration from the internal subset, so it never becomes an element
      // type.
      if (gname.equals("__stub_root_element__"))
         return;
      ElementDecl self;
      if ((self = (ElementDecl) declaredElements.get(gname)) == null)
         self = getOrCreateElement(gname);
      String contentModel = model;
      ElementDecl element = self;
      DTDReader dtdReader = this;
      // EMPTY elements keep their child references unchanged. Every other model first receives the
      // owner's comment, processing-instruction and namespace entries.
      if (!contentModel.equals("EMPTY"))
      {
         HashMap schemaChildren = element.getChildRefs();
         dtdReader.owner.putComment(schemaChildren);
         dtdReader.owner.putPi(schemaChildren);
         dtdReader.owner.putNamespace(schemaChildren);
         if (contentModel.equals("ANY"))
         {
            dtdReader.owner.putAnyElement(schemaChildren);
         }
         else if (contentModel.equals("(#PCDATA)"))
         {
            element.setKind(2);
         }
         else
         {
            // Turns grouping, choice and occurrence characters into spaces so only names remain.
            // For example, (#PCDATA|b)* yields the tokens #PCDATA and b. Sequence order and
            // cardinality are dropped.
            String delimited = StringUtil.replaceChars(contentModel, "(),|?+*", " ");
            StringTokenizer tokenizer = new StringTokenizer(delimited);
            while (tokenizer.hasMoreTokens())
            {
               String name = tokenizer.nextToken();
               if (name.equals("#PCDATA"))
               {
                  dtdReader.owner.putTextAndCdata(schemaChildren);
               }
               else
               {
                  ElementDecl linkage;
                  if ((linkage = (ElementDecl) dtdReader.declaredElements.get(name)) == null)
                     linkage = dtdReader.getOrCreateElement(name);
                  ElementDecl child = linkage;
                  // Keyed by qname, so a child repeated in a model, like b in (b,c,b), is stored
                  // once.
                  schemaChildren.put(linkage.qname, linkage.getSelfRef());
               }
            }
         }
         element.setChildRefs(schemaChildren);
      }
   }

   /**
    * Always creates and stores a new ElementDecl, replacing any existing entry, so callers check
    * the map first.
    */
   private ElementDecl getOrCreateElement(String gname)
   {
      ElementDecl self;
      declaredElements.put(gname, self = new ElementDecl(owner.createQName(gname)));
      return self;
   }

   @Override
   public final void attributeDecl(String gname, String aname, String type, String valueDefault, String value)
   {
      ElementDecl owner;
      if ((owner = (ElementDecl) declaredElements.get(gname)) == null)
         owner = getOrCreateElement(gname);
      ElementDef element;
      // Each attribute is described as an ElementDef with kind 2, which changes only if its type
      // matches a known keyword.
      ElementDef attlist = element = new ElementDef(this.owner.createQName(aname), null);
      boolean fixedValue = "#FIXED".equals(valueDefault);
      String defaultValue = value;
      String eqDef = type;
      TypeDefinition defType = element;
      element.setKind(2);
      // An enumerated type such as (a|b|c) becomes the allowed values a, b and c; addValue drops
      // duplicates.
      if (eqDef.startsWith("(") && eqDef.endsWith(")"))
      {
         List allowedValues = StringUtil.split(eqDef.substring(1, eqDef.length() - 1), '|');
         Iterator iterator = allowedValues.iterator();
         while (iterator.hasNext())
         {
            String allowed = (String) iterator.next();
            defType.addValue(allowed);
         }
      }
      else
      {
         String[] knownTypes = Keywords.ATTRIBUTE_TYPES;
         // Scans ATTRIBUTE_TYPES from index 7 down to 0, and the first match sets the kind. With
         // no match the kind stays 2.
         int i = 8;
         while (--i >= 0)
            if (eqDef.equals(Keywords.ATTRIBUTE_TYPES[i]))
            {
               defType.setKind(Keywords.ATTRIBUTE_KINDS[i]);
               break;
            }
         String[] knownMods = Keywords.REQUIRED_TYPES;
         // Scans REQUIRED_TYPES from index 2 down to 0. A match against the attribute type sets
         // flag 1, which isRequired reports.
         i = 3;
         while (--i >= 0)
            if (eqDef.equals(Keywords.REQUIRED_TYPES[i]))
            {
               defType.addFlags(1);
               break;
            }
         // For non-enumerated types, the type keyword itself becomes the label that getLabel
         // returns.
         defType.setQualifiedName(eqDef);
      }
      // SAX passes a null value when the attribute has no default, so only declared defaults are
      // stored; flag 2 marks a #FIXED one.
      if (defaultValue != null)
      {
         defType.setDefaultValue(defaultValue);
         if (fixedValue)
            defType.addFlags(2);
      }
      owner.addAttribute(attlist);
   }

   @Override
   public final void internalEntityDecl(String name, String value)
   {
   }

   @Override
   public final void externalEntityDecl(String name, String publicId, String systemId)
   {
   }
}
