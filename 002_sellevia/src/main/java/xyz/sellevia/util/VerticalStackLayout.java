package xyz.sellevia.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Vertical stacking layout manager, with left-, center- or right-alignment,
 * or filling the container width.
 *
 * The default alignment is left, using each preferred size.
 * For fixed-width controls, set alignment to center or right.
 *
 * The default gap is zero.
 */
public final class VerticalStackLayout implements LayoutManager {
    // Alignment values: left, center, right (3 fills the container width).
    public static final int[] ALIGNMENTS = { 0, 1, 2 };

    /**
     * gap is in pixels between consecutive visible children. Alignment 1 centers, 2 right-aligns,
     * 3 fills; 0 and any other value lay out left-aligned.
     */
    private int gap,
                alignment;

	public VerticalStackLayout() {
        this.gap = 0;
        this.alignment = 0;
	}

	public VerticalStackLayout(int gap, int alignment) {
        this.gap = gap;
        this.alignment = alignment;
	}

	/**
	 * Sets the alignment of child controls within the bounds of the container:
	 * 0 left, 1 center, 2 right, 3 fill.
	 */
	public final void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	/**
	 * Sets the gap in pixels between consecutive visible children.
	 */
	public final void setGap(int gap) {
		this.gap = gap;
	}

	/**
	 * Height is the sum of visible child heights plus one gap between each pair; width is the
	 * widest child. Insets are added to both. Example: heights 20 and 30, gap 5, top and bottom
	 * insets 2 give 20+5+30+4 = 59. With no visible children only the insets remain.
	 */
	private Dimension computeLayoutSize(Container container, boolean layoutPreferredSize) {
		// Holding the tree lock keeps the child list from changing while it is measured.
		synchronized(container.getTreeLock()) {
			Dimension layoutSize = new Dimension();
			Component child;

			// Calculate using visible child components...
			//
			boolean first = true;
			// Runs in reverse; order does not matter for a sum and a maximum.
			for(int i = container.getComponentCount(); --i >= 0;) {
				child = container.getComponent(i);
				if(!child.isVisible()) continue;

				Dimension childSize = layoutPreferredSize 
										? child.getPreferredSize()
										: child.getMinimumSize();
                
                /* If this is not the first visible child, add the gap
                   between this and the last visible child: */
                if(first) {
                    first = false;
                } else {
                    layoutSize.height += gap;
                }

                layoutSize.height += childSize.height;
                if(layoutSize.width < childSize.width) {
                    layoutSize.width = childSize.width;
                }
			}

			// Allow for margins given by the container's Insets:
			//
			Insets insets = container.getInsets();
			layoutSize.width += insets.left + insets.right;
			layoutSize.height += insets.top + insets.bottom;

			return layoutSize;
		}
	}

	/**
	 * Returns the preferred layout size for visible children in container.
	 */
	@Override
	public final Dimension preferredLayoutSize(Container container) {
		return computeLayoutSize(container, true);
	}

	/**
	 * Returns the minimum layout size for visible children in container.
	 */
	@Override
	public final Dimension minimumLayoutSize(Container container) {
		return computeLayoutSize(container, false);
	}

	/**
	 * Lays out the visible child components of container.
	 */
	@Override
	public final void layoutContainer(Container container) {
		synchronized (container.getTreeLock()) {
			Insets margin = container.getInsets();
			int viewWidth = container.getWidth() - margin.left - margin.right;

			int nChildren = container.getComponentCount();
			int total_y = margin.top;
			int childWidth, childLeft;

			Dimension childSize; Component child;
			for(int i = 0;  i < nChildren; i++) {
				child = container.getComponent(i);
				if(!child.isVisible()) continue;

				childSize = child.getPreferredSize();
                childLeft = margin.left;
				if (alignment == 3) {
					childWidth = viewWidth; // Fill container width.
				} else {
					// A child never gets more than the space between the insets, even if it
					// prefers to be wider.
					childWidth = Math.min(viewWidth, childSize.width);
					switch(alignment) {
						case 1:
							// Example: viewWidth 100 and childWidth 60 shift the child 20 pixels
							// right.
							childLeft += (viewWidth-childWidth)/2;
                            break;

						case 2:
							childLeft += viewWidth-childWidth;
                            break;

						default:
                            break;
					}
				}
				// Children always get their preferred height, whatever the container height, so a
				// short container lets lower children extend below it.
				child.setSize(childWidth, childSize.height);
				child.setLocation(childLeft, total_y);
                total_y += childSize.height + gap;
			}
		}
	}


	/*
	 * For LayoutManager interface:
	 */

	@Override
	public final void addLayoutComponent(String name, Component c) {
	}

	/**
	 * No per-component constraints are kept, so adding and removing children needs no bookkeeping.
	 */
	@Override
	public final void removeLayoutComponent(Component c) {
	}
}
