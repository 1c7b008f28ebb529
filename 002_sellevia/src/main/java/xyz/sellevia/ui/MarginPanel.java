/*
 * Wraps a row in a panel whose layered border has a margin layer sized from the row element's
 * margin settings, and exposes those margins as draggable edges. setNew recomputes computedInsets:
 * for rows at the start or end of a list it takes the values from the nearest list nodes and shows
 * a bullet column, otherwise it picks padding by element subtype. The resize code reads edge sizes
 * through getSizeAt, labels them in describeHeight and writes dragged values back in setHeight.
 * sizeValues holds margins in document units, computedInsets holds them in pixels, and margins
 * holds extra pixel offsets for bullets and indents. Throughout, rightValue feeds the top inset
 * and topValue the right inset.
 */
package xyz.sellevia.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.ShapeIcon;
import xyz.sellevia.renderer.StyledTextLabel;
import xyz.sellevia.element.ElementContext;
import xyz.sellevia.element.FloatPadding;
import xyz.sellevia.element.GroupElement;
import xyz.sellevia.element.PageConstants;
import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.RepeatingSection;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.element.TemplateNode;
import xyz.sellevia.element.Section;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

final class MarginPanel extends SelectablePanel
	implements RowView
{
	@Override
	public final TemplateFrame getContext()
	{
		return content.getContext();
	}

	@Override
	public final SelectionOwner getSelectionOwner()
	{
		return content.getSelectionOwner();
	}

	@Override
	public final void setSignAllowed(boolean allowed)
	{
		// Reports the status against the wrapped row, not this panel.
		content.getContext().showItemStatus(content, allowed);
	}

	@Override
	public final AbstractRow getRow()
	{
		return content;
	}

	@Override
	public final JComponent getComponent()
	{
		return this;
	}

	@Override
	public final void setNew(boolean reset)
	{
	  // Rebuilds all margin state; setHeight calls it again after stored margins change.
	  AreaRowPanel row =  content.getContainer();

		setBackground(row.getBackground());

		// Only left and right are reset here, and the object is handed to the host before this
		// method adjusts it further.
		margins.left 		= 0;
		margins.right = 0;

		row.getHost().setInsets(margins);

		switch (settings.getSubtypeId())
		{
		  // Subtypes 3 and 17 take the list path only when the setting read below is positive and
		  // the row sits at a list edge; otherwise the break leads to the general subtype switch.
		  case 3:
		  case 17:
				// add resizable handle to list items & group margins

				if (settings.getInt(157286400) > 0)
				{
					//	determine if first item

					listFlag = false;
					// Climbs from this row through its parent rows while each item is the first
					// element of its section; reaching a subtype-17 item marks this row as the
					// start of a list. The walk also stops, leaving listFlag false, at a header
					// group, at a root group of a repeating section whose header has children, or
					// when no parent row is left.
					RowNode r =  content;

					while (true)
					{
						TemplateElement item =  r.getItem();

						if (item.getSubtypeId() == 17)
						{
							listFlag = true;
							break;
						}
						Section s =  item.getParentSection();

						if (!s.isFirstElement(item))
							break;
						if (s instanceof GroupElement)
						{
	            GroupElement g =  (GroupElement)s;

							// check for any empty first area or repeating header
							if (g.isHeader())
								break;

							if (g.isRoot())
							{
								ElementContext m =  g.getParentContext();

								if (m instanceof RepeatingSection)
								{
	                RepeatingSection rs =  (RepeatingSection)m;
	                GroupElement group =  rs.getHeaderRaw();

									if (group != null && group.getChildCount() > 0)
										break;
								}
							}
						}
						if ((r = r.getParentRow()) == null)
							break;
					}
					//	determine if last item

					marginFlag = false;
					// Mirror walk for the end: marginFlag is set only if every step up is the last
					// element, stopping at footer groups and non-empty repeating footers.
					r = content;

					while (true)
					{
						TemplateElement item =  r.getItem();

						if (item.getSubtypeId() == 17)
						{
							marginFlag = true;
							break;
						}
						Section s =  item.getParentSection();

						if (!s.isLastElement(item))
							break;
						if (s instanceof GroupElement)
						{
	            GroupElement g =  (GroupElement)s;

							// check for any empty last area or repeating footer
							if (g.isFooter())
								break;

							if (g.isRoot())
							{
								ElementContext m =  g.getParentContext();

								if (m instanceof RepeatingSection)
								{
	                RepeatingSection rs =  (RepeatingSection)m;
	                GroupElement group =  rs.getFooterRaw();

									if (group != null && group.getChildCount() > 0)
										break;
								}
							}
						}
						if ((r = r.getParentRow()) == null)
							break;
					}
					if (listFlag || marginFlag)
					{
						// add resizable list/paragraph handle

	          RowNode n =  content;

						// Both nodes are looked up from this row, and the code that follows uses
						// both without a null check.
						listEdit = ComponentUtil.findNodeOfKind(n, 5);
						listEditCopy = ComponentUtil.findNodeOfKind(n, 17);

	          PropertyNode pl =  listEdit.getType();
	          PropertyNode pi =  listEditCopy.getType();

						// sizeValues starts from the element's own margins; list settings then
						// replace left, top and right when this row starts a list, and bottom when
						// it ends one.
						sizeValues = settings.getMargins();

						if (listFlag)
						{
							if (bulletPanel == null)
							{
								bulletLabel = new StyledTextLabel();
								bulletLabel.setHorizontalAlignment(SwingConstants.CENTER);

								// Numbered text gets one more pixel on the left than the icon
								// border.
								bulletBorder = BorderFactory.createEmptyBorder(2, 2, 2, 4);
								bulletEmptyBorder = BorderFactory.createEmptyBorder(2, 1, 2, 4);

								bulletPanel = new JPanel(new BorderLayout());
								bulletPanel.setOpaque(false);
								bulletPanel.add(bulletLabel, BorderLayout.NORTH);
								// The 24-pixel strut fixes the bullet column width, the same 24
								// pixels taken from margins.left below.
								bulletPanel.add(Box.createHorizontalStrut(24), BorderLayout.SOUTH);
								add(bulletPanel, BorderLayout.WEST);
							}
							bulletPanel.setVisible(true);

							switch (pl.getInt(150994945))
							{
							  case 0:	// bullet icon
									bulletLabel.setBorder(bulletEmptyBorder);

									if (bulletIcon == null)
										bulletIcon = new ShapeIcon();

									// An image bullet fills the column less the label's horizontal
									// insets: with the border just set, 24 - 1 - 4 = 19 pixels
									// square if the label adds nothing else. Otherwise a drawn 8
									// by 11 shape is used, its style chosen by the setting's
									// position in numberValues.
									if (bulletIcon.setImage((String)pl.getPropertyValue(152109057)))
									{
										Insets b =  bulletLabel.getInsets();
										int sz =  24 - b.left - b.right;

										bulletIcon.setSize(sz, sz);
									}
									else
									{
										bulletIcon.setShapeStyle(MathUtil.indexOf(PageConstants.numberValues,
											pl.getInt(152043521)));
										bulletIcon.setColor(pl.getColor(36700161));
										bulletIcon.setSize(8, 11);
									}
									bulletLabel.setIcon(bulletIcon);
									bulletLabel.setText(null);
									break;

							  case 1:	// numbering text
									bulletLabel.applyStyle(pl, false);
									bulletLabel.setBorder(bulletBorder);
									bulletLabel.setIcon(null);

									int p =  MathUtil.indexOf(PageConstants.numberValuesExt,
										pl.getInt(153092097));

									// A value missing from numberValuesExt gives -1, which falls
									// back to the first style, "#.".
									bulletLabel.setText(labelStyles[p >= 0? p : 0]);
									break;
							}
							sizeValues.leftValue 	= pl.getFloat(156237825);
							sizeValues.topValue 	= pl.getFloat(156237826);
							sizeValues.rightValue = pi.getFloat(168820737);
						}
						else if (bulletPanel != null)
						{
							bulletPanel.setVisible(false);
						}
						if (marginFlag)
						{
							sizeValues.bottomValue = pi.getFloat(168820738);
						}
	          TemplateFrame c =  content.getContext();

						// For a list start that is not itself subtype 17, the bullet column is
						// taken out of the left offset. Example with leftValue converting to 10
						// pixels: margins.left becomes -24, computedInsets.left is -24, then
						// margins.left becomes -34, so getSizeAt for the left edge adds -24 -
						// (-34) = 10.
						if (listFlag && settings.getSubtypeId() != 17)
						{
							margins.left 	-= 24;

							computedInsets = new Insets(c.convertUnits(sizeValues.rightValue),
								margins.left, c.convertUnits(sizeValues.bottomValue), margins.right);

							margins.left 		-= c.convertUnits(sizeValues.leftValue);
							margins.right 	-= c.convertUnits(sizeValues.topValue);
						}
						else
						{
							computedInsets = new Insets(c.convertUnits(sizeValues.rightValue),
								c.convertUnits(sizeValues.leftValue) + margins.left,
								c.convertUnits(sizeValues.bottomValue),
								c.convertUnits(sizeValues.topValue) + margins.right);
						}
						// Returning here keeps the general subtype switch below from overwriting
						// the list margins.
						revalidate();
						return;
					}
				}
				break;
		}
		// Not at a list edge: clearing the list references makes describeHeight and setHeight use
		// the per-subtype path.
		listEdit = listEditCopy = null;

		listFlag = marginFlag = false;

		switch (settings.getSubtypeId())
		{
		  case 13:
				// Tables take padding from the matching node; top and bottom are zeroed where the
				// paragraph cannot move back or forward, which matches the handles isVisibleAt
				// shows.
				sizeValues = FloatPadding.create(ComponentUtil.findMatchingNode(
					(RowNode)content).getType(), ElementProperties.tableMarginIds);

				if (!((ParagraphPane)content).canMoveBackward())
					sizeValues.rightValue = 0.0F;

				if (!((ParagraphPane)content).canMoveForward())
					sizeValues.bottomValue = 0.0F;
				break;

			case 3:
			case 7:
				// A set flag indents by 24 pixels; the cast expects the property to hold a
				// Boolean.
				if (((Boolean)settings.getPropertyValue(287309827)).booleanValue())
				  margins.left += 24;
				sizeValues = settings.getMargins();
				break;

			case 8:
			{
				// Block rows other than type fifteen get zero padding, and isVisibleAt hides their
				// handles.
				if (content.isBlockRow() && !content.isTypeFifteen())
				{
					sizeValues = new FloatPadding();
					break;
				}

	      PropertyNode pf =  ComponentUtil.findMatchingNode((RowNode)content).getType();

				sizeValues = new FloatPadding(pf.getFloat(70254593),
					pf.getFloat(70254594), 0.0F, 0.0F);
				break;
			}

			case 19:
			{
	      RowNode n =  ComponentUtil.findMatchingNode((RowNode)content);
	      PropertyNode pf =  n.getType();

				if (pf.isSet(155189252))
					margins.left += 24;

				sizeValues = new FloatPadding(pf.getFloat(156237825),
					pf.getFloat(156237826), 0.0F, 0.0F);
				break;
			}

			// Subtype 21 keeps whatever insets, padding and bullet state it had before.
			case 21:
				return;

			default:
				sizeValues = settings.getMargins();
				break;
		}
	  TemplateFrame c =  content.getContext();

		// Unit margins are converted to pixels, with the pixel offsets added on the left and
		// right.
		computedInsets = new Insets(c.convertUnits(sizeValues.rightValue),
			c.convertUnits(sizeValues.leftValue) + margins.left,
			c.convertUnits(sizeValues.bottomValue),
			c.convertUnits(sizeValues.topValue) + margins.right);

		// Hides any bullet column left from an earlier list state.
		if (bulletPanel != null)
			bulletPanel.setVisible(false);

		revalidate();
	}

	@Override
	public final int getIndex()
	{
	  // Horizontal space used around the row: left and right border insets plus the bullet column
	  // when it shows.
	  Insets b =  getInsets();
	  int x =  b.left + b.right;

		if (bulletPanel != null && bulletPanel.isVisible())
			x += bulletPanel.getWidth();

		return x;
	}

	@Override
	public final int getCount()
	{
	  Insets b =  getInsets();

		return b.top + b.bottom;
	}

	@Override
	public final String toString()
	{
		return content.toString();
	}

	@Override
	public final void mousePressed(MouseEvent e)
	{
		super.mousePressed(e);
		content.handlePopup(e);
	}

	@Override
	public final void mouseReleased(MouseEvent e)
	{
		super.mouseReleased(e);
		content.handlePopup(e);
	}

	@Override
	public final void mouseClicked(MouseEvent e)
	{
		content.mouseClicked(e);
	}

	MarginPanel(AbstractRow r)
	{
		content = r;
		settings = r.element;

		initListeners();

		setLayout(new BorderLayout());
		add(r, BorderLayout.CENTER);

		top = r.createBorder();
		// The middle layer reads computedInsets, so values set by setNew appear after revalidate.
		margin = new MarginBorder(this);
		outer = createSelectionBorder(0, 1);

		setBorder(SwingUtils.createTripleBorder(top, margin, outer));
	}

	private AbstractRow content;
	private TemplateNode settings;

	// numbering labels for text bullets

	private final static String[] labelStyles =
	{
		"#.", "I.", "i.", "A.", "a."
	};

   // bullet panel

	private StyledTextLabel bulletLabel = null;
	private JPanel bulletPanel = null;
	private ShapeIcon bulletIcon = null;
	private Border bulletBorder;
	private Border bulletEmptyBorder;

	// bullet info

	private RowNode listEdit;
	private RowNode listEditCopy;
	private boolean listFlag;
	private boolean marginFlag;

	/**
	 * Package-visible so MarginBorder can read it; null until setNew runs, which gives a zero
	 * margin layer.
	 */
	Insets computedInsets = null;

	// sizing

	private FloatPadding sizeValues;
	/**
	 * Only left and right are ever changed; top and bottom stay zero.
	 */
	private Insets margins = new Insets(0, 0, 0, 0);
	private Border top, margin, outer;

	@Override
	public final DocumentView getParentContext()
	{
		return content.getParentContext();
	}

	@Override
	public final Point getOrigin()
	{
		// Origin and inner size count the row's own border and the margin layer but not the outer
		// selection border.
		Insets b =  SwingUtils.sumBorderInsets(this, new Border[]{top, margin});

		return new Point(b.left, b.top);
	}

	@Override
	public final Dimension getInnerSize()
	{
	  Dimension p =  getSize();
	  Insets b =  SwingUtils.sumBorderInsets(this, new Border[]{top, margin});

		p.width -= b.left + b.right;
		p.height -= b.top + b.bottom;
		return p;
	}

	@Override
	public final boolean isVisibleAt(int type)
	{
	  boolean flag =  false;

		// Subtypes not listed show no handle.
		switch (settings.getSubtypeId())
		{
		  case 3:
		  case 7:
		  case 17:
				flag = ResizeHandler.isEdgeHandle(type);
				break;

			case 19:
				flag = ResizeHandler.isSideHandle(type);
				break;

			case 8:
				flag = ResizeHandler.isSideHandle(type) &&
					(!content.isBlockRow() || content.isTypeFifteen());
				break;

			case 13:
				switch (type)
				{
				  case 0:	// top
				  	flag = ((ParagraphPane)content).canMoveBackward();
				  	break;

					case 1:	// bottom
						flag = ((ParagraphPane)content).canMoveForward();
						break;

	        case 3:	// left
	        case 2:	// right
						flag = true;
		        break;
				}
				break;
		}
		return flag;
	}

	@Override
	public final Dimension getMinSize()
	{
	  // Type 9 elements may shrink to 8 pixels wide and others to 20; the height is the negated
	  // height of the parent view.
	  int x =  settings.getType() == 9? 8 : 20;

		return new Dimension(x, -content.getParentContext().getSize().height);
	}

	@Override
	public final Dimension getSizeAt(int type)
	{
		// Adds the edge's margin to the inner size, leaving out the extra offsets for left and
		// right. Example: inner width 300, computedInsets.left 34 and margins.left 24 give 310 for
		// the left edge. Needs computedInsets already set by setNew.
		Dimension p =  new Dimension(getInnerSize());

		switch (type)
		{
			case 0:	// top
				p.height += computedInsets.top;
				break;
			case 1:	// bottom
				p.height += computedInsets.bottom;
				break;

			case 2:	// right
				p.width += computedInsets.right - margins.right;
				break;
			case 3:	// left
				p.width += computedInsets.left - margins.left;
				break;
		}
		return p;
	}

	@Override
	public final boolean isFixed(int type)
	{
		return true;
	}

	@Override
	public final String describeHeight(int type, Dimension p)
	{
	  MeasureUnit c =  content.getContext().getMeasureUnit();
	  Dimension v =  getSizeAt(type);
	  StringBuffer b =  new StringBuffer();

		if (listEdit != null)
		{
		  switch (type)
		  {
		    case 1:	// bottom
		      b.append(marginFlag? "List Item " : "Paragraph ");
		      break;

		    case 0:	// top
		      b.append(listFlag? "List Item " : "Paragraph ");
		      break;

		    default:
		      b.append(listFlag? "List " : "Paragraph ");
		  }
		}
		else
		{
			switch (settings.getSubtypeId())
			{
			  case 19:
			    b.append("List ");
			    break;

			  case 3:
			  case 8:
			    b.append("Paragraph ");
			    break;

				case 13:
					b.append("Table ");
					break;
			}
		}
		float value = 0.0f;
		// Each delta is the current edge size minus the proposed size p, converted to rounded
		// units.
		float deltaX =  c.pixelsToUnitRounded(v.width - p.width);
		float deltaY =  c.pixelsToUnitRounded(v.height - p.height);

		switch (type)
		{
		  case 0:	// top
		  	b.append("Top Margin");
				value = deltaY;
				// When the rounded value lands on the same pixel as the stored margin and
				// precision is not coarse, the stored unrounded value is shown instead.
				if (Precision.isCoarse() == false &&
					c.toPixels(value) == c.toPixels(sizeValues.rightValue))
				{
					value = sizeValues.rightValue;
				}
				break;
		  case 1:	// bottom
		    b.append("Bottom Margin");
				value = deltaY;
				if (Precision.isCoarse() == false &&
					c.toPixels(value) == c.toPixels(sizeValues.bottomValue))
				{
					value = sizeValues.bottomValue;
				}
				break;
		  case 3:	// left
		    b.append("Left Margin");
				value = deltaX;
				if (Precision.isCoarse() == false &&
					c.toPixels(value) == c.toPixels(sizeValues.leftValue))
				{
					value = sizeValues.leftValue;
				}
				break;
		  case 2:	// right
		    b.append("Right Margin");
				value = deltaX;
				if (Precision.isCoarse() == false &&
					c.toPixels(value) == c.toPixels(sizeValues.topValue))
				{
					value = sizeValues.topValue;
				}
				break;
		}
	  String s =  StringUtil.format("%1%:  %2% %3%", b.toString(),
			StringUtil.formatFloat(value), c.toString());

		// Type 9 and table rows also show the proposed width.
		if (settings.getType() == 9)
		{
			s = StringUtil.format("%1%,  Width:  %2% %3%", s,
				StringUtil.formatFloat(c.pixelsToUnitRounded(p.width)), c.toString());
		}
		else if (settings.getSubtypeId() == 13)
		{
			s = StringUtil.format("%1%,  Table Width:  %2% %3%", s,
				StringUtil.formatFloat(c.pixelsToUnitRounded(p.width)), c.toString());
		}
		return s;
	}

	@Override
	public final void setHeight(int type, Dimension p)
	{
	  MeasureUnit c =  content.getContext().getMeasureUnit();
	  Dimension v =  getSizeAt(type);
		// Uses the same deltas as describeHeight; only the dragged edge's field in sizeValues
		// changes.
		float deltaX =  c.pixelsToUnitRounded(v.width - p.width);
		float deltaY =  c.pixelsToUnitRounded(v.height - p.height);

		switch (type)
		{
		  case 0:	// top
		  	sizeValues.rightValue = deltaY;
		  	break;

		  case 1:	// bottom
		    sizeValues.bottomValue = deltaY;
		    break;

		  case 3:	// left
		    sizeValues.leftValue = deltaX;
		    break;

		  case 2:	// right
		    sizeValues.topValue = deltaX;
		    break;
		}
	  boolean change =  false;

		// At list edges, top, left and right go to the two list nodes when listFlag is set and to
		// the element body otherwise; bottom goes to the list node only with marginFlag. Each
		// value is written only when it differs, and the view updates once.
		if (listEdit != null)
		{
	  	PropertyNode pl =  listEdit.getType();
	  	PropertyNode pi =  listEditCopy.getType();
	  	PropertyNode pp =  settings.getBody();

			if (listFlag)
			{
				if (sizeValues.rightValue != pi.getFloat(168820737))
				{
					pi.setFloatValue(168820737, sizeValues.rightValue);
					change = true;
				}
				if (sizeValues.leftValue != pl.getFloat(156237825))
				{
					pl.setFloatValue(156237825, sizeValues.leftValue);
					change = true;
				}
				if (sizeValues.topValue != pl.getFloat(156237826))
				{
					pl.setFloatValue(156237826, sizeValues.topValue);
					change = true;
				}
			}
			else
			{
				if (sizeValues.rightValue != pp.getFloat(70254595))
				{
					pp.setFloatValue(70254595, sizeValues.rightValue);
					change = true;
				}
				if (sizeValues.leftValue != pp.getFloat(70254593))
				{
					pp.setFloatValue(70254593, sizeValues.leftValue);
					change = true;
				}
				if (sizeValues.topValue != pp.getFloat(70254594))
				{
					pp.setFloatValue(70254594, sizeValues.topValue);
					change = true;
				}
			}
			if (marginFlag)
			{
				if (sizeValues.bottomValue != pi.getFloat(168820738))
				{
					pi.setFloatValue(168820738, sizeValues.bottomValue);
					change = true;
				}
			}
			else if (sizeValues.bottomValue != pp.getFloat(70254596))
			{
				pp.setFloatValue(70254596, sizeValues.bottomValue);
				change = true;
			}
			if (change)
			{
				content.getContext().markModified();
				listEdit.updateView();
			}
			return;
		}
		int leftID =  0;
		int topID =  0;
		int rightID =  0;
		int bottomID =  0;

		// Other rows map edges to property ids by subtype; table top and bottom are written only
		// when the paragraph can move that way, matching isVisibleAt.
		switch (settings.getSubtypeId())
		{
			case 19:
				leftID = 156237825;
				topID = 156237826;
				break;

			case 13:
				leftID = 104857601;
				topID = 104857602;

				if (((ParagraphPane)content).canMoveBackward())
					rightID = 104857603;
				if (((ParagraphPane)content).canMoveForward())
					bottomID = 104857604;
				break;

			case 8:
				leftID = 70254593;
				topID = 70254594;
				break;

			default:
				// Other subtypes store through the element; on a change, setNew rebuilds the
				// insets and the row's layout is refreshed.
				if (settings.storeMargins(sizeValues))
				{
					content.getContext().markModified();
					setNew(false);
					content.refreshLayout();
				}
				return;
		}
		RowNode pn  =  ComponentUtil.findMatchingNode((RowNode)content);
	  PropertyNode pf =  pn.getType();

		// Only changed values are written, and markModified and updateView run once if anything
		// changed.
		if (sizeValues.leftValue != pf.getFloat(leftID))
		{
			pf.setFloatValue(leftID, sizeValues.leftValue);
			change = true;
		}
		if (sizeValues.topValue != pf.getFloat(topID))
		{
			pf.setFloatValue(topID, sizeValues.topValue);
			change = true;
		}
		if (rightID != 0 && sizeValues.rightValue != pf.getFloat(rightID))
		{
			pf.setFloatValue(rightID, sizeValues.rightValue);
			change = true;
		}
		if (bottomID != 0 && sizeValues.bottomValue != pf.getFloat(bottomID))
		{
			pf.setFloatValue(bottomID, sizeValues.bottomValue);
			change = true;
		}
		if (change)
		{
			content.getContext().markModified();
			pn.updateView();
		}
	}
}
