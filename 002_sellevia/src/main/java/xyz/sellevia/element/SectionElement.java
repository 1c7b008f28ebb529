/*
 * Contract for template nodes that act as sections. It covers a kind, a description, disabled and
 * collapsed state, an optional enabling condition, child iteration, section removal, cloning and a
 * depth, and each section also supplies values as a ValueProvider.
 */
package xyz.sellevia.element;

import java.util.Iterator;

import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.util.property.ValueProvider;

public interface SectionElement extends TemplateNode, ValueProvider
{
	/**
	 * Six fixed labels followed by entries 1 to 7 of TemplateElement.TYPE_NAMES, thirteen in all;
	 * changing TYPE_NAMES changes the last seven.
	 */
	public static final String[] SECTION_NAMES = new String[] {
		"Template", "Page Header", "Page Footer", "Header", "Footer", "Else-Block",
		TemplateElement.TYPE_NAMES[1],
		TemplateElement.TYPE_NAMES[2],
		TemplateElement.TYPE_NAMES[3],
		TemplateElement.TYPE_NAMES[4],
		TemplateElement.TYPE_NAMES[5],
		TemplateElement.TYPE_NAMES[6],
		TemplateElement.TYPE_NAMES[7]
	};
	
	/**
	* Returns the section type.
	**/
	public int getKind();
	
	public String getDescription();
	
  public boolean isDisabled();
  public void setDisabled(boolean value); 
	
	/**
	* True if section-specific enabling condition
	* is set.
	**/
	public boolean hasEnablingCondition();
	
	/**
	* Returns the enabling condition expression.
	**/
	public TemplateQuery getEnablingCondition();
	
  public boolean isSpecial();

	public void setCollapsed(boolean value);
	
	public Iterator iterateChildren();
	
	public boolean removeSection(SectionElement node);
	
	public Object clone();
	
	public int getDepth();
}
