/*
 * Writes a table as HTML through a visitor's calls. beginBlock opens the table, pushState and
 * popState write each row, renderLeaf opens a cell, finishRow closes it, and endBlock closes the
 * table. beginBlock first finishes the parent BlockElement and flushes pending anchors. endBlock
 * increments the parent's blockCount. An optional div wraps the table when the row style renders
 * content for it. Cells of kinds 3 and 22 are written without surrounding newlines. renderLeaf
 * stores that choice in inlineCell, and finishRow reads it, so each cell needs renderLeaf before
 * its finishRow.
 */
package xyz.sellevia.style;

import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.FlexCell;
import xyz.sellevia.generator.FlexContainer;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.LayoutVisitor;

public final class TableHandler extends LayoutVisitor
{
	private HtmlDocWriter document;
	private StyleWriter layout;
	private boolean tableOpen, divOpen;
	boolean borderFlag, useBorder;
	float paddingX, paddingY;
	private boolean inlineCell;
	/**
	 * rowCount counts closed rows since attach. rowIndex holds the used count of the row last
	 * opened.
	 */
	int rowCount, rowIndex;
	float width;

	public TableHandler( HtmlGenerator b )
	{
		super( b) ;
	}

	@Override
	protected final void attach( GeneratorContext s, BaseRenderNode cp1 )
	{
		super.attach( s, cp1 ) ;
		// The context is cast again on every attach. returnToPool clears these two references
		// before delegating.
		document = (HtmlDocWriter)canvas ;
		layout = document.rootFrame ;
		tableOpen = false ;
		rowCount = 0 ;
	}

	@Override
	protected final void returnToPool()
	{
		document = null ;
		layout = null ;
		super.returnToPool() ;
	}

	@Override
	public final void beginBlock()
	{
		((BlockElement)parent).finish( this.state ) ;
		// The row style may be null, and then neither a div nor a class is added.
		StyleNode node = layout.buildRowStyle(container) ;

		StringBuffer sb = new StringBuffer() ;
		if (document.flushAnchors(sb))
			sb.append('\n') ;

		sb.append("<table") ;
		// Value 1 gives a percent width and 2 a pixel width; any other value adds no width
		// attribute.
		switch (this.container.getInt(100663298))
		{
		case 1:
			sb.append(" width=\"") ;
			sb.append(String.valueOf(container.getPercent())) ;
			sb.append("%\"") ;

			break ;

		case 2:
			sb.append(" width=\"") ;
			sb.append(String.valueOf(
				layout.toPixels(container.getUsedSize()))) ;
			sb.append('\"') ;

			break ;
		}

		// cell spacing is the larger of the horizontal and vertical spacing
		int i = layout.toPixels(Math.max(
			container.getNonNegativeFloat(101720066),
			container.getNonNegativeFloat(101720067))) ;
		sb.append(" cellspacing=\"") ;
		sb.append(String.valueOf(i)) ;
		sb.append('\"') ;

		paddingX = container.getNonNegativeFloat(101724162) ;
		paddingY = container.getNonNegativeFloat(101724163) ;

		// cellpadding takes the smaller padding. Example: paddingX 4 and paddingY 2 give
		// toPixels(2). Both values stay in the fields.
		i = layout.toPixels(Math.min(paddingX, paddingY)) ;
		sb.append(" cellpadding=\"") ;
		sb.append(String.valueOf(i)) ;
		sb.append('\"') ;

		// With useBorder, the HTML border is forced to 0 and borderFlag is read. Otherwise the
		// border is 0 or 1 depending on whether the int is zero.
		if (useBorder = container.getBoolean(103813121))
		{
			borderFlag = container.getBoolean(103813122) ;
			sb.append(" border=\"0\"") ;
		}
		else
		{
			borderFlag = false ;
			i = container.getInt(103809025) ;
			sb.append((i == 0) ? " border=\"0\"" : " border=\"1\"") ;
		}

		divOpen = false ;
		if (null != node)
		{
			String s ;
			// A non-empty renderBoth result wraps the table in a div, which endBlock closes.
			if ((s = node.renderBoth()).length() > 0)
			{
				this.state.writeNewline() ;
				this.state.writeText(HtmlGenerator.divOpen(s)) ;
				divOpen = true ;
			}
			if ((s = node.render( 64) ).length() > 0)
			{
				HtmlGenerator.appendClassAttribute(sb, s) ;
			}
			node.recycle() ;
		}

		sb.append('>') ;
		this.state.writeNewline() ;
		this.state.writeRaw( sb.toString()) ;

		// endBlock writes the closing tags only after this flag has been set.
		tableOpen = true ;
	}

