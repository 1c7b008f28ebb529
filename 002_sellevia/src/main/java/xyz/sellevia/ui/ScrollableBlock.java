/*
 * Wraps one block panel so a JScrollPane can host it: the block sits at the top of a border layout
 * with a 6 px strut to its right. The component reports its preferred size, padded by extraHeight
 * plus 4 px, as its maximum size and viewport size, and tracks neither viewport dimension. Gaining
 * focus hands focus back to the section pane. A resize handler set as the view callback paints
 * feedback over the content after normal painting.
 */
package xyz.sellevia.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 *	Scrollability container for single block components.
 **/

final class ScrollableBlock extends JComponent implements FocusListener, 
															Scrollable, 
															DocumentView
{
// Attributes:

	private SectionPane	document;
	
	/**
	 * Extra pixels added to the preferred height; it starts at 0 and is not changed within this
	 * class.
	 */
	int		extraHeight = 0;
	
	private JScrollPane	scrollPane;

// Constructor:

	ScrollableBlock(SectionPane document, BlockPanel block)
	{
		Box	box = new Box(BoxLayout.X_AXIS);
		box.add(block);
		box.add(Box.createHorizontalStrut(6));
		
		setLayout(new BorderLayout());
		add(box, BorderLayout.NORTH);
		this.document = document;
		
		// Sizes the header's left margin from the block's nesting depth when the wrapper is built.
		block.showHeaderSize();
		addFocusListener(this);
		setRequestFocusEnabled(true);
		
	} // ScrollableBlock

	@Override
	public final boolean	isFocusTraversable()
	{
		return true;
	}
	
	@Override
	public final void	focusGained(FocusEvent e)
	{
		// Focus arriving here is passed on through the section pane's restoreFocus instead of
		// being kept.
		document.restoreFocus();
	}
	
	@Override
	public final void	focusLost(FocusEvent e)
	{
		return;
	}

	@Override
	public final Dimension	getPreferredSize()
	{
		Dimension	d = super.getPreferredSize();
		if(d != null)
			d = new Dimension(d.width, d.height + extraHeight + 4);
		
		return d;
		
	} // getPreferredSize
	
	@Override
	public final Dimension	getMaximumSize()
	{
		return getPreferredSize();
	}
	
	final JScrollPane	createScrollPane()
	{
		// The pane is kept so getScrollPane can return it; before this call, getScrollPane returns
		// null.
		scrollPane = new JScrollPane(this);
		return scrollPane;
	}

// Scrollable implementation:

	@Override
	public final Dimension	getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	} // getPreferredScrollableViewportSize

	@Override
	public final int	getScrollableUnitIncrement(Rectangle visibleRect,
									int orientation, int direction)
	{
        final int	VERTICAL_INCREMENT = 8,
                    HORIZONTAL_INCREMENT = 4;
	
		if(orientation == SwingConstants.VERTICAL)
			return VERTICAL_INCREMENT;
		else
			return HORIZONTAL_INCREMENT;
	} // getScrollableUnitIncrement

	@Override
	public final int	getScrollableBlockIncrement(Rectangle visibleRect,
									int orientation, int direction)
	{
		// A block scroll moves by one full visible height or width.
		if(orientation == SwingConstants.VERTICAL)
			return visibleRect.height;
		else
			return visibleRect.width;
	} // getScrollableBlockIncrement

	@Override
	public final boolean	getScrollableTracksViewportWidth()
	{
		return false;
	} // getScrollableTracksViewportWidth

	@Override
	public final boolean	getScrollableTracksViewportHeight()
	{
		return false;
	} // getScrollableTracksViewportHeight
	
// DocumentView implementation:

	private ResizeHandler	painter = null;
	
	@Override
	public final void	setViewCallback(ResizeHandler painter)
	{
		this.painter = painter;
		
	} // setViewCallback

	@Override
	public final ResizeHandler	getViewCallback()
	{
		return painter;
		
	} // getViewCallback

	@Override
	public final JScrollPane	getScrollPane()
	{
		return scrollPane;
		
	} // getScrollPane
	
// AWT:
	
	@Override
	public final void	paint(Graphics g)
	{
		super.paint(g);
		
		if(painter != null)
			painter.paintFeedback(g);
		
	} // paint
} // ScrollableBlock
