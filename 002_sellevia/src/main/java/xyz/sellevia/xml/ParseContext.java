/*
 * Gives value parsing its XmlDocumentSet, owning XmlDocumentModel and an AbstractXmlElement.
 */
package xyz.sellevia.xml;

public interface ParseContext {
	public XmlDocumentSet getTypeLookup();
	
	public XmlDocumentModel getOwnerModel();
	
	public AbstractXmlElement getProcessor();
}
