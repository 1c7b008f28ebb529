package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.property.ValueStore;

/**
 * Context of template elements: parent, template, context element type and depth.
 */
public interface ElementContext extends TemplateOwner, ValueStore {

	/**
	 * May be null at the top of the chain.
	 */
	ElementContext getParentContext();
	
	DocTemplate getTemplateContext();
	
	Element2 getContext();
	
	int getDepth();

}
