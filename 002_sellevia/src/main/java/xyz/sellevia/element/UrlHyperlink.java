package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;

/**
 * Model element representing an URL hyperlink (&lt;URL_HLINK&gt; directive).
 */

public class UrlHyperlink extends HyperLinkBase
	{
	//////////////////
	
	/**
	 * Expression for generated URL.
	 */
	protected TemplateQuery urlExpr = new TemplateQuery( this, 
		"Expression for URL", ValueTypes.STRING, true );
	
	////////////////////					CONSTRUCTOR					//////////////////
	/**
	 * Creates a new, blank URL hyperlink.
	 */
	
	public UrlHyperlink()
		{
		}//constructor

	//////////
	
	/**
	 * Copy constructor.
	 * 
	 * @param	source	source URL hyperlink, must not be <code>null</code>.
	 */
	
	private UrlHyperlink( UrlHyperlink source )
		{
		super( source );
		// The expression is rebuilt with the copy as its owner, so that it does not stay bound to
		// the source.
		urlExpr = new TemplateQuery( this, source.urlExpr );
		}//copy constructor
	
	////////////////////					OVERRIDES					//////////////////
	/**
	 * Returns a copy of this hyperlink.
	 * 
	 * @return	a copy of the hyperlink.
	 */
	
	@Override
	public Object clone()
		{
		// The clone goes through the copy constructor, so the base state and the URL expression
		// are both copied.
		return new UrlHyperlink( this );
		}//clone
	
	//////////
	
	@Override
	public final int getLinkKind()
		{
		// This always returns 1, with no further condition checked.
		return 1;
		}//isEnabled
	
	//////////
	
	/**
	 * Returns expression for generated URL.
	 */
	
	public final TemplateQuery getUrlExpr()
		{
		return urlExpr;
		}//getUrlExpr
	
	//////////
	
	@Override
	protected final String getOpenTag()
		{
		return "<URL_HLINK";
		}//getOpenTag
	
	//////////
	
	@Override
	protected final String getCloseTag()
		{
		return "</URL_HLINK";
		}//getCloseTag
	
	//////////
	
	@Override
	protected final int createBody()
		{
		return -1702943937;
		}//createBody
	
	//////////
	
	@Override
	protected final boolean readProperty( int id, TemplateParser reader )
		throws IOException, TemplateException
		{
		switch ( id )
			{
			//////////
			
			case -158426395:
				reader.readTextBinding( urlExpr );
				break;
			
			//////////
			
			default:
				// Any ID not handled here is passed to the base class.
				return super.readProperty( id, reader );
			}//switch
		return true;
		}//readProperty
	
	//////////
	
	@Override
	protected final void writeBody( IndentWriter writer )
		{
		//update base class first
		super.writeBody( writer );

		//then add expression
		if ( urlExpr.isNotEmpty() )
			writer.writeTemplateAttribute( urlExpr, "URL_EXPR" );
		}//writeBody
	
	////////////////////					SYNC EVENTS					//////////////////
	/**
	 * Processes the traversal event and checks whether the element is
	 * associated with the given traversal data.
	 * 
	 * @param	traversal	traversal data.
	 * @param	modelElement	element type of the expression context.
	 * 
	 * @return	<code>true</code> if the processed element matches the
	 * traversal data requirements (stops the enumeration), <code>false</code>
	 * otherwise.
	 */
	
	@Override
	protected final boolean handleEvent( TemplateTraversal traversal,
		GOMElementType modelElement )
		{
		//call base class first
		if ( super.handleEvent( traversal, modelElement ) )
			return true;
		
		//set the new expression context
		if ( matchingEt != null )
			modelElement = this.matchingEt;
		
		// The base check runs first, and a match there stops before the URL expression is tested.
		return urlExpr.matchEvent( traversal, modelElement );
		}//handleEvent

	//////////
	
	}//UrlHyperlink