	@Override
	public final void endBlock()
	{
		if (tableOpen)
		{
			this.state.writeRaw( "</table>") ;
			if (divOpen)
			{
				this.state.writeRaw( "</div>") ;
				divOpen = false ;
			}
			((BlockElement)parent).blockCount ++ ;
			tableOpen = false ;
		}
	}

	@Override
	public final void pushState( FlexContainer z )
	{
		StringBuffer sb = new StringBuffer() ;
		sb.append( "<tr") ;
		int j ;
		// Alignment attributes are added only when the row has the entry, and the int indexes the
		// name array directly.
		if (z.hasEntry( 118493185))
		{
			j = z.getInt( 118493185) ;
			sb.append( " align=\"").append( StyleConstants.horizontalAlignments[j]).append( '\"') ;
		}
		if (z.hasEntry( 118493186))
		{
			j = z.getInt( 118493186) ;
			sb.append( " valign=\"").append( StyleConstants.verticalAlignments[j]).append( '\"') ;
		}
		layout.appendStyleAttribute( sb, this) ;
		sb.append( '>') ;
		this.state.writeRaw( sb.toString()) ;
		rowIndex = z.getUsedCount() ;
	}

	final FlexContainer getRow()
	{
		return this.currentState ;
	}

	@Override
	public final void popState()
	{
		this.state.writeRaw( "</tr>") ;
		++rowCount ;
	}

	@Override
	public final void renderLeaf( FlexCell cell, int i )
	{
		int j ;
		// Kinds 3 and 22 put pending anchors right after the td tag; other kinds add a newline
		// first and write the anchors raw.
		switch (i)
		{
		case 3:
		case 22:
			inlineCell = false ;
			break ;

		default:
			inlineCell = true ;
		}

		StringBuffer sb = new StringBuffer() ;
		sb.append( "<td") ;
		int span = cell.getSpanCount(), weight = cell.getWeight() ;
		// colspan and rowspan are written only for values above 1.
		if (span > 1)
			sb.append( " colspan=\"").append( String.valueOf( span)).append( '\"') ;
		if (weight > 1)
			sb.append( " rowspan=\"").append( String.valueOf( weight)).append( '\"') ;
		if (cell.isSpecified( 136318977))
		{
			j = cell.getInt( 136318977) ;
			sb.append( " align=\"").append( StyleConstants.horizontalAlignments[j]).append( '\"') ;
		}
		if (cell.isSpecified( 136318978))
		{
			j = cell.getInt( 136318978) ;
			sb.append( " valign=\"").append( StyleConstants.verticalAlignments[j]).append( '\"') ;
		}

		layout.appendTextStyle( sb, this, cell) ;
		sb.append( '>') ;
		this.state.writeText( sb.toString()) ;
		String s = document.takePendingAnchors() ;
		if (inlineCell)
		{
			this.state.writeNewline() ;
			if (null != s)
			{
				this.state.writeRaw(s) ;
			}
		}
		else
		{
			if (null != s)
			{
				this.state.writeText(s) ;
			}
		}
	}

	@Override
	public final float getPosition()
	{
		return width ;
	}

	@Override
	public final void finishRow()
	{
		// Matches the newline written after an inline cell's opening tag.
		if (inlineCell)
			this.state.writeNewline() ;

		this.state.writeRaw( "</td>") ;
	}

	@Override
	public final void onLeafIncomplete()
	{

	}

}
