package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.util.StringUtil;

/**
 * Template element holding a block of static text.
 */

public class TextNode extends ElementBase
	{
	//////////////////
	
	/**
	 * Text content.
	 */
	
	private String text = StringUtil.EMPTY;
	
	////////////////////					CONSTRUCTOR					//////////////////
	/**
	 * Constructs a new, detached text node.
	 */
	
	public TextNode()
		{
		// Both markers are set on the body of every new node. The copy constructor relies on the
		// base copy for them.
		body.getEntryById( 84934657 ).setOption( 32, true );
		body.getEntryById( 84934658 ).setOption( 32, true );
		}//constructor
	
	//////////////////
	
	/**
	 * Copy constructor.
	 * 
	 * @param	source	source text node, must not be <code>null</code>.
	 */
	
	private TextNode( TextNode source )
		{
		super( source );
		text = source.text;
		}//copy constructor
	
	////////////////////					METHODS						//////////////////
	/**
	 * Returns text content.
	 */
	
	public final String getText()
		{
		return text;
		}//getText
	
	//////////
	
	/**
	 * Sets text content.
	 */
	
	public final void setText( String newValue )
		{
		text = newValue;
		}//setText
	
	////////////////////					OVERRIDES					//////////////////
	/**
	 * Returns the type of this template node.
	 */
	
	@Override
	public final int getType()
		{
		return 12;
		}//getType

	//////////
	
	/**
	 * Returns a copy of this template node.
	 */
	
	@Override
	public final TemplateElement copy()
		{
		return new TextNode( this );
		}//copy
	
	////////////////////					SYNC EVENTS					//////////////////
	/**
	 * Processes the synchronization traversal event.
	 * 
	 * @param	traversal	traversal data.
	 * 
	 * @return	<code>true</code> if the processed element should terminate the
	 * enumeration, <code>false</code> otherwise.
	 */
	
	@Override
	protected final boolean handleEvent( TemplateTraversal traversal )
		{
		// The base handling runs first, and a match there stops the traversal before any label is
		// added.
		if ( super.handleEvent( traversal ) )
			return true;

		if ( traversal.kind == 17 )
			traversal.addNodeLabel( this, StringUtil.escape( StringUtil.encode( text, false ) ) );
		return false;
		}//handleEvent
	
	////////////////////					XML I/O						//////////////////
	/**
	 * Reads field from XML data stored in an external file.
	 * 
	 * @param	id	field ID.
	 * @param	reader	reader object.
	 * 
	 * @return	<code>true</code> if the tag was handled, <code>false</code>
	 * otherwise.
	 * 
	 * @throws	IOException	a low-level error occurred during I/O.
	 * @throws	TemplateException	erroneous or malformed template data.
	 */
	
	@Override
	public final boolean readProperty( int id, TemplateParser reader ) throws IOException, TemplateException
		{
		switch ( id )
			{
			//////////
			
			case 2571565:
				text = reader.readText();
				break;
			
			//////////
			
			default:
				// Any ID not handled here is passed to the base class. Its result decides whether
				// the field was handled.
				return super.readProperty( id, reader );
			}//switch
		return true;
		}//readProperty

	//////////
	
	@Override
	protected final void writeAttributes( IndentWriter writer )
		{
		//update base class
		super.writeAttributes( writer );
		// The text is written by reference under the TEXT attribute.
		writer.writeAttributeRef( text, "TEXT" );
		}//writeAttributes

	//////////
	
	}//TextNode
