/*
 * A property whose value is a QueryExpression built from a fixed query text and result class.
 * parse, normalize and the copy constructor make sure the stored expression has this attribute as
 * its parent. When needed they create a new one through applyPending and carry over only the
 * pattern.
 */
package xyz.sellevia.element;

import xyz.sellevia.util.StringUtil;

public final class QueryAttribute extends Property
{
	private String			queryText;
	private Class			resultClass;

	//-----------------------------------------------------------------------------------------


    public QueryAttribute(int id, String name, String queryText, Class resultClass)
    {
        super(152109058, name, 100);
        setOption(32, true);
        this.queryText = queryText;
        this.resultClass = resultClass;
    }

	//-----------------------------------------------------------------------------------------


	private QueryAttribute(QueryAttribute that)
	{
		super(that);
		queryText = that.queryText;
		resultClass = that.resultClass;
		// Any value left by the base copy is replaced with a new expression owned by this copy and
		// given the same pattern, so the two attributes do not share one expression.
		if (value != null)
		{
			QueryExpression r = this.applyPending();
			r.setPattern(((QueryExpression)value).getPattern());
			value = r;
		}
	}

	@Override public final Object clone()
	{
		return new QueryAttribute(this);
	}

	//-----------------------------------------------------------------------------------------


	public final QueryExpression applyPending()
	{
		return new QueryExpression(this, queryText, resultClass);
	}

	//-----------------------------------------------------------------------------------------


	public final Class getResultClass()
	{
		return resultClass;
	}

	//-----------------------------------------------------------------------------------------


    @Override protected final Object createDefault()
    {
        return null;
    }


	@Override public final Object parse(String str)
	{
		QueryExpression r = null;
		if (StringUtil.isNotBlank(str))
		{
            // A blank string gives null. Otherwise the current expression is reused and its
            // pattern changed in place, or a new one is made when none is set.
            r = (value != null) ? (QueryExpression)value : this.applyPending();
			r.setPattern(str);
		}
		return r;
	}


    @Override public final Object normalize(Object value)
    {
        // An expression that belongs to another attribute is copied into a new one of this attribute.
        if (!(value instanceof QueryExpression))
            return null;
		// An expression whose parent is another QueryAttribute is replaced by a new expression of
		// this one with the same pattern; one already owned here is returned as is.
		// Non-expressions give null.
		if (((QueryExpression)value).getParent() != this)
		{
			QueryExpression dup = this.applyPending();
			dup.setPattern(((QueryExpression)value).getPattern());
			value = dup;
		}
		return value;
    }


	@Override public final String describe(Object value)
	{
		// Null for anything that is not a QueryExpression.
		return (value instanceof QueryExpression) ? ((QueryExpression)value).getPattern() : null;
	}
}
