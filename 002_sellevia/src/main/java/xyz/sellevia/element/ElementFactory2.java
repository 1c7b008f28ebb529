package xyz.sellevia.element;

interface ElementFactory2 { 

	/**
	 * Builds one element using the given factory.
	 */
	TemplateElement createElement(ElementFactory factory);

	int getFirstIndex();
	
	int getLastIndex();

}
