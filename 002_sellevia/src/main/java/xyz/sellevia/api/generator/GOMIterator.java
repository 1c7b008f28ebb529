package xyz.sellevia.api.generator;

import java.util.Enumeration;

import xyz.sellevia.api.dsm.DSMException;

/**
 * An object that represents a FlexGOM iteration.
 * It stores the list of iterated items and the current position in the list.
 * @see GOMContext
 */
public interface GOMIterator{
	public static final Class CLASS = xyz.sellevia.api.generator.GOMIterator.class;
	public static final Class ARRAY = xyz.sellevia.api.generator.GOMIterator[].class;

	// ITER CONTEXT ELEMENT
	GOMElement getContextElement();
	// ITER PARENT
	GOMIterator getParentIterator();

	/**
	 * Holds the whole item list and a current position. The item accessors below refer to that
	 * position. getValue may fail with DSM or generator errors.
	 */
	Object[] getItems();
	int getNumItems();
	Object getFirstItem();
	Object getLastItem();
	Object getCurrentItem();
	int getItemNo();
	boolean isFirstItem();
	boolean isLastItem();
	Object getPreviousItem();
	Object getNextItem();
	Object getItemAt(int no);
	GOMElement getElement();
	GOMAttribute getAttr();
	Object getValue() throws DSMException, GeneratorException;

	// GROUP
	Enumeration getGroupElements();
	int getGroupSize();
}
