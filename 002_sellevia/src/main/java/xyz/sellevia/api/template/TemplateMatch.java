/*
 * One distinct pairing of a template node and key found during traversal, counting how often it
 * was reported and collecting the non-null items; equality and the hash use the node's identity
 * plus the key's value.
 */
package xyz.sellevia.api.template;

import java.util.Vector;

import xyz.sellevia.renderer.ComponentUtil;

public final class TemplateMatch
{
	private TemplateNode node;
	TemplateKey key;
	
	private int count = 0;
	private Vector items = null;
	private int hash;
	
	
	final void setKey(TemplateNode node, TemplateKey key)
	{
		this.node = node;
		this.key = key;
		hash = System.identityHashCode(node);
		if (key != null) hash = hash * 31 + key.hashCode();
	}


	/**
	 * Every call counts, even with a null item; the items vector stays null until the first
	 * non-null item.
	 */
	final void addItem(ComponentUtil item)
	{
		++count;
		if (item != null)
		{
			if (items == null) items = new Vector();
			items.add(item);
		}
	}


	public final int getCount() { return count; }
	@Override
	public final int hashCode() { return hash; }


	@Override
	public final boolean equals(Object obj)
	{
		if (!(obj instanceof TemplateMatch))
			return false;
		else
		{
			TemplateMatch match = (TemplateMatch)obj;
			return node == match.node &&
				(key != null ? key.equals(match.key) : (match.key == null));
		}
	}

	public final TemplateNode getNode() { return node; }
	public final Vector getItems() { return items; }
}
