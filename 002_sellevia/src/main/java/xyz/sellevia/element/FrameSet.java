/*
 * Models a frameset, a Frame that also holds a layout (columns or rows), an onload expression and
 * an ordered list of nested frames and framesets. While parsing, each FRAME or FRAMESET property
 * creates a child through the parser's element factory, parses it in place and appends it, so the
 * list order follows the input. Writing emits the layout, then the onload expression, then each
 * child in list order. prepare, handleEvent and setOwner handle the frameset itself first and then
 * walk the same list, and because nested framesets override these methods the walk reaches the
 * whole subtree.
 */
package xyz.sellevia.element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.util.StringUtil;

public class FrameSet extends Frame
{
	/**
	 * 0 = columns, 1 = rows.
	 */
	public int layout = 0;
	public TemplateQuery onloadExpr
		= new TemplateQuery( this, "Onload Expression", ValueTypes.STRING );
	/**
	 * Nested frames and framesets.
	 */
	private List frames = new ArrayList();

	public FrameSet()
	{
		super();
	}
	/**
	 * Clone constructor.
	 */
	private FrameSet( FrameSet another )
	{
		super( another );
		layout = another.layout;
		onloadExpr = new TemplateQuery( this, another.onloadExpr );
		for( Iterator it = another.frames.iterator(); it.hasNext(); )
		{
			// Each child is copied through its own clone, so a nested FrameSet copies its subtree
			// too and the copy shares no child objects with the source; as for Frame, owner stays
			// null until setOwner runs.
			frames.add( (Frame) ((Frame) it.next()).clone() );
		}
	}

	@Override
	public Object clone()
	{
		return new FrameSet( this );
	}

	@Override
	public String toString()
	{
		// Only layout 0 prints as columns; every other value prints as rows.
		return StringUtil.format( "FRAMESET [%1%]", layout == 0 ? "columns" : "rows" );
	}
	/**
	 * @return true
	 */
	@Override
	public final boolean isFrameset()
	{
		return true;
	}

	public final boolean isChildless()
	{
		return frames.isEmpty();
	}

	public final Iterator iterateFrames()
	{
		return frames.iterator();
	}

	public final void addChild( Frame child )
	{
		// The added child keeps whatever owner it already had; only a later setOwner on this
		// frameset passes the owner down to it.
		frames.add(child);
	}

	public final void removeChild( Frame child )
	{
		// Removes the first child equal to the argument and does nothing if that child is absent.
		frames.remove(child);
	}
	/**
	 * Prepares this frameset and then its nested frames.
	 */
	@Override
	protected void prepare() throws TemplateException
	{
		super.prepare();
		for( Iterator it = frames.iterator(); it.hasNext(); )
		{
			Frame frame = (Frame) it.next();
			frame.prepare();
		}
	}
	/**
	 * FRAMESET passes event to children.
	 */
	@Override
	protected final boolean handleEvent( TemplateTraversal event, GOMElementType type )
	{
		// The frameset's own handlers run first, then the children in list order; the first child
		// whose matchEvent returns true ends the search.
		if( super.handleEvent( event, type ) )
			return true;
		for( Iterator it = frames.iterator(); it.hasNext(); )
		{
			Frame frame = (Frame) it.next();
			if( frame.matchEvent( event, type ) )
				return true;
		}
		return false;
	}

	@Override
	final void setOwner(DocTemplate owner)
	{
		// A nested FrameSet's own setOwner repeats this loop, so every depth of the tree gets the
		// same owner.
		this.owner = owner;
		for( Iterator frameIt = frames.iterator(); frameIt.hasNext(); )
		{
			Frame frame = (Frame) frameIt.next();
			frame.setOwner(owner);
		}
	}
// PARSING
	@Override
	protected final String getOpenTag()
	{
		return "<FRAMESET";
	}
	@Override
	protected final String getCloseTag()
	{
		return "</FRAMESET";
	}
	@Override
	protected final int createBody()
	{
		return 1180750920;
	}
	@Override
	protected final boolean readProperty( int nameId, TemplateParser p )
		throws IOException, TemplateException
	{
		switch( nameId )
		{
		case -2056392918:
			// LAYOUT is read against Constants.layoutModes, the same table writeBody uses to write
			// it.
			layout = p.readEnum( Constants.layoutModes );
			break;
		case 1536913071:
			p.readTextBinding( onloadExpr );
			break;
		case 1784903313:
			// The child is parsed at this point in the input and appended, so its position in the
			// list matches its position in the text.
			Frame frame = p.getElementFactory().createFrame();
			frame.parse(p);
			frames.add(frame);
			break;
		case -1935412207:
			FrameSet frameSet = p.getElementFactory().createFrameSet();
			frameSet.parse(p);
			frames.add(frameSet);
			break;
		default:
			return super.readProperty( nameId, p );
		}
		return true;
	}
// WRITING
	@Override
	protected final void writeBody( IndentWriter out )
	{
		super.writeBody(out);
		// LAYOUT is always written, even for the default 0, whereas ONLOAD_EXPR is written only
		// when it is not empty.
		out.writeIndexedAttribute( layout, Constants.layoutModes, "LAYOUT" );
		if( onloadExpr.isNotEmpty() )
			out.writeTemplateAttribute( onloadExpr, "ONLOAD_EXPR" );
		// Children are written after this frameset's own attributes, in list order.
		for( Iterator it = frames.iterator(); it.hasNext(); )
		{
			Frame frame = (Frame)it.next();
			frame.writeAttributes( out );
		}
	}
}
