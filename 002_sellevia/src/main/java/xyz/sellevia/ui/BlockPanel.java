/*
 * Stacks a block's header above an optional body in a vertical box; subclasses supply the body
 * through createBody and adjust it through configure, both called from the constructor. The width
 * comes from the template frame's preferred width. toString gives the left status text, and
 * updateStatus composes the right-side icon and output summary from the section element and the
 * node's hover flags. The refresh methods rerun updateText and repaint the header when the element
 * or the calls it depends on change, and getDepth walks parent views to size the header margin.
 */
package xyz.sellevia.ui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;

import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.ElementTypes;
import xyz.sellevia.element.PageConstants;
import xyz.sellevia.element.SectionElement;
import xyz.sellevia.element.StockSection;
import xyz.sellevia.element.TemplateControlElement;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.StringUtil;

/**
 *	Base panel of a block: a header followed by an optional body.
 **/

class BlockPanel extends Box 
{
// Attributes:

	protected SectionPane	document;
	
	protected ComponentNode	block;
	
	protected BlockHeader	header;
	
	protected Component		body;
	
// Constructor:

	BlockPanel(ComponentNode parent)
	{
		super(BoxLayout.Y_AXIS);
		block = parent;
		document = parent.getContext();
		
		// The header reads the block and the frame through this panel's accessors, so those fields
		// are set first.
		this.header = new BlockHeader(this);
		add(header);
		// createBody is called from this constructor, so a subclass override runs before that
		// subclass's own field initializers and constructor body.
		body = createBody();
		if(body != null)
			add(body);
		// configure also runs during construction, after header and body are added, and receives
		// the node's collapsed flag.
		configure(parent.isCollapsed());
		
	} // BlockPanel
	
	@Override
	public Dimension	getPreferredSize()
	{
		Dimension	d = super.getPreferredSize();
		if(d != null)
			d = new Dimension(document.getController().getPreferredWidth(),d.height);
		
		return d;
		
	} // getPreferredSize
	
	protected Component	createBody()
	{
		return null;
		
	} // createBody
	
	protected void	configure(boolean collapsed)
	{
	} // configure
	
// Accessors:

	final BlockHeader	getHeader()
	{ 
		return header; 
	}
	
	final Component		getBody()		
	{ 
		return body; 
	}
	
	final SectionPane	getDocument()	
	{ 
		return document; 
	}

	public final TemplateFrame		getContext()	
	{ 
		return document.getController(); 
	}

	final ComponentNode		getBlock()	
	{ 
		return block;
	}
	
	final SectionElement	getElement()
	{ 
		return block.getElement();
	}

	@Override
	public final String		toString()
	{
		SectionElement	se = block.getElement();
		String			title;
		String			label;
		
		// A non-blank description returns at once, e.g. 'Header -- Page top', which skips the
		// kind-10 selector info and the context-expression suffix below.
		if((title = se.getDescription().trim()).length() > 0)
		{
			// Section notes are available
			
			return StringUtil.format("%1% -- %2%",
							se.toString(), StringUtil.flattenLines(title));
		}
		else
		{
			label = se.toString();
			// Kind 10 elements are cast to StockSection, and their selector's expression info is
			// appended.
			if(se.getKind() == 10)
			{
				StringBuffer	sb = new StringBuffer();
				sb.append(label);
				
				StatusSplitPane.appendExprInfo(sb,
                ((StockSection)se).getSelector());

				label = sb.toString();
			}
		}

		if(se instanceof TemplateElement)
		{
			TemplateElement	te = (TemplateElement)se;
			
			// Appends the resolved context expression, giving 'label,  elem={ expr }'.
			if(te.hasContextExpression())
			{
				label = StringUtil.format(
								"%1%,  elem={ %2% }",
								label, ComponentUtil.resolveLabel(
								te.getContextExpression()));
			}
		}
		
		return label;
		
	} // toString

// Status bar update:

