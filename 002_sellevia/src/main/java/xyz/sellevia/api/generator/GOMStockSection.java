package xyz.sellevia.api.generator;

/**
 * An object that represents a FlexGOM stock section call.
 * @see GOMContext
 */
public interface GOMStockSection{
	public static final Class CLASS = xyz.sellevia.api.generator.GOMStockSection.class;
	public static final Class ARRAY = xyz.sellevia.api.generator.GOMStockSection[].class;

	String getName();
	Object[] getParams();
	GOMElement getContextElement();

	/**
	 * Recursion depth of this call. Parameters are returned as an untyped array.
	 */
	int getRecursionDepth();
}
