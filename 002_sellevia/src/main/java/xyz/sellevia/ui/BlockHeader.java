/*
 * Builds the header strip of a block panel, with a left margin panel whose width follows nesting
 * depth and an info panel holding the title and an optional note subtitle. The info panel is
 * framed by BlockBorder and laid out by HeaderLayout. updateText refreshes label text and colors
 * from the section element, and updateMarginWidth resizes the margin. Mouse events on the margin
 * and both labels select the block on press, show its popup on the platform popup trigger, open
 * properties on a left double click, and keep the status bar in step with the pointer.
 */
package xyz.sellevia.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import xyz.sellevia.element.SectionElement;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 *	Header strip of a BlockPanel.
 **/

final class BlockHeader extends JPanel implements MouseListener, MouseMotionListener
{
// Attributes:

	TemplateFrame	context;
	
	/**
	 * Owning panel; it supplies the block, element, depth, document and status updates this header
	 * uses.
	 */
	private BlockPanel		owner;
	
	ComponentNode	block;

	private JPanel			marginPanel;
	
	JLabel					titleLabel,
							subtitleLabel;
	
// Constructor:

	BlockHeader(BlockPanel owner)
	{
		super();
		setLayout(new BorderLayout());
		
		this.owner = owner;
		// block and context must be set before updateText and the border constructors below run,
		// because both read them.
		block = owner.getBlock();
		context = owner.getContext();

		marginPanel = new JPanel();
		add(marginPanel,BorderLayout.WEST);
		marginPanel.setBackground(context.config.menuColor);
		marginPanel.setBorder(new HeaderBorder(this));

		JPanel		info;
		
		titleLabel = new JLabel();
		titleLabel.setFont(context.config.titleFont);

		subtitleLabel = new JLabel();
		subtitleLabel.setFont(context.config.smallTitleFont);

        final int DEFAULT_HEIGHT = 8;
        
		// A preferred width of zero keeps the subtitle from widening the header's preferred size;
		// in the center slot it fills whatever the title leaves.
		subtitleLabel.setPreferredSize(new Dimension(0,DEFAULT_HEIGHT));
		
		// Text is set before the info panel's preferred size is read below, so that width includes
		// the title.
		updateText();

		info = new JPanel(new HeaderLayout(this, 1, 0));
		
		info.setBorder(new BlockBorder(this));
		
		info.setBackground(block.getStyle().titleColor);
		
		info.add(titleLabel,BorderLayout.WEST);
		info.add(subtitleLabel,BorderLayout.CENTER);
		
		add(info,BorderLayout.CENTER);
		
		Dimension	d;
        
        final int	PREFERRED_HEIGHT = 19;

		// Keeps the computed preferred width but fixes the height at 19 pixels whatever the fonts
		// are.
		if((d = info.getPreferredSize()) != null)
			info.setPreferredSize(
				new Dimension(d.width,PREFERRED_HEIGHT));
		
		// Listeners go on the margin and both labels rather than on the header, so events over
		// those children reach this header.
		marginPanel.addMouseListener(this);
		marginPanel.addMouseMotionListener(this);
		titleLabel.addMouseListener(this);
		titleLabel.addMouseMotionListener(this);
		subtitleLabel.addMouseListener(this);
		subtitleLabel.addMouseMotionListener(this);
		
	} // BlockHeader

// Notification:

	final void	updateText()
	{
		SectionElement	se;
		boolean			disabled;
		String			text;
		
		se = owner.getElement();
		// The block's disabled flag picks the highlight color for both labels.
		disabled = owner.getBlock().isDisabled();

		// trim() turns a whitespace-only description into an empty note, which clears the
		// subtitle.
		text = se.getDescription().trim();
		this.titleLabel.setText(se.toString());
		this.titleLabel.setForeground(disabled? 
				context.config.highlightColor: 
				context.config.textColor);
		
		if(text.length() > 0)
		{
			// Section notes are available
			
			subtitleLabel.setText(StringUtil.format(" -- %1%", 
				StringUtil.flattenLines(text)));
			subtitleLabel.setForeground(disabled? 
				context.config.highlightColor: 
				context.config.commentColor);
		}
		else
			this.subtitleLabel.setText(null);
		
	} // updateText
	
	// updateMarginWidth:
	//
	//	The left margin width grows with the block's nesting depth;
	//	it is hidden at depth zero.

	final void	updateMarginWidth()
	{	
        final int	MARGIN_PER_DEPTH = 20;
        
		int		margin;

		// Depth 2 gives a 40 px margin; depth 0 hides the panel so that it takes no space.
		if((margin = MARGIN_PER_DEPTH * owner.getDepth()) > 0)
		{
			marginPanel.setPreferredSize(new Dimension(margin,0));
			marginPanel.setVisible(true);
		}
		else
			marginPanel.setVisible(false);
		
	} // updateMarginWidth

	@Override
	public final void	mousePressed(MouseEvent event)
	{
		// Focus moves to the document's side list before the block is selected.
		owner.getDocument().getSideList().requestFocus();
		ComponentNode	node = owner.getBlock();
		node.select();
		
		// The popup trigger is checked on both press and release because platforms differ in which
		// event reports it; both paths select the block first.
		if(event.isPopupTrigger())
		{
			JPopupMenu	pop = node.getPopupMenu();
			
			if(pop != null)
				SwingUtils.showPopupWithinScreen(pop,
					event.getComponent(), event.getX(), event.getY());
		}
		
	} // mousePressed
	
	@Override
	public final void	mouseReleased(MouseEvent event)
	{
		if(event.isPopupTrigger())
		{
			ComponentNode	node = owner.getBlock();
			node.select();
			
			JPopupMenu	pop = node.getPopupMenu();
			
			if(pop != null)
				SwingUtils.showPopupWithinScreen(pop,
					event.getComponent(), event.getX(), event.getY());
		}
		
	} // mouseReleased

	@Override
	public final void	mouseClicked(MouseEvent event)
	{
		if(SwingUtilities.isLeftMouseButton(event) && 
			event.getClickCount() == 2)
		{
			ComponentNode	node = owner.getBlock();
			node.showProperties();
		}
		
	} // mouseClicked

	@Override
	public final void	mouseEntered(MouseEvent event)
	{
		owner.updateStatus(false);
		
	} // mouseEntered
	
	@Override
	public final void	mouseExited(MouseEvent event)
	{
		context.getStatusBar().clearStatus();
		
	} // mouseExited

	@Override
	public final void	mouseMoved(MouseEvent event)
	{
		// Resets the frame's cursor to the default, then refreshes the status without forcing it.
		context.setCursor(null);
		owner.updateStatus(false);
		
	} // mouseMoved

	@Override
	public final void	mouseDragged(MouseEvent event)
	{}

} // BlockHeader
