package xyz.sellevia.api.generator;

import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMException;

/**
 * An object that represents a FlexGOM element node.
 */
public interface GOMElement{
	// Class object
	public static final Class CLASS = xyz.sellevia.api.generator.GOMElement.class;
	/**
	 * Class objects for this type and its array type. ElementFlexQuery passes CLASS to BaseQuery
	 * as its target class.
	 */
	public static final Class ARRAY = xyz.sellevia.api.generator.GOMElement[].class;

	// ELEMENT NODE NAME: String
	String getName();
	// ELEMENT NODE ID: Object
	Object getId();
	// ELEMENT VALUE TYPE: int
	int getValueType();
	// ELEMENT PHYSICAL TYPE: String
	String getPhysicalType();
	// ELEMENT VALUE MODE: int
	int getValueMode();
	// ELEMENT VALUE: Object
	Object getValue(GOMContext context) throws DSMException, GeneratorException;
	// ELEMENT VALUES: Object[]
	Object[] getValues(GOMContext context) throws DSMException, GeneratorException;
	// ELEMENT FULL VALUE: Object
	Object getFullValue(GOMContext context) throws DSMException, GeneratorException;

	/**
	 * The navigation getters below may throw DSMException. getPredecessor and getPredecessors
	 * declare no checked exceptions.
	 */
	DSMElement getDSMElement();

	// ELEMENT NODE ELEMENT TYPE: => GOMElementType
	GOMElementType getElementType() throws DSMException;
	// ELEMENT NODE PARENT: => GOMElement
	GOMElement getParent() throws DSMException;
	// ELEMENT NODE ANCESTOR LIST: => GOMElement[]
	GOMElement[] getAncestors() throws DSMException;
	// ELEMENT NODE PREDECESSOR: => GOMElement
	GOMElement getPredecessor();
	// ELEMENT NODE PREDECESSORS: => GOMElement[]
	GOMElement[] getPredecessors();
	// ELEMENT NODE ATTRIBUTE DEFINED: => boolean
	boolean hasAttribute(String id);
	// ELEMENT NODE ATTRIBUTE VALUE: => Object
	Object getAttributeValue(GOMContext s, String id) throws DSMException, GeneratorException;
	// ELEMENT NODE ATTRIBUTE VALUES: => Object[]
	Object[] getAttributeValues(GOMContext s, String id) throws DSMException, GeneratorException;
	// ELEMENT NODE ATTRIBUTE FULL VALUE: => Object
	Object getAttributeFullValue(GOMContext s, String id) throws DSMException, GeneratorException;

	// ELEMENT NODE ATTRIBUTE
	GOMAttribute getAttribute(String id);
	/**
	 * Takes a selector id string. Unlike the attribute getters above, it needs no context and
	 * declares no checked exceptions.
	 */
	Object getServiceAttribute(String selid);
}
