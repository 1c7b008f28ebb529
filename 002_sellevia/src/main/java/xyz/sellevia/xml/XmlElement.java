package xyz.sellevia.xml;

import org.w3c.dom.Node;

import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMException;

/**
 * DSM element backed by a DOM node and described by the ElementDecl attached to it.
 */
public interface XmlElement extends DSMElement {
	/**
	 * 
	 * @return the {@link XmlDocumentType} of this element.
	 */
	public XmlDocumentType getSchema();
	
	/**
	 * 
	 * @return the {@link XmlDocumentModel} to which this element belongs.
	 */
	public XmlDocumentModel getOwnerModel();
	
	/**
	 * Whether this element belongs to the given model.
	 */
	public boolean matchesModel(XmlDocumentModel model);
	
	/**
	 * 
	 * @return the underlying DOM-node of this element.
	 */
	public Node getDomNode();
	
	/**
	 * 
	 * @return the qualified name of this element.
	 */
	public QName getQName();
	
	/**
	 * 
	 * @return the local-name of this element.
	 */
	public String getLocalName();
	
	/**
	 * Matches by local name and namespace together.
	 */
	public boolean matchesPair(String localName, String namespace);
	
	public String getValueString();
	
	/**
	 * 
	 * @return the element-declaration attached to this object.
	 */
	public ElementDecl getComponent();
	
	public Boolean getBooleanValue();
	
	/**
	 * Unlike getValueString, this can throw DSMException.
	 */
	public String getTextContent() throws DSMException;
	
	public boolean hasAttributeNamed(String attrName);
	
	public String getXmlAttribute(String attrName); 
	
	public String setXmlAttribute(String attrName, String value) throws DSMException;
	
	public String removeXmlAttribute(String attrName) throws DSMException;
}
