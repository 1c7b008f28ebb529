/*
 * Writes one block's inline HTML run: escaped text, line breaks, links, and images with optional
 * client-side image maps. All output passes through emit. If no div is open yet, emit opens the
 * handler's own div on the first write and then flushes pending anchors. Two span layers are
 * tracked: openSpan is the current styled span, and spanOpen is an outer font-size span that
 * closeSpan flips. Anchor mode starts in onModeChanged and ends in onWrapperEnd, and in it content
 * goes inside a styled div instead. renderDocLinks and renderLinkList run as a pair and share
 * linkType, linkKind, linkStyle and prevSpan.
 */
package xyz.sellevia.style;

import java.awt.Dimension;
import java.io.File;
import java.util.Collection;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.generator.ImageAreaBase;
import xyz.sellevia.api.generator.ImageAreaCollector;
import xyz.sellevia.api.generator.AreaEntry;
import xyz.sellevia.api.generator.ImageAreaRect;
import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.ElementRenderer;
import xyz.sellevia.generator.FileImageInfo;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.LinkTarget;
import xyz.sellevia.element.PageConstants;
import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.element.Size;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.ValueStore;

public class ImageHandler extends ElementRenderer
{
	private HtmlGenerator html ;
	private HtmlDocWriter document ;
	private StyleWriter layout ;
	/**
	 * Read from the parent's pendingBlock in onStart and passed to every text style build.
	 */
	StyleBinding layoutInfo;
	/**
	 * Style of the span currently open in the output. This handler owns it and recycles it when
	 * the span is replaced or closed.
	 */
	private StyleHolder openSpan;
	/**
	 * divOpen is true when any div encloses the output. ownDiv is set only when emit opened one,
	 * so onFinish closes just that div.
	 */
	private boolean divOpen, ownDiv;
	private boolean spanOpen;
	private boolean prevSpan;
	private boolean inAnchor, blockOpen;
	private StyleHolder blockStyle;
	private int linkType;
	HtmlStyle currentLink;
	private int linkKind;
	private boolean suppressed;
	/**
	 * Holds the span style while a link is open. renderLinkList either turns it back into openSpan
	 * or recycles it.
	 */
	private StyleHolder linkStyle;
	/**
	 * Non-null only while renderContent builds an image map; emitLinks appends area tags to it.
	 */
	private StringBuffer mapBuffer;

	public ImageHandler( HtmlGenerator m )
	{
		super( m) ;
		html = m ;
	}

	@Override
	protected final void attach( GeneratorContext s, BaseRenderNode cp1 )
	{
		super.attach( s, cp1 ) ;
		document = (HtmlDocWriter)canvas ;
		layout = document.rootFrame ;
		// Per-use flags are reset here because the same instance is reused after returnToPool.
		spanOpen = false ;
		suppressed = false ;
		inAnchor = false ;
	}

	@Override
	protected final void returnToPool()
	{
		document = null ;
		layout = null ;
		layoutInfo = null ;
		openSpan = null ;
		blockStyle = null ;
		currentLink = null ;
		linkStyle = null ;
		super.returnToPool() ;
	}

	@Override
	public final void onStart()
	{
		super.onStart() ;
		// The parent must be a BlockElement, otherwise this cast throws.
		BlockElement parentBlock = (BlockElement)this.parent;
		layoutInfo = parentBlock.pendingBlock ;
		divOpen = parentBlock.inBlock ;
		ownDiv = false ;
	}

	@Override
	public final void onFinish()
	{
		// The inner styled span closes before the outer font-size span and before the own div, so
		// the closing tags nest in reverse order of opening.
		finishSpan() ;
		if (this.spanOpen)
			closeSpan() ;

		if (this.ownDiv)
			this.state.writeText("</div>") ;

		super.onFinish() ;
	}

	final void emit( String text )
	{
		// A div is opened lazily, so a handler that writes nothing emits no empty div.
		if (!this.divOpen)
		{
			this.state.writeText("<div>") ;
			this.ownDiv = true ;
			this.divOpen = true ;
			this.document.flushAnchorsTo( this.state) ;
		}

		this.state.writeText(text) ;
	}

