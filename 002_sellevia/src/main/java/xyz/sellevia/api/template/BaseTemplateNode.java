/*
 * Base for template nodes that keeps an inclusive index range, climbs parent nodes to find the
 * containing template, and routes traversal events through matchEvent into the overridable
 * handleEvent hook.
 */
package xyz.sellevia.api.template;

import xyz.sellevia.api.generator.GOMElementType;

public abstract class BaseTemplateNode implements TemplateNode
{
	protected int minIndex2;
	protected int maxIndex2;


	@Override
	public int getMinIndex() { return minIndex2; }
	public final void setMinIndex(int i) { minIndex2 = i; }
	public final void setMaxIndex(int i) { maxIndex2 = i; }


	@Override
	public String getPrefix() { return null; }
	@Override
	public String getSuffix() { return null; }
	@Override
	public TemplateNode getTemplate() { return this; }


	@Override
	public Template getContainingTemplate()
	{
		TemplateNode p = getParentNode();
		if (p != null) return p.getContainingTemplate();
		
		return null;
	}


	/**
	 * Take a kind 0 event on the range 2..5. A value of 3 goes to handleEvent, and if that returns
	 * false the node is added to the traversal. A value of 6 returns false and changes nothing.
	 */
	public final boolean matchEvent(TemplateTraversal i, GOMElementType location)
	{
		// kind 0 carries an Integer index checked against the node's range
		if (i.kind == 0)
		{
			int index = ((Integer)i.value).intValue();
			if (index >= minIndex2 && index <= maxIndex2)
			{
				if (!handleEvent(i, location)) i.addNode(this);
				return true;
			}
		}
		else
			return handleEvent(i, location);
		
		return false;
	}


	protected boolean handleEvent(TemplateTraversal i, GOMElementType location)
	{
		return false;
	}
}
