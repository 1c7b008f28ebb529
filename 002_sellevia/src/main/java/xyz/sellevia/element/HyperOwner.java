package xyz.sellevia.element;

import java.util.List;

import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.dsm.Element2;

/**
* Interface for nodes that own links and/or targets
**/
public interface HyperOwner extends TemplateNode
{
	/**
	 * The order of these lists gives the numbers shown in link and target labels.
	 */
	public List getLinks();
	public void setLinks(List list);
	public List getTargets();
	public void setTargets(List list);
  public Element2 getContext();
}
