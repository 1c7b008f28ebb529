/*
 * Models one frame of a frameset in a document template, with a name, a size stored as percentSize
 * and a source expression bound as a template query. The parser calls readProperty once per
 * attribute id, and writeBody writes back only values that differ from their defaults, so reading
 * and writing use the same attributes. handleEvent offers a traversal event to the base element
 * first and then to the source expression. The owner set through setOwner is returned as both the
 * parent node and the containing template.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.util.StringUtil;

public class Frame extends BaseElement
{
	/**
	 * Null until setOwner is called, and the clone constructor does not copy it. Until then
	 * getParentNode and getContainingTemplate return null.
	 */
	protected DocTemplate owner;
	private int percentSize = 0;
	public String name = StringUtil.EMPTY;
	public TemplateQuery sourceExpr
		= new TemplateQuery( this, "Source Expression", ValueTypes.STRING );

	public Frame()
	{
		super();
	}
	/**
	 * Clone constructor.
	 */
	protected Frame( Frame another )
	{
		super(another);
		percentSize = another.percentSize;
		name = another.name;
		// A new query is built with this frame as its owner instead of sharing the source frame's
		// query object.
		sourceExpr = new TemplateQuery( this, another.sourceExpr );
	}

	void setOwner(DocTemplate owner)
	{
		this.owner = owner;
	}

	@Override
	public Object clone()
	{
		return new Frame( this );
	}

	@Override
	public String toString()
	{
		// A frame with an empty name prints as Frame '???'; getKey returns this same string.
		return StringUtil.format( "Frame '%1%'", name.length() > 0 ? name : "???" );
	}

	public final int getOrder()
	{
		// Returns percentSize, which is 0 until a size is parsed or set.
		return percentSize;
	}

	public final void setPercentSize( int size )
	{
		percentSize = size;
	}

	public boolean isFrameset()
	{
		return false;
	}

	/**
	 * A plain frame has nothing to prepare; FrameSet overrides this to prepare its nested frames.
	 */
	protected void prepare() throws TemplateException
	{
	}

	@Override
	protected boolean handleEvent( TemplateTraversal event, GOMElementType type )
	{
		// The first handler that claims the event ends the search, so the source expression sees
		// the event only when the base element did not take it.
		if( super.handleEvent( event, type ) )
			return true;
		if( sourceExpr.matchEvent( event, type ) )
			return true;
		return false;
	}
// PARSING
	@Override
	protected String getOpenTag()
	{
		return "<FRAME";
	}
	@Override
	protected String getCloseTag()
	{
		return "</FRAME";
	}
	@Override
	protected int createBody()
	{
		return -1171629638;
	}
	@Override
	protected boolean readProperty( int nameId, TemplateParser p )
		throws IOException, TemplateException
	{
		switch( nameId )
		{
		case 1227288539:
			p.expect( '=' );
			// -2 marks a number token
			if( p.nextType() != -2 )
				p.syntaxError();
			// The number is kept as a float for the debug entry, but the stored size is truncated:
			// 33.7 is stored as 33.
			p.context.addDebugEntry( StringUtil.formatFloat( (float) p.nval ) );
			percentSize = (int) (float) p.nval;
			break;
		case 2388619:
			name = p.readText();
			break;
		case 2097440665:
			p.readTextBinding( sourceExpr );
			break;
		default:
			return super.readProperty( nameId, p );
		}
		return true;
	}
// WRITING
	@Override
	protected void writeBody( IndentWriter out )
	{
		super.writeBody( out );
		// The default size of 0, or any negative size, is not written, so it reads back as 0.
		if( percentSize > 0 )
			out.writeFloatAttribute( percentSize, "PERCENT_SIZE" );
		if( name.length() > 0 )
			out.writeAttributeRef( name, "NAME" );
		if( sourceExpr.isNotEmpty() )
			out.writeTemplateAttribute( sourceExpr, "SOURCE_EXPR" );
	}

	@Override
	public final String getKey()
	{
		return toString();
	}

	@Override
	public final String getPrefix()
	{
		return getDescription();
	}

	@Override
	public final TemplateNode getParentNode()
	{
		return owner;
	}

	@Override
	public final Template getContainingTemplate()
	{
		return owner;
	}
}
