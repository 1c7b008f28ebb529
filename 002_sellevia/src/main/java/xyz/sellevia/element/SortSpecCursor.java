package xyz.sellevia.element;

/**
 * Body of a SortSpec. All three copy methods return the same kind of duplicate.
 */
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


    private SortSpecCursor duplicate(ElementContext deft)
    {
        // The target context must be a SortSpec, or the cast fails.
        return new SortSpecCursor((SortSpec)deft, this);
    }


    @Override
    public final Body copyBody(ElementContext deft)
    {
        return duplicate(deft);
    }


    @Override
    public final GroupElement copyFor2(ElementContext deft)
    {
        return duplicate(deft);
    }


    @Override
    public final Section copyFor(ElementContext deft)
    {
        return duplicate(deft);
    }
}
