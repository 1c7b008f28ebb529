package xyz.sellevia.api.generator;

import xyz.sellevia.api.dsm.DSMAttr;
import xyz.sellevia.api.dsm.DSMException;

/**
 * An object that represents a FlexGOM attribute node.
 * Each attribute has a <i>node name</i>, <i>display name</i>, <i>value type</i>,
 * <i>physical value type</i>, <i>value mode</i> and a <i>value</i>.
 * @see GOMContext
 * @see GOMElement
 */
public interface GOMAttribute{
	// Class object
	public static final Class CLASS = xyz.sellevia.api.generator.GOMAttribute.class;
	/**
	 * Class objects for this type and its array type, for code that needs a Class, such as
	 * AttributeFlexQuery.
	 */
	public static final Class ARRAY = xyz.sellevia.api.generator.GOMAttribute[].class;

	// ATTR NODE NAME: String
	String getName();
	// ATTR DISPLAY NAME: String
	String getDisplayName();
	// ATTR VALUE TYPE: int
	int getValueType();
	// ATTR PHYSICAL TYPE: String
	String getPhysicalType();
	// ATTR VALUE MODE: int
	int getValueMode();
	// ATTR VALUE: Object
	Object getValue(GOMContext context) throws DSMException, GeneratorException;
	// ATTR VALUES: Object[]
	Object[] getValues(GOMContext context) throws DSMException, GeneratorException;
	// ATTR FULL VALUE: Object
	Object getFullValue(GOMContext context) throws DSMException, GeneratorException;

	/**
	 * The value getters above need a context and may fail with DSM or generator errors. This
	 * accessor needs neither.
	 */
	DSMAttr getDSMAttr();
}
