/*
 * Body of a for-each element; its context is the owner's target type, read on each call. All three
 * copy methods delegate to rebind, which builds a copy attached to the given owner.
 */
package xyz.sellevia.element;

import xyz.sellevia.dsm.Element2;

final class ForEachView extends Body
{
	private ForEachElement owner;

	//-----------------------------------------------------------------------------------------


    public ForEachView(ForEachElement owner)
    {
        super(owner);
		this.owner = owner;
    }


	private ForEachView(ForEachElement owner, ForEachView that)
	{
		super(owner, that);
		this.owner = owner;
	}


	private ForEachView rebind(ElementContext owner)
	{
		// The owner must be a ForEachElement; any other ElementContext makes the cast throw
		// ClassCastException.
		return new ForEachView((ForEachElement)owner, this);
	}

	//-----------------------------------------------------------------------------------------


    @Override public final Element2 getContext()
	{
		// Null when there is no owner or the owner has no target type yet.
		return (this.owner != null) ? this.owner.getTargetEt() : null;
	}

	//-----------------------------------------------------------------------------------------


	@Override public final Body copyBody(ElementContext owner)
	{
		return rebind(owner);
	}


	@Override public final GroupElement copyGroupFor(ElementContext owner)
	{
		return rebind(owner);
	}


	@Override public final Section copyFor(ElementContext owner)
	{
		return rebind(owner);
	}
}
