/*
 * Template node whose pattern becomes a FlexQuery on demand, cached until the pattern changes.
 * During a traversal, handleEvent resolves and prepares that query for most event kinds and
 * reports the node for kind 15; applyTo does the same through a throwaway node. The created query
 * is owned by the parent query's template node when one was set, else by this node.
 */
package xyz.sellevia.api.template;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.util.Namespace;
import xyz.sellevia.util.StringUtil;

public class TemplateQuery extends BaseTemplateNode
{
	protected TemplateOwner parent;
	
	private String templateName;
	private Class elementClass = null;
	private boolean required = false;
	
	private String pattern = StringUtil.EMPTY;
	private Namespace options = null;
	
	private FlexQuery parentQuery = null;
	
	private FlexQuery resultQuery = null;
	private GOMElementType elementType;

	
	public TemplateQuery(TemplateOwner parent, String templateName)
	{
		this.parent = parent;
		this.templateName = templateName;
	}
	
	public TemplateQuery(TemplateOwner parent, String templateName, boolean required)
	{
		this.parent = parent;
		this.templateName = templateName;
		this.required = required;
	}
	
	public TemplateQuery(TemplateOwner parent, String templateName, Class elementClass)
	{
		this.parent = parent;
		this.templateName = templateName;
		this.elementClass = elementClass;
	}
	
	public TemplateQuery(TemplateOwner parent, String templateName, Class elementClass, 
		boolean required)
	{
		this.parent = parent;
		this.templateName = templateName;
		this.elementClass = elementClass;
		this.required = required;
	}
	
	/**
	 * Used only by applyTo; that node is not kept, so its query is resolved anew on each call.
	 */
	private TemplateQuery(TemplateOwner parent, String templateName, String pattern)
	{
		this.parent = parent;
		this.templateName = templateName;
		this.pattern = pattern;
	}
	
	/**
	 * Copies name, element class, required flag and pattern, and clones the options; the cached
	 * query, parent query and element type start unset.
	 */
	public TemplateQuery(TemplateOwner parent, TemplateQuery node)
	{
		this.parent = parent;
		this.templateName = node.templateName;
		this.elementClass = node.elementClass;
		this.required = node.required;

		this.pattern = node.pattern;
		if (node.options != null) this.options = (Namespace)node.options.clone();
	}


	/**
	 * Equality looks at the pattern alone, so nodes with different names or parents but the same
	 * pattern are equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof TemplateQuery)
		{
			TemplateQuery q = (TemplateQuery)obj;
			if (this.pattern.equals(q.pattern))
				return true;
		}
		return false;
	}

	/**
	 * A null query counts as one with an empty pattern: null against "" gives true, "x" against
	 * null gives false, and two nulls give true.
	 */
	public static boolean isSameName(TemplateQuery a, TemplateQuery b)
	{
		if (a != null)
		{
			if (b != null)
			{
				return a.pattern.equals(b.pattern);
			}
			else
			{
				return StringUtil.isEmpty(a.pattern);
			}
		}
		else
		{
			if (b != null)
			{
				return StringUtil.isEmpty(b.pattern);
			}
		}
		
		return true;
	}

	public final TemplateOwner getParent() { return parent; }
	public final String getTemplateName() { return templateName; }
	public final Class getElementClass() { return elementClass; }
	public final boolean isRequired() { return required; }


	/**
	 * Trims the new pattern and, when it differs, stores it, drops the cached query so the next
	 * resolve rebuilds it, and returns true.
	 */
	public final boolean updatePattern(String newPattern)
	{
		newPattern = newPattern.trim();
		
		if (!this.pattern.equals(newPattern))
		{
			this.pattern = (newPattern != null) ? newPattern : StringUtil.EMPTY;
			resultQuery = null;
			return true;
		}

		return false;
	}
	
	/**
	 * Unlike updatePattern, neither trims nor clears the cached query.
	 */
	public final void setPattern(String s)
	{
		this.pattern = (s != null) ? s : StringUtil.EMPTY;
	}
	
	public final String getPattern() { return pattern; }
	public final boolean isEmpty() { return StringUtil.isEmpty(pattern); }
	public final boolean isNotEmpty() { return StringUtil.isNotEmpty(pattern); }

	public final void setOptions(Namespace options) { this.options = options; }
	public final void setParentQuery(FlexQuery query) { parentQuery = query; }
	
	
	/**
	 * An empty pattern clears the cached query and returns null; otherwise the query is built from
	 * the pattern, element class and options, and the location is remembered as the element type.
	 */
	public final FlexQuery resolveQuery(QueryState queryState, GOMElementType location) throws FlexQueryException
	{
		if (StringUtil.isNotEmpty(pattern))
		{
			resultQuery = queryState.createQuery(pattern, elementClass, null, 
					options, (parentQuery != null) ? parentQuery.getTemplate() : this, location);
			elementType = location;
		}
		else
		{
			resultQuery = null;
		}
		
		return resultQuery;
	}
	
	/**
	 * Same as resolveQuery, but wraps a FlexQueryException in a TemplateException tied to this
	 * node and leaves the element type unchanged.
	 */
	public final FlexQuery resolveQueryChecked(QueryState queryFactory,
		GOMElementType location) throws TemplateException
	{
		if (StringUtil.isNotEmpty(pattern))
		{
			try
			{
				resultQuery = queryFactory.createQuery(pattern, elementClass, null, 
					options, (parentQuery != null) ? parentQuery.getTemplate() : this,
					location);
			}
			catch (FlexQueryException e)
			{
				throw new TemplateException(e, this);
			}
		}
		else
			resultQuery = null;
		
		return resultQuery;
	}


	/**
	 * Always returns false, so matchEvent adds this node for kind 0 events in range; a query that
	 * fails to resolve is skipped silently rather than failing the traversal.
	 */
	@Override
	protected final boolean handleEvent(TemplateTraversal i, GOMElementType location)
	{
		TemplateQuery q = this;
		switch (i.kind)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
			case 11:
			case 16:
			{
				if (StringUtil.isNotEmpty(q.pattern))
				{
					if (q.resultQuery == null)
					{
						try
						{ 
							// Built once and reused until the pattern changes; a
							// FlexQueryException ends handling of this event.
							if (q.resolveQuery(i.queryFactory, location) == null)
								return false;
						}
						catch (FlexQueryException e) { return false; }
					}
	
					q.resultQuery.prepare(i);
				}
				break;
			}
			
			case 15:
			{
				if (StringUtil.isNotEmpty(q.pattern))
					i.addNode(q);
				break;
			}
		}
		
		return false;
	}
	
	public static void applyTo(TemplateTraversal traversal, GOMElementType location, 
		String pattern, String key, TemplateOwner parent)
	{
		if (StringUtil.isNotEmpty(pattern))
			(new TemplateQuery(parent, key, pattern)).matchEvent(traversal, location);
	}

	public final GOMElementType getElementType() { return elementType; }

	@Override
	public final String getKey() { return templateName; }
	@Override
	public final TemplateNode getParentNode() { return parent.getTemplate(); }
}