	/**
	 * The class name is inserted as given, without escaping.
	 */
	private static String spanTag( String name )
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "<span class=\"");
		sb.append( name) ;
		sb.append( "\">") ;
		return sb.toString() ;
	}

	private void switchStyle( StyleHolder p )
	{
		// A null style closes both span layers. A style equal to the open one keeps that span and
		// recycles the new holder. Any other style closes the old span, brings the outer span in
		// line with p.pending, and opens a new one.
		if (null != p)
		{
			p.internRule() ;
			if (null != openSpan)
			{
				if (p.equals(openSpan))
				{
					p.recycle() ;
					return ;
				}
				emit( "</span>") ;
				openSpan.recycle() ;
			}
			// closeSpan flips the outer span, so it is called only when the state must change to
			// match p.pending.
			if (this.spanOpen != p.pending)
				closeSpan() ;

			emit( spanTag( p.toCss( 2048))) ;
			openSpan = p ;
			return ;
		}

		finishSpan() ;
		if (this.spanOpen)
			closeSpan() ;
	}

	private void finishSpan()
	{
		if (null != openSpan)
		{
			emit( "</span>") ;
			openSpan.recycle() ;
			openSpan = null ;
		}
	}

	private void closeSpan()
	{
		// This toggles rather than only closing: when no outer span is open, it opens one with the
		// font-size class.
		if (spanOpen)
		{
			emit( "</span>") ;
			spanOpen = false ;
		}
		else
		{
			emit( spanTag( layout.getFontSizeClass( 2048))) ;
			spanOpen = true ;
		}
	}

	@Override
	public int renderRaw( String text, int flags )
	{
		// The result is 0 for empty escaped text, 3 for blank text and 1 otherwise.
		int result = 0 ;
		int length ;
		StyleHolder p ;
		if ((length = (text = html.escape( text, flags)).length()) > 0)
		{
			if (this.inAnchor)
			{
				if (!this.blockOpen)
					finishWrapper() ;

				// Inside image links suppressed is set, so text gets no styled span at all.
				p = this.suppressed
					? null
					: layout.buildTextStyle( this, layoutInfo, blockStyle, true) ;
			}
			else
			{
				p = this.suppressed
					? null
					: layout.buildTextStyle( this, layoutInfo, linkStyle, true) ;
			}

			// leading whitespace may stay in the currently open span
			if (!((null != openSpan)
				 && Character.isWhitespace( text.charAt( 0))
				 && ((length <= 1) || !StringUtil.isBlank( text))
				 && openSpan.matches( p)))
			{
				// Example: a single space, or " x", stays in an open span that matches p, and p is
				// recycled. Two spaces are blank and longer than one character, so they switch
				// style.
				switchStyle( p) ;
			}
			else if (null != p)
				p.recycle() ;

			emit( text) ;
			result = StringUtil.isBlank( text) ? 3 : 1 ;
		}

		return result ;
	}

	@Override
	public final int renderLineBreak()
	{
		// In anchor mode before the wrapper exists, this opens the wrapper, which closes both
		// spans. Otherwise only the styled span closes and the font-size span stays around the
		// break.
		if (inAnchor)
		{
			if (!this.blockOpen)
				finishWrapper() ;
			else
				finishSpan() ;
		}
		else
		{
			finishSpan() ;
		}

		emit( html.lineBreakTag) ;
		return 3 ;
	}

	@Override
	protected final void onModeChanged( boolean z )
	{
		// Only entering the mode is handled here; leaving it is done by onWrapperEnd.
		if (z)
		{
			this.inAnchor = true ;
			blockOpen = false ;
			this.blockStyle = layout.buildTextStyle( this, layoutInfo, null, false) ;
		}
	}

	private void finishWrapper()
	{
		finishSpan() ;

		if (spanOpen)
			closeSpan() ;

		if (null != blockStyle)
		{
			blockStyle.internRule() ;

			StringBuffer sb = new StringBuffer() ;
			sb.append( "<div class=\"") ;
			sb.append( this.blockStyle.toCss( 2)) ;
			sb.append( "\">") ;
			// divOpen is set before emit so that emit does not open its own div ahead of the
			// styled one.
			divOpen = true ;
			emit( sb.toString()) ;
		}
		blockOpen = true ;
		// Pending anchors are written inside the wrapper div.
		this.document.flushAnchorsTo( this.state) ;
	}

	@Override
	protected final void onWrapperEnd()
	{
		if (blockOpen)
		{
			finishSpan() ;

			if (null != blockStyle)
			{
				emit( "</div>") ;
				this.blockStyle.recycle() ;
				blockStyle = null ;
			}
			// After the styled div closes, divOpen falls back to whether another div still
			// encloses the output, so a later emit reopens one only when none does.
			divOpen = ownDiv || (((BlockElement)parent).inBlock) ;

			if (spanOpen)
				closeSpan() ;

			blockOpen = false ;
		}
		else
		{
			// The wrapper was never opened, so the style is dropped without writing any tags.
			if (null != this.blockStyle)
			{
				blockStyle.recycle() ;
				blockStyle = null ;
			}
		}

		this.inAnchor = false ;
	}

	@Override
	public final void onText( String text )
	{
		if (this.inAnchor)
		{
			if (!blockOpen)
				finishWrapper() ;
		}
		else
		{
			if (!this.suppressed)
				switchStyle( layout.buildTextStyle( this, layoutInfo, linkStyle, true)) ;
		}

		emit( text) ;
	}

	@Override
	public final void renderDocLinks( LinkTarget[] dms, boolean isImage )
	{
		String s = document.buildLinkAttributes( dms) ;
		if (this.inAnchor)
		{
			if (!this.blockOpen)
				finishWrapper() ;

			this.switchStyle(
				layout.buildTextStyle( this, layoutInfo, blockStyle, true)) ;
			// In anchor mode no span state is saved; renderLinkList's anchor branch only writes
			// the closing tag.
			emit( HtmlGenerator.linkOpen( s)) ;

			return ;
		}

		StyleGroup p ;
		HtmlStyle j ;
		// linkType is kept for renderLinkList. Paths that move openSpan into linkStyle get it back
		// as openSpan after the link. Paths that build a fresh linkStyle have it recycled.
		switch (linkType = getInt( 39845889))
		{
			case 0 :

				writeLinkText( s) ;
				break ;

			case 1 :

				finishSpan() ;
				p = layout.buildStyleWithParents( this, null, null) ;
				// The outer span state is brought in line with p.dirty before the link opens; p is
				// reset after it is rendered and is not kept.
				if (p.dirty != this.spanOpen)
					closeSpan() ;
				emit( HtmlGenerator.linkOpenWithClass( s, p.render())) ;
				p.reset() ;
				if (!isImage)
					this.linkStyle = layout.buildTextStyle( this, layoutInfo, null, true) ;

				break ;

			case 2 :

				if (null != (j = (HtmlStyle)getPropertyValue( 39846144)))
				{
					linkKind = getInt( 39846145) ;
					switch (linkKind)
					{
					case 2 :

						switchStyle( layout.buildTextStyle( this, layoutInfo, null, true)) ;
						if (null != openSpan)
						{
							this.linkStyle = openSpan ;
							openSpan = null ;
						}
						emit( HtmlGenerator.linkOpenWithClass
							( s, layout.getInlineStyle( j))) ;
						currentLink = j ;
						// Clearing isImage keeps suppressed false, so text inside kind-2 links is
						// still styled.
						isImage = false ;
						break ;


					case 0 :

						finishSpan() ;
						p = layout.buildStyleWithParents( this, j, null) ;
						if (p.dirty != this.spanOpen)
							closeSpan() ;
						emit( HtmlGenerator.linkOpenWithClass( s, p.render())) ;
						p.reset() ;
						if (!isImage)
						{
							currentLink = j ;
							this.linkStyle = layout.buildTextStyle( this, layoutInfo, null, true) ;
						}

						break ;

					case 3 :

						finishSpan() ;
						p = layout.buildStyleWithParents( this, null, j) ;
						if (p.dirty != this.spanOpen)
							closeSpan() ;
						emit( HtmlGenerator.linkOpenWithClass( s, p.render())) ;
						p.reset() ;
						if (!isImage)
							this.linkStyle = layout.buildTextStyle( this, layoutInfo, null, true) ;

						break ;

					case 1 :

						switchStyle( layout.buildTextStyle( this, layoutInfo, null, true)) ;
						if (null != openSpan)
						{
							this.linkStyle = openSpan ;
							openSpan = null ;
						}
						// The block style is derived from j and from the span just moved into
						// linkStyle.
						p = layout.buildBlockStyle( j, layoutInfo, this.linkStyle) ;
						if (p.dirty != this.spanOpen)
							closeSpan() ;
						emit( HtmlGenerator.linkOpenWithClass( s, p.render())) ;
						p.reset() ;
						break ;

					default :

						writeLinkText( s) ;
						// Unknown kinds fall back to plain link text, and linkType becomes 0 so
						// renderLinkList restores linkStyle as openSpan.
						linkType = 0 ;
						break ;
					}
				}
				else
				{
					writeLinkText( s) ;
					linkType = 0 ;
				}

				break ;

			default :

				break ;
		}

		// The layout span state is saved and cleared for the link content, then restored in
		// renderLinkList. suppressed stops text styling inside image links.
		prevSpan = this.spanOpen ;
		this.spanOpen = false ;
		this.suppressed = isImage ;
	}

	private void writeLinkText( String s )
	{
		// The opened span moves into linkStyle so it survives the link's content and is reopened
		// after the closing tag.
		switchStyle( layout.buildTextStyle( this, layoutInfo, null, true)) ;
		if (null != openSpan)
		{
			this.linkStyle = openSpan ;
			openSpan = null ;
		}
		emit( HtmlGenerator.linkOpen( s)) ;
	}

	@Override
	public final void renderLinkList( LinkTarget[] dms )
	{
		if (this.inAnchor)
		{
			emit( "</a>") ;
			return ;
		}

		// The styled span is closed before the anchor; the outer span is closed after it only when
		// styling was active inside the link.
		finishSpan() ;
		emit( "</a>") ;

		if (suppressed)
			this.suppressed = false ;
		else
		{
			if (this.spanOpen)
				closeSpan() ;
		}

		// Restores the outer span state that renderDocLinks saved in prevSpan.
		this.spanOpen = this.prevSpan ;
		switch (linkType)
		{
		case 0 :
			if (null != this.linkStyle)
			{
				openSpan = this.linkStyle ;
				this.linkStyle = null ;
			}
			break ;

		case 1 :
			if (null != this.linkStyle)
			{
				linkStyle.recycle() ;
				linkStyle = null ;
			}
			break ;

		case 2 :
			switch (linkKind)
			{
			case 2 :
			case 1 :
				if (null != this.linkStyle)
				{
					openSpan = this.linkStyle ;
					this.linkStyle = null ;
				}
				break ;

			case 0 :
			case 3 :
				if (null != linkStyle)
				{
					linkStyle.recycle() ;
					linkStyle = null ;
				}
				break ;
			}
			// Clearing currentLink makes property lookups fall back to the base class again.
			currentLink = null ;
			break ;

		default:

			break ;
		}
	}

	@Override
	public final Object getPropertyValue( int index )
	{
		// While a link style is active, its entries take precedence over inherited ones, and the
		// id 16777216 returns the style itself.
		if (null != currentLink)
		{
			if (index == 16777216)
				return currentLink ;

			if (currentLink.hasEntry( index))
				return currentLink.getPropertyValue( index) ;
		}

		return super.getPropertyValue( index) ;
	}

	@Override
	public final ValueStore getChild( int index )
	{
		if (null != currentLink)
		{
			// Returns this handler, so lookups for that id go through the override above.
			if (index == 16777216)
				return this ;

			if (currentLink.hasEntry( index))
				return currentLink;
		}

		return super.getChild( index) ;
	}

	@Override
	public final void emitLinks(
		ImageAreaBase iy,
		LinkTarget[] dms )
	{
		if (iy instanceof ImageAreaRect)
		{
			// Rect coords are inclusive corners. Example: x=10, y=20, width 30, height 5 gives
			// "10,20,39,24"; a zero width or height keeps the corner at x or y.
			StringUtil.appendFormatted( mapBuffer, "<area shape=\"%1%\" coords=\"", "rect") ;
			ImageAreaRect ix = (ImageAreaRect)iy ;
			mapBuffer.append( String.valueOf( ix.getX())) ;
			mapBuffer.append( ',') ;
			mapBuffer.append( String.valueOf( ix.getY())) ;
			mapBuffer.append( ',') ;
			mapBuffer.append( String.valueOf( ix.getX()
				+ Math.max( ix.getWidth() - 1, 0))) ;
			mapBuffer.append( ',') ;
			mapBuffer.append( String.valueOf( ix.getY()
				+ Math.max( ix.getHeight() - 1, 0))) ;
		}
		else
		{
			StringUtil.appendFormatted( mapBuffer, "<area shape=\"%1%\" coords=\"", "poly") ;
			boolean first = true ;
			// Any area that is not a rect must be an ImageAreaCollector. Its points are flattened
			// as "x1,y1,x2,y2,…".
			for (AreaEntry ntry : (Collection<AreaEntry>)((ImageAreaCollector)iy).getAreas())
			{
				if (first)
					first = false ;
				else
					mapBuffer.append( ',') ;
				mapBuffer.append( String.valueOf( ntry.getX())) ;
				mapBuffer.append( ',') ;
				mapBuffer.append( String.valueOf( ntry.getY())) ;
			}

		}

		// Closes the coords attribute and adds the link attributes from dms.
		mapBuffer.append( "\" ") ;
		mapBuffer.append( document.buildLinkAttributes( dms)) ;
		mapBuffer.append( html.emptyTagEnd) ;
	}

	/**
	 * Whether the width of the box enclosing the image is known.
	 */
	private boolean hasExplicitSize()
	{
		return parent != null && parent.getContentWidth() > 0 ;
	}

	/**
	 * The size of the box enclosing the image: its content width; its height is not bounded.
	 */
	private Size explicitSize()
	{
		return new Size( parent.getContentWidth(), Float.MAX_VALUE) ;
	}

	@Override
	public final int renderContent() throws GeneratorException
	{
		// A flagged state writes nothing and returns 0, as does an image without a file path.
		if (this.state.isFlagged())
			return 0 ;

		FileImageInfo info ;

		if ((info = imageProvider.createImage( this.state, null)).filePath == null)
			return 0 ;

		String s = document.toRelativePath( info.filePath),
			src = s.replace( File.separatorChar, '/') ;
		StringBuffer sb = new StringBuffer(),
			sb2 = new StringBuffer() ;

		sb.append( "src=\"").append( src).append( '\"') ;

		int i = 0, j = 0 ;
		// Only formats 3 to 5 give pixel dimensions. Other formats leave width and height at 0, so
		// those attributes are omitted unless the resize below sets them.
		switch (info.format)
		{
		case 3 :
		case 4 :
		case 5 :
			i = info.pixelWidth ;
			j = info.pixelHeight ;
			break;
		}

		if (getBoolean( 222298114))
		{
			Size sz = info.getSize() ;
			Size box  = computeBox( sz,
				hasExplicitSize() ? explicitSize() : null) ;
			// Pixel sizes are replaced only when the fitted box differs from the image's own size.
			if (!box.equals( sz))
			{
				Dimension dim = units.toPixelSize( null, box.width, box.height) ;
				i = dim.width;
				j = dim.height;
			}
		}

		if (i > 0)
			sb.append( " width=\"").append( String.valueOf( i)).append( '\"') ;
		if (j > 0)
			sb.append( " height=\"").append( String.valueOf( j)).append( '\"') ;

		s = imageProvider.getTitle(this.state) ;
		if (null != s)
		{
			sb.append( " title=\"") ;
			sb.append( html.escape( s, 1)) ;
			sb.append( '\"') ;
		}

		// alt is always written, and it is empty when no text is provided.
		sb.append( " alt=\"") ;
		s = imageProvider.getAltText(this.state) ;
		if (null != s)
			sb.append( html.escape( s, 1)) ;
		sb.append( '\"') ;

		i = getInt( 218103809) ;
		if (i != 0)
		{
			// Values 4 and 5 become a CSS float, and every other value becomes vertical-align.
			// Either way the name is taken from vertAlignNames at index i.
			switch (i)
			{
			case 4 :
			case 5 :
				sb2.append( "float: ") ;
				break;
			default :
				sb2.append( "vertical-align: ") ;
				break;
			}
			sb2.append( PageConstants.vertAlignNames[i]).append( "; ") ;
		}

		// BorderStyle.DEFAULT is a shared static instance that is reloaded on each call.
		BorderStyle.DEFAULT.loadFromArray( this, ElementProperties.imageBorderSideIds) ;
		if (BorderStyle.DEFAULT.hasSides())
			BorderStyle.DEFAULT.appendTo( sb2) ;

		BoxSpacing bo = new BoxSpacing() ;
		bo.readValues( this, ElementProperties.imagePaddingIds) ;
		bo.round( 1) ;
		bo.writePadding( sb2, layout) ;

		// The inline CSS collected in sb2 is parsed and turned into a class attribute. The builder
		// is released after its style has been rendered.
		if (sb2.length() > 0)
		{
			InlineStyleBuilder builder = InlineStyleBuilder.obtain( layout) ;
			builder.parse( sb2.toString()) ;
			s = builder.getStyle().render( 16384) ;
			builder.release() ;
			HtmlGenerator.appendClassAttribute(sb, s) ;
		}

		s = null ;
		// Image maps apply only in block mode. Kind 4 builds a client-side map named by
		// nextMarkerId, and an empty map falls back to a plain img. Other kinds wrap the img in
		// a link when links exist.
		if (imageProvider.hasImageMap() && isBlockMode())
		{
			if (!getBoolean( 222298115))
				sb.append( " border=\"0\"") ;

			if (imageProvider.getKind() == 4)
			{
				// mapBuffer exists only for this step and is dropped afterwards, so emitLinks can
				// append only while the map is being built.
				mapBuffer = new StringBuffer() ;
				processImageMap() ;
				if (mapBuffer.length() > 0)
				{
					// %2% appears twice, so usemap and the map name share one marker id.
					s = StringUtil.format(
						"<img %1% usemap=\"#%2%\"%3%<map name=\"%2%\">%4%</map>",
						new String[] {sb.toString(),
							this.document.nextMarkerId(), html.emptyTagEnd,
							mapBuffer.toString()}) ;
				}
				mapBuffer = null ;
			}
			else
			{
				LinkTarget areas[] ;
				if (null != (areas = imageProvider.getImageMapAreas(this.state)))
				{
					s = StringUtil.format("<a %1%><img %2%%3%</a>",
						document.buildLinkAttributes(areas),
						sb.toString(),
						html.emptyTagEnd);
				}
			}
		}

		if (null == s)
		{
			sb2 = new StringBuffer() ;
			sb2.append( "<img ") ;
			sb2.append( sb.toString()) ;
			sb2.append( html.emptyTagEnd) ;
			s = sb2.toString() ;
		}

		emit( s) ;
		// An emitted image always returns 3.
		return 3 ;
	}
}
