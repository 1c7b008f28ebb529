package xyz.sellevia.api.generator;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.template.TemplateParamContext;

/**
 * An object that represents a FlexGOM generator context.
 * @see GOMElement
 * @see GOMAttribute
 */
public interface GOMContext extends TemplateParamContext{
	/**
	 * In AbstractGOMContext every accessor below returns null unless a subclass overrides it.
	 * Callers working with a partial implementation should expect null from any of them.
	 */
	public static final Class CLASS = xyz.sellevia.api.generator.GOMContext.class;

	// CONTEXT ELEMENT
	GOMElement getContextElement();
	// CONTEXT ROOT ELEMENT
	GOMElement getRootElement();
	// CONTEXT IMAGE MAP AREA
	GOMImageMapArea getImageMapArea();
	// CONTEXT PARENT
	GOMContext getParentContext();
	// GLOBAL CONTEXT ROOT
	GOMContext getRootContext();
	// GLOBAL CONTEXT MAIN
	GOMContext getMainContext();
	// GLOBAL CURRENT ITERATOR
	GOMIterator getIterator();
	// GLOBAL ITERATORS
	GOMIterator[] getIterators();
	// GLOBAL $SECTIONBLOCK
	GOMSectionBlock getSectionBlock();
	// GLOBAL $SECTIONBLOCKS
	GOMSectionBlock[] getSectionBlocks();
	// CONTEXT stock section call
	GOMStockSection getStockSectionCall();
	// GLOBAL stock section calls
	GOMStockSection[] getStockSectionCalls();
	// GLOBAL Output Information
	GOMOutputInfo getOutputInfo();
	// UTIL PROGRESS
	ProgressIndicator getProgressIndicator();

	// THE DOCUMENT (same as getDsm)
	default DSM getDSM() { return getDsm(); }

	// Creates the GOMElement object for the specified DSMElement
	GOMElement createElement(DSMElement item);
}