	final void	updateStatus(boolean force)
	{
		StatusSplitPane	status;

		status = document.getController().getStatusBar();
			
		Icon	rightIcon = null;
		String	rightText = null;
		SectionElement	se;
		
		int			pdm;

		// pdm holds the element's depth; it drives both the empty-output test and the type
		// description index below.
		pdm = block.getElement().getDepth();
		se = block.getElement();
		
		// Precedence: the condition icon beats the break icon, and the break icon beats disabled. The
		// output summary is built only when none of them sets rightText.
		if(block.overConditionIcon)
		{
			rightIcon = se.isDisabled()? 
                            document.getController().
                                config.condDisabledIcon: 
                                document.getController().
                                config.condIcon;
			rightText = ComponentUtil.resolveLabel(
				se.getEnablingCondition());
		}
		else if(block.overBreakIcon)
		{
			rightIcon = se.isDisabled()? 
						document.getController().
						config.breakDisabledIcon: 
						document.getController().
						config.breakIcon;

			// Break depths other than 1 and 2 leave rightText null, so the output summary is built
			// instead.
			switch(((AbstractStockSection)se).getBreakDepth())
			{
				case 1:
					rightText = "Break block when section EXECUTED";
					break;
				case 2:
					rightText = "Break block when section produced OUTPUT";
					break;
			}
		}
		else if(se.isDisabled())
			rightText = "DISABLED";
		
		if(rightText == null)
		{
			int	children = pdm;
			// A depth of 0 gives 'NO PROCESSING' without reading the element's subtype.
			if(children == 0)
				rightText = "NO PROCESSING";
			else
			{
				StringBuffer	sb = new StringBuffer();
				
				if(se instanceof AbstractStockSection)
				{
					AbstractStockSection	ase;
					int				akind;

					ase = (AbstractStockSection)se;
					// The subtype id indexes ElementTypes.typeDescriptions, so it must lie within
					// that array.
					akind = ase.getSubtypeId();
					
					// For control elements, a subtype of 1 or a control key of 0 reduces the whole
					// summary to "separate document".
					if(ase instanceof TemplateControlElement &&
					  (akind == 1 ||
					   ((TemplateControlElement)ase).getControl().getOutputType() ==
					   0))
					{
						sb.append("separate document");
					}
					else
					{
						int				abdm;

						abdm = pdm;

						sb.append(ElementTypes.
									typeDescriptions[akind]);
						
						if(akind == 1)
						{
							sb.append(" / operation");
						}
						else
						{
							if(akind == 6)
								sb.append(", ").
									append(PageConstants.
									listTypeNames[2]);
							
							// A second description is added only when the depth differs from the
							// subtype and is not 8.
							if(abdm != akind && abdm != 8)
							{
								sb.append(" / ").append(ElementTypes.
									typeDescriptions[abdm]);
							}
							
							// Depth 3 or 8 appends break info with 8, and depth 6 or 18 with 6;
							// any other depth appends nothing here.
							switch(abdm)
							{
								case 3:
								case 8:
									StatusSplitPane.appendBreakSpec(
                                        sb, ase, 8);
									break;
								case 6:
								case 18:
									StatusSplitPane.appendBreakSpec(
                                        sb, ase, 6);
									break;
							}
							
							// Category 2 appends each nonzero margin in the frame's measure unit;
							// the block-left flag replaces the left and right margins.
							if(ase.getCategory() == 2)
							{
								MeasureUnit	formatter;
								
								formatter = document.getController().
                                            getMeasureUnit();

								String	keyword;

								float	margintop, marginbottom,
										marginleft, marginright;
	
								// Each part is preceded by a comma and two spaces, as in ',
								// Before:  ' followed by the formatted value.
								keyword = ",  ";

								if((margintop = ase.getFloat(
                                        269484033)) != 0f)
								{
									sb.append(keyword);
									sb.append("Before:  ").
                                        append(formatter.format(margintop));
								}

								if((marginbottom = ase.getFloat(
                                        269484034)) != 0f)
								{
									sb.append(keyword);
									sb.append("After:  ").
                                        append(formatter.format(marginbottom));
								}
								
								if(ase.getBoolean(270532611))
								{
									sb.append(keyword).append("Block Left");
								}
								else
								{
									if((marginleft = ase.getFloat(
                                            270532609)) != 0f)
									{
										sb.append(keyword);
										sb.append("Left:  ").
                                            append(formatter.
                                            format(marginleft));
									}
	
									if((marginright = ase.getFloat(
                                            270532610)) != 0f)
									{
										sb.append(keyword);
                                        sb.append("Right:  ").append(
                                            formatter.format(marginright));
									}
								}
								
							} // directly formatted
							
						}

					} // separate document
					
				} // AbstractStockSection
				else
				{
					// Elements that are not stock sections index the description table by depth
					// directly.
					sb.append(ElementTypes.typeDescriptions[pdm]);
					
					switch(pdm)
					{
						case 1:
							sb.append(" / operation");
							break;
						case 3:
						case 8:
							StatusSplitPane.appendBreakSpec(sb, se, 8);
							break;
					}
				}

				// The summary is wrapped as 'Output: ...', e.g. 'Output: separate document'.
				rightText = StringUtil.format("Output: %1%", sb.toString());

			}
			
		}

		// The same force flag goes to both sides, with this panel as the source.
		status.setLeftTextFor(toString(),this,force);
		
		status.setRightContent(rightText, rightIcon, 
                             this, force);
		
	} // updateStatus

