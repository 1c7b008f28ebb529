package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.dsm.Element2;

/**
 * Template element with a description, a disabled flag, an enabling condition,
 * a context expression and a matching element type.
 */
public interface ConditionalElement extends TemplateNode
{
	String getDescription();
	void setDescription(String s);
	boolean isDisabled();
	void setDisabled(boolean b);
	TemplateQuery getEnablingCondition();
	boolean hasEnablingCondition();
	TemplateQuery getContextExpression();
	/**
	 * In BaseElement, a hidden matching type is written as a union of global names and a visible
	 * one as a single name.
	 */
	void setMatchingEt(Element2 t);
	Element2 getMatchingEt();
}
