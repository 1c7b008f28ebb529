/*
 * Builds one TemplateElement through a factory and reports its first and last index.
 */
package xyz.sellevia.element;

interface ElementFactoryEntry { 

	TemplateElement createElement(ElementFactory factory);

	int getFirstIndex();
	
	int getLastIndex();

}
