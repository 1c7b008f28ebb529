/*
 * A hyperlink element holding an array of HyperKey children and a matchingKeys setting. Both
 * setChildren and the copy constructor make each key owned by this link and number the keys 1 to n
 * when there are several, or 0 when there is one. handleEvent offers events to the keys before the
 * inherited queries. readProperty and writeBody move the keys and the matching setting to and from
 * the template stream.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateTraversal;

public class Hyperlink extends HyperLinkBase
{
	protected HyperKey[]	children = null;
	protected int			matchingKeys = 0;

	//-----------------------------------------------------------------------------------------


	public Hyperlink()
	{
		super();
	}


	private Hyperlink(Hyperlink that)
	{
		super(that);
		if (that.children != null)
		{
			this.children = new HyperKey[that.children.length];
			// Filled from the last index down, but each cloned key still gets i + 1 from its
			// position, so three keys get 1, 2 and 3 and a single key gets 0.
			for (int i = this.children.length; --i >= 0;)
			{
				HyperKey k = (HyperKey)that.children[i].clone();
				k.setOwner(this);
				k.setIndex(this.children.length > 1 ? i + 1 : 0);
				this.children[i] = k;
			}
		}
		this.matchingKeys = that.matchingKeys;
	}


    @Override public Object clone()
    {
        return new Hyperlink(this);
    }

	//-----------------------------------------------------------------------------------------


    @Override public final int getLinkKind()
    {
        return 0;
    }

	//-----------------------------------------------------------------------------------------


	public final HyperKey[] getChildren()
	{
		return this.children;
	}

	public final void setChildren(HyperKey[] children)
	{
		// A null array clears the keys. Otherwise i is incremented before setIndex, which yields
		// 1-based indexes: two keys get 1 and 2.
		this.children = children;
		if (children != null)
			for (int i = 0, c = children.length; i < c; )
			{
				HyperKey k = children[i++];
				k.setOwner(this);
				k.setIndex(c > 1 ? i : 0);
			}
	}

	public final int getMatchingKeys()
	{
		return this.matchingKeys;
	}

	public final void setMatchingKeys(int matchingKeys)
	{
		this.matchingKeys = matchingKeys;
	}

	//-----------------------------------------------------------------------------------------


	@Override protected final boolean handleEvent(TemplateTraversal context, GOMElementType query)
	{
        // Pass event to each of the hyperlink keys...
		if (this.children != null)
			for (HyperKey k : this.children)
				if (k.matchEvent(context,
				    this.matchingEt != null ? this.matchingEt : query))
					return true;
		// Reached only when no key matched; the keys were tested with the matching type when one
		// is set, otherwise with the incoming query type.
		return super.handleEvent(context, query);
	}

	//-----------------------------------------------------------------------------------------


	@Override protected final String getOpenTag()
	{
		return "<DOC_HLINK";
	}

	@Override protected final String getCloseTag()
	{
		return "</DOC_HLINK";
	}

	@Override protected final int createBody()
	{
		// parse stops reading properties when it meets this id.
		return -1372051384;
	}


	@Override protected final boolean readProperty(int id, TemplateParser reader)
		throws IOException, TemplateException
	{
		boolean b = true;
		switch (id)
		{
			case 68796988:
			case 97668066:
				this.children = reader.readKeys(this);
				break;

			case -1229664608:
				this.matchingKeys = reader.readEnum(Constants.relationNames);
				break;

			case -1838656823:
				// Boolean form of the matching setting: true stores 1 and false stores 0.
				this.matchingKeys = reader.readBoolean() ? 1 : 0;
				break;

			default:
				b = super.readProperty(id, reader);
				break;
		}
		return b;
	}


	@Override protected final void writeBody(IndentWriter writer)
	{
		super.writeBody(writer);
		if ((children != null) && (children.length > 0))
			writer.writeHkeys(children);
		// 0 is the default and is not written.
		if (this.matchingKeys != 0)
			writer.writeIndexedAttribute(this.matchingKeys, Constants.relationNames,
				"HKEYS_MATCHING");
	}
}
