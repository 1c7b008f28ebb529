/*
 * Declares a loaded document model: its name, id, driver type and root element, selection by
 * element types, query contexts, creation of custom elements, and closing.
 */
package xyz.sellevia.api.dsm;

import xyz.sellevia.api.flexquery.FlexQueryContext;
import xyz.sellevia.api.generator.GOMElementType;

public interface DSM {

	Class selfClass = DSM.class;

	String getName();

	DSMType getType();

	String getId();

	DSMElement getRoot();

	DSMElement select(Object self, GOMElementType[] gomEntityTypes);

	FlexQueryContext[] getContexts();

	TreeElement createElement(GOMElementType gomElementType) throws DSMException;

	void close();
}