	void	repaintHeader()
	{
		// A hidden header is not repainted.
		if(header.isVisible())
			header.repaint();
		
	} // repaintHeader

	// Notification:

	final void	refreshHeader()
	{
		// Text is updated even when the header is hidden, so it is current once the header is
		// shown.
		header.updateText();

		if(header.isVisible())
			header.repaint();

	} // refreshHeader

	// Layout:

	final int	getDepth()
	{
		ContainerNode	parent;
		BoxPanel		parentPanel;
		int				depth;
		
		// The parent node's view is cast to BoxPanel; a block with no parent gets depth 0.
		parentPanel = ((parent=(ContainerNode)this.block.getParent()) != null)
							? (BoxPanel)parent.getView(): 
								null;
		
		// Recurses up the views, adding one for each parent whose element kind is not 0; a block
		// under a kind-0 root gets 0, and its child gets 1 if the block's kind is not 0.
		if(parentPanel != null && 
			parentPanel.block.getElement().getKind() != 0)
			depth = parentPanel.getDepth()+1;
		else
			depth = 0;

		return depth;

	} // getDepth
				
	void	showHeaderSize()
	{
		header.updateMarginWidth();
		
	} // showHeaderSize

	void	refreshContent(boolean flush)
	{
		SectionElement		se;
		AbstractStockSection	ase;
		
		if((se = this.block.getElement()) instanceof AbstractStockSection)
		{
			ase = (AbstractStockSection)se;

			// The header text is refreshed only when flushing a container element; onAttached runs
			// for every stock section either way.
			if(flush && ase.isContainer())
			{
				refreshHeader();
			}

			ase.onAttached();
		}

		// Every element type ends by marking the layout stale and notifying the node.
		invalidate();
		block.notifyChanged();
		
	} // refreshContent

	void	refreshStockSectionCalls()
	{
		// Only kind 10 blocks refresh on stock-section call changes; kind 11 blocks refresh on
		// template call changes below.
		if(block.getElement().getKind() == 10)
			refreshHeader();
		
	} // refreshStockSectionCalls

	void	refreshTemplateCalls()
	{
		if(block.getElement().getKind() == 11)
			refreshHeader();
		
	} // refreshTemplateCalls
    
} // BlockPanel
