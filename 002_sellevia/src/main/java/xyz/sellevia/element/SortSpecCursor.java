/*
 * Body element for a SortSpec. Every copy method produces a new cursor from this one for the given
 * context.
 */
package xyz.sellevia.element;

final class SortSpecCursor extends Body
{
    public SortSpecCursor(SortSpec parent)
    {
        super(parent);
    }


    private SortSpecCursor(SortSpec context, SortSpecCursor source)
    {
        super(context, source);
    }


    private SortSpecCursor duplicate(ElementContext context)
    {
        // The context must be a SortSpec; any other type throws ClassCastException.
        return new SortSpecCursor((SortSpec)context, this);
    }


    @Override
    public final Body copyBody(ElementContext context)
    {
        return duplicate(context);
    }


    @Override
    public final GroupElement copyGroupFor(ElementContext context)
    {
        return duplicate(context);
    }


    @Override
    public final Section copyFor(ElementContext context)
    {
        return duplicate(context);
    }
}
