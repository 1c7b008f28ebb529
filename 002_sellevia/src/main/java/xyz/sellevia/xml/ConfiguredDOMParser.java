/*
 * Builds a Xerces DOM parser whose features mirror a DocumentBuilderFactory. It records the parsed
 * document's XML declaration as text and can substitute a mapped DTD while resolving entities.
 * setEntityMappings must come before parse for the mapping to apply. parse resets the declaration
 * and stores the base URI that resolveEntity uses for the mapped system ID. Exceptions from the
 * catalog resolver set fallbackFailed, and the next setEntityMappings clears it.
 */
package xyz.sellevia.xml;

import java.io.IOException;
import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.xni.Augmentations;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import xyz.sellevia.util.StringUtil;

/**
 * Xerces DOM parser that copies the settings of a DocumentBuilderFactory and resolves entities
 * itself, so a DTD can be replaced by the one at the URL supplied through setEntityMappings.
 */
final class ConfiguredDOMParser extends DOMParser implements EntityResolver
{
   public ConfiguredDOMParser(DocumentBuilderFactory docFactory)
     throws SAXException
   {
      // Only a validating factory gets an ErrorLimitHandler, which prints up to its error limit to
      // standard error.
      if (docFactory.isValidating())
         setErrorHandler(new ErrorLimitHandler((byte) 0));
      setFeature("http://xml.org/sax/features/validation", docFactory.isValidating());
      setFeature("http://xml.org/sax/features/namespaces", docFactory.isNamespaceAware());
      // Each Xerces feature is the inverse of a factory flag, because the factory flags say what
      // to drop or expand while these features say what to keep.
      setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", !docFactory.isIgnoringElementContentWhitespace());
      setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", !docFactory.isExpandEntityReferences());
      setFeature("http://apache.org/xml/features/include-comments", !docFactory.isIgnoringComments());
      setFeature("http://apache.org/xml/features/create-cdata-nodes", !docFactory.isCoalescing());
      // Registering itself routes every external entity, the DTD included, through resolveEntity
      // below.
      setEntityResolver(this);
   }

   @Override
   public final void parse(String uri)
     throws SAXException, IOException
   {
      // baseUri must be set before super.parse, because resolveEntity runs during parsing and
      // resolves the mapped system ID against it. Clearing xmlDeclaration keeps a document without
      // a declaration from reporting the previous one.
      baseUri = uri;
      xmlDeclaration = StringUtil.EMPTY;
      super.parse(uri);
   }

   @Override
   public final void xmlDecl(String version, String encoding, String standalone, Augmentations augs)
   {
      super.xmlDecl(version, encoding, standalone, augs);
      StringBuffer buffer;
      // Version defaults to 1.0, and encoding and standalone appear only when reported. For
      // example, version 1.0 with encoding UTF-8 gives <?xml version="1.0" encoding="UTF-8"?>.
      StringUtil.appendFormat(buffer = new StringBuffer(), "<?xml version=\"%1%\"", version != null ? version : "1.0");
      if (encoding != null)
         StringUtil.appendFormat(buffer, " encoding=\"%1%\"", encoding);
      if (standalone != null)
         StringUtil.appendFormat(buffer, " standalone=\"%1%\"", standalone);
      buffer.append("?>");
      xmlDeclaration = buffer.toString();
   }

   public final String getXmlDeclaration()
   {
      return xmlDeclaration;
   }

   private String xmlDeclaration = StringUtil.EMPTY;

   final void setEntityMappings(String dtdUrl, String publicId,
                                  String systemId, CatalogResolver catalog)
   {
      this.dtdUrl = dtdUrl;
      this.publicId = publicId;
      this.systemId = systemId;
      resolver = catalog;
      // A new mapping starts with no recorded catalog failure.
      fallbackFailed = false;
   }

   private String baseUri = null;
   private String dtdUrl = null;
   private String publicId = null;
   private String systemId = null;
   private EntityResolver resolver = null;

   /**
    * Set to true when the catalog resolver throws, and stays true until the next
    * setEntityMappings.
    */
   boolean fallbackFailed;

   /**
    * With dtdUrl set, an entity matching the mapped public ID, or whose system ID equals the
    * mapped system ID resolved against baseUri, is read from the URL dtdUrl. Otherwise the catalog
    * resolver decides, and null lets the parser open the system ID itself.
    */
   @Override
   public final InputSource resolveEntity(String publicId, String systemId)
     throws SAXException, IOException
   {
      if (dtdUrl != null)
      {
         // A public ID match wins, and the system ID comparison runs only when the public IDs
         // differ.
         if (this.publicId != null && this.publicId.equals(publicId))
            return new InputSource(dtdUrl);
         else if (this.systemId != null && StringUtil.isNotEmpty(systemId))
            try
            {
               // The mapped system ID may be relative, so it is resolved against the document URI
               // first: base file:/a/doc.xml with mapped x.dtd gives file:/a/x.dtd. A null or
               // malformed base URI throws, the exception is swallowed, and control falls through
               // to the catalog.
               String resolved = new URI(baseUri).resolve(this.systemId).toString();
               if (systemId.equals(resolved))
                  return new InputSource(dtdUrl);
            }
            catch (Exception e) {}
      }
      if (resolver == null)
         return null;
      try
      {
         return resolver.resolveEntity(publicId, systemId);
      }
      catch (IOException e)
      {
         // The flag is set before rethrowing, so the catalog failure can still be seen after the
         // exception ends parsing.
         fallbackFailed = true;
         throw e;
      }
      catch (SAXException e)
      {
         fallbackFailed = true;
         throw e;
      }
   }
}
