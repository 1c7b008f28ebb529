/*
 * Collects the template nodes and queries reported during one traversal, identified by the
 * template, an event kind and a value. Each distinct node and key pair is stored once, in
 * insertion order in matches and indexed by matchMap, and repeated reports only bump its count.
 * Keys are interned in keyMap so equal keys share one instance, which the match iterator's
 * identity filter depends on.
 */
package xyz.sellevia.api.template;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;

public final class TemplateTraversal
{
	public Template template;
	public int kind;
	public Object value;
	
	public QueryState queryFactory;
	
	public TemplateTraversal(Template t, int kind, Object value)
	{
		this.template = t;
		this.kind = kind;
		this.value = value;
	}


	private HashMap matchMap = new HashMap();
	Vector matches = new Vector();
	private TemplateMatch match = null;


	public final void addNode(TemplateNode node)
	{
		insertMatch(node, null, (TemplateKey)null);
	}

	public final void addNodeLabel(TemplateNode node, String label)
	{
		insertMatch(node, null, keyOf(label, label, 0));
	}

	public final void addNodeIndexed(TemplateNode node, String element, int index)
	{
		insertMatch(node, null, keyOf(element, element, index));
	}

	public final void addNodeRange(TemplateNode node, String text, String label, int index)
	{
		insertMatch(node, null, keyOf(text, label, index));
	}

	public final void addQuery(FlexQuery query, String label)
	{
		// The query's location is recorded as the match item.
		insertMatch(query.getTemplate(), query.getLocation(), keyOf(label, label, 0));
	}

	public final void addQueryIndexed(FlexQuery query, String element, int index)
	{
		insertMatch(query.getTemplate(), query.getLocation(), keyOf(element, element, index));
	}

	public final void addNodeKey(TemplateNode node, TemplateKey key)
	{
		insertMatch(node, null, internKey(key));
	}

	public final void addQueryRange(FlexQuery query, String text, String label, int index)
	{
		insertMatch(query.getTemplate(), query.getLocation(), keyOf(text, label, index));
	}

	/**
	 * The probe is kept for reuse when an equal match already exists, and the field is cleared
	 * only when the probe is stored. For example, addNodeLabel(n, "A") twice leaves one match with
	 * count 2.
	 */
	private void insertMatch(TemplateNode node, ComponentUtil item, TemplateKey key)
	{
		// the probe object is reused until it is stored as a new match
		if (this.match == null) this.match = new TemplateMatch();
		this.match.setKey(node, key);

		TemplateMatch match;
		if ((match = (TemplateMatch)this.matchMap.get(this.match)) == null)
		{
			match = this.match;
			this.match = null;

			this.matches.add(match);
			this.matchMap.put(match, match);
		}
		
		match.addItem(item);
	}


	public final Iterator matchesIterator(TemplateKey key)
	{
		return new TemplateMatchIterator(this, key);
	}


	private HashMap keyMap = null;
	private TemplateKey pendingKey = null;

	/**
	 * Same probe reuse as insertMatch: text, label and kind are set on a spare key, and the spare
	 * is given up only when it becomes the interned instance.
	 */
	private TemplateKey keyOf(String text, String collated, int kind)
	{
		// the probe key is reused unless it was interned
		if (this.pendingKey == null) this.pendingKey = new TemplateKey();
		this.pendingKey.set(text, collated, kind);

		TemplateKey key;
		if ((key = internKey(this.pendingKey)) == this.pendingKey)
			this.pendingKey = null;

		return key;
	}


	private TemplateKey internKey(TemplateKey key)
	{
		TemplateKey existingKey;
		if (this.keyMap != null)
		{
			if ((existingKey = (TemplateKey)this.keyMap.get(key)) != null)
				return existingKey;
		}
		else
			this.keyMap = new HashMap();

		this.keyMap.put(key, key);
		return key;
	}


	/**
	 * Returns a fresh vector of every distinct key interned so far, sorted by compareKeys, not the
	 * matches themselves.
	 */
	public final Vector getMatches()
	{
		Vector entries = new Vector();
		if (this.keyMap != null)
			entries.addAll(this.keyMap.values());

		Collections.sort(entries);

		return entries;
	}
}
