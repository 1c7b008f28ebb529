package xyz.sellevia.api.generator;

import xyz.sellevia.api.dsm.DSMElementType;

/**
 * An object that represents a FlexGOM DSM element type.
 * @see GOMElement
 */
public interface GOMElementType{
	// Class Object
	public static final Class CLASS = xyz.sellevia.api.generator.GOMElementType.class;
	/**
	 * Class objects for this type and its array type.
	 */
	public static final Class ARRAY = xyz.sellevia.api.generator.GOMElementType[].class;

	String getName();
	String getGlobalName();
	String getDisplayName();
	String getPrintName();
	boolean isLocal();
	boolean isAbstract();
	// OBJECT
	DSMElementType getDSMElementType();
	// TREE
	GOMElementType[] getBaseTypes();
	// ICONS
	String getBigIconName();
	String getSmallIconName();

	/**
	 * Checks for an attribute definition by name; needs no context.
	 */
	boolean hasAttrDef(String name);
}
