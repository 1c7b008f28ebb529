package xyz.sellevia.api.generator;

/**
 * An object that represents a FlexGOM section block.
 * @see GOMContext
 */
public interface GOMSectionBlock{
	public static final Class CLASS = xyz.sellevia.api.generator.GOMSectionBlock.class;
	public static final Class ARRAY = xyz.sellevia.api.generator.GOMSectionBlock[].class;

	GOMElement getContextElement();
	GOMSectionBlock getParentBlock();

	/**
	 * Executed and output section counts are reported separately.
	 */
	int getExecutedSectionCount();
	int getOutputSectionCount();
}
