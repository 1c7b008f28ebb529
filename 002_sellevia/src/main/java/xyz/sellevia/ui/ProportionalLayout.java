/*
 * Lays out a ParagraphPane's children in one row, all at the owner's anchorY height, and reports
 * the owner's content width by anchorY, plus insets, as both preferred and minimum size. After
 * setSplitIndex, the next pass with two or more components gives the component at splitIndex its
 * preferred width and fits the others around it. Every later pass rescales all preferred widths to
 * fill the row.
 */
package xyz.sellevia.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

final class ProportionalLayout implements LayoutManager
{
	private ParagraphPane owner;
	private int splitIndex, gap;
	/**
	 * Set by setSplitIndex and cleared at the end of the split pass, so each call triggers that
	 * pass once.
	 */
	private boolean dirty = false;

	ProportionalLayout(ParagraphPane owner, int gap)
	{
		this.owner = owner;
		this.gap = gap;
	}

	final void setSplitIndex(int index)
	{
		splitIndex = index;
		dirty = true;
	}

	private Dimension computeSize(Container target)
	{
		synchronized(target.getTreeLock())
		{
			Dimension dim = new Dimension(owner.getContentWidth(), owner.anchorY);
			Insets insets = target.getInsets();
			
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;
			
			return dim;
		}
	}

	public final Dimension preferredLayoutSize(Container target)
	{
		return computeSize(target);
	}

	public final Dimension minimumLayoutSize(Container target)
	{
		return computeSize(target);
	}
	

	private static void resizeComponent(Component target, int width, int height)
	{
		if(target instanceof ControlView) ((ControlView)target).updateSize(width, height);
	    target.setSize(width, height);
	}

	public final void layoutContainer(Container target)
	{
		synchronized(target.getTreeLock())
		{
	    	Insets insets = target.getInsets();
		    int containerWidth = target.getWidth() - insets.left - insets.right;
		    int nComponents = target.getComponentCount();

		    if(containerWidth <= 0 || nComponents <= 0) return;

		    containerWidth -= gap*(nComponents-1);

		    int left = insets.left, y = insets.top;
		    int height = owner.anchorY;

	    	if(nComponents > 1 && dirty)
	    	{
			    // --------------------------
	    		// Calculate the width of remaining components:
			    //
				Component comp, srcComp = null;
				int prefSplitWidth = 0, minSplitWidth = 0, prefBefore = 0, minBefore = 0,
					prefAfter = 0, minAfter = 0;
	
				int i = nComponents;
				
				// Walks down from the last component to splitIndex, summing the higher-index
				// components into the Before totals.
				while(--i >= 0)
				{
					comp = target.getComponent(i);
					if(i == splitIndex)
					{
						srcComp = comp;
						prefSplitWidth = comp.getPreferredSize().width;
						minSplitWidth = comp.getMinimumSize().width;
						break;
					}
					prefBefore += comp.getPreferredSize().width;
					minBefore += comp.getMinimumSize().width;
				}

				int j = 0;
				// Continues from splitIndex-1 down to 0, summing the lower-index components into
				// the After totals; j ends as their count.
				while(--i >= 0)
				{
					comp = target.getComponent(i);
					j++;
					prefAfter += comp.getPreferredSize().width;
					minAfter += comp.getMinimumSize().width;
				}
	
				// If the others' minimums leave too little room, the split component shrinks to
				// the space left, but not below its own minimum.
				if(prefSplitWidth+minAfter+minBefore > containerWidth)
				{
					if((prefSplitWidth = containerWidth-minAfter-minBefore) < minSplitWidth)
						prefSplitWidth = minSplitWidth;
				}
	
				// Space left for the components on each side of the split one
				int leftSpace, rightSpace;
				
				// When components follow the split one, the lower side gets its preferred total
				// and the higher side the rest, raised to its minimum, after which the lower side
				// yields down to its own minimum.
				if(j < nComponents-1)
				{
					leftSpace = prefAfter;

					if((rightSpace = containerWidth-leftSpace-prefSplitWidth) < minBefore)
					{
						rightSpace = minBefore;
						if((leftSpace = containerWidth-rightSpace-prefSplitWidth) < minAfter)
							leftSpace = minAfter;
					}
				}
				else
				{
					leftSpace = containerWidth-prefSplitWidth;
					rightSpace = 0;
				}
				
				// --------------------------

				int rightX = left + leftSpace + j*gap,
					leftX = rightX,
					w, prefW, minW;
	
				// Places lower-index components leftwards from the split, each getting the side
				// space minus what the unplaced ones prefer, so the neighbour of the split absorbs
				// the difference. E.g. leftSpace 120, prefs 50 and 50: index 1 gets 70, index 0
				// gets 50.
				for(i = j; --i >= 0;)
				{
					comp = target.getComponent(i);
					
					prefW = comp.getPreferredSize().width;
					minW = comp.getMinimumSize().width;

					prefAfter -= prefW;
					
					if((w = leftSpace-prefAfter) < minW) w = minW;

					resizeComponent(comp, w, height);
					
					leftX -= w+gap;
					comp.setLocation(leftX, y);
					leftSpace -= w;
				}
				
				i = j;
				
				if(srcComp != null)
				{
					resizeComponent(srcComp, prefSplitWidth, height);
					srcComp.setLocation(rightX, y);
					rightX += prefSplitWidth + gap;
					i++;
				}
	
				// Higher-index components go rightwards from the split, with the first one
				// absorbing the difference in the same way.
				for(; i < nComponents; i++)
				{
					comp = target.getComponent(i);
					prefW = comp.getPreferredSize().width;
					minW = comp.getMinimumSize().width;

					prefBefore -= prefW;
					
					if((w = rightSpace-prefBefore) < minW) w = minW;
					
					resizeComponent(comp, w, height);
					comp.setLocation(rightX, y);
					rightX += w+gap;
					rightSpace -= w;
				}

				dirty = false;
	    	}
	    	else
	    	{
				int totalPref = 0;

				for(int i = nComponents; --i >= 0;)
					totalPref += target.getComponent(i).getPreferredSize().width;
				
				float factor = (float)containerWidth / (float)totalPref,
					remainder = 0, full;
	
				Component comp;
				int nCurrent, width, minWidth;
			    
				// Each component but the last gets its preferred width times factor, and the
				// dropped fraction carries to the next; the last takes what is left. E.g. 100
				// pixels, prefs 30, 30, 30: 33, 33, 34.
				for(int i = 0; i < nComponents;)
				{
					comp = target.getComponent(i++);
					if(i < nComponents)
					{
						nCurrent = (int)((full = comp.getPreferredSize().width*factor+remainder));
						remainder = full-nCurrent;
					}
					else
						nCurrent = containerWidth;
	
					minWidth = comp.getMinimumSize().width;
					
					// Raising a width to its minimum drops the carried fraction, and the extra
					// comes out of what the last component receives.
					if(nCurrent < minWidth)
					{
						nCurrent = width = minWidth;
						remainder = 0;
					}
					else
						width = nCurrent;

					resizeComponent(comp, width, height);
	
					comp.setLocation(left, y);
					
					containerWidth -= width;
					left += nCurrent+gap;
				}
		    }
		}
	}
	
	/**
	 * No bookkeeping is kept, because every layout reads the components from the container.
	 */
	public final void addLayoutComponent(String name, Component comp) {}

	public final void removeLayoutComponent(Component comp) {}
}
