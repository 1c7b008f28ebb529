/*
 * Places the visible children of a container left to right at their preferred widths. The gap
 * between two visible neighbours is the earlier one's right margin plus the later one's left
 * margin, taken from the int[] constraints stored by addLayoutComponent. Components without
 * constraints contribute zero margins. Each child's height is capped at the container's inner
 * height and placed by the alignment setting. computeLayoutSize applies the same gap rule as
 * layoutContainer, so the reported sizes match the placement.
 */
package xyz.sellevia.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

/**
 * This layout manager positions children into a single row.
 * 
 * Constraints are integer arrays of size 2.
 * Element 0 is the left margin, measured in pixels.
 * Element 1 is the right margin.
 * 
 */
public final class RowLayout implements LayoutManager2 {

	/**
	 * A value of 1 centres children vertically, 2 aligns them to the bottom, and any other value
	 * aligns them to the top.
	 */
	private int alignment;
	private int reserved = 0;
	/**
	 * Maps each Component to the int[] it was added with; the array must hold at least two
	 * elements.
	 */
	private HashMap constraints = new HashMap();

	public RowLayout() {
		this.alignment = 1; // vertically centered
		}

	public final void setAlignment(int alignment) {
		this.alignment = alignment;
		}

	/**
	 * Width is the sum of the children's widths plus the gaps, and height is the tallest child;
	 * both then grow by the insets. The flag picks preferred or minimum child sizes.
	 */
	private Dimension computeLayoutSize(Container parent, boolean preferredSize) {
		synchronized (parent.getTreeLock()) {
			Dimension container = new Dimension();
			boolean firstVisible = true;
			// crumb carries the previous visible child's right margin into the next gap. For
			// example, margins {0,4} followed by {3,0} give a gap of 4+3=7.
			int crumb = 0;
			int componentCount = parent.getComponentCount();
			for (int i = 0; i < componentCount; i++)
				{
				Component component = parent.getComponent(i);
				if (component.isVisible())
					{
					Dimension cm = (preferredSize)
						? component.getPreferredSize() : component.getMinimumSize();
					int[] lm;
					if (firstVisible)
						firstVisible = false;
					else
						{
						if ((lm = (int[])constraints.get(component)) != null)
							crumb += lm[0];
						// A sum that is zero or negative adds nothing. For example, a right margin
						// of -5 plus a left margin of 2 gives -3, which is ignored, so children
						// never overlap.
						container.width += (crumb > 0) ? crumb : 0;
						}
					container.width += cm.width;
					if (container.height < cm.height)
						container.height = cm.height;
					// Invisible children are skipped without resetting crumb, so the gap bridges
					// over them.
					crumb = (lm = (int[])constraints.get(component)) != null ? lm[1] : 0;
					}
				}
			Insets insets = parent.getInsets();
			container.width += insets.left + insets.right;
			container.height += insets.top + insets.bottom;
			return container;
			}
		}

	/**
	 * Specified by java.awt.LayoutManager
	 */
	public final Dimension preferredLayoutSize(Container parent) {
		return computeLayoutSize(parent, true);
		}

	/**
	 * Specified by java.awt.LayoutManager
	 */
	public final Dimension minimumLayoutSize(Container parent) {
		return computeLayoutSize(parent, false);
		}

	/**
	 * Specified by java.awt.LayoutManager2
	 */
	public final Dimension maximumLayoutSize(Container c) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

	/**
	 * Specified by java.awt.LayoutManager
	 */
	public final void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets pi = parent.getInsets();
			int containerHeight = parent.getHeight() - pi.top - pi.bottom;
			int componentCount = parent.getComponentCount();
			int containerX = pi.left;
			boolean firstVisible = true;
			int crumb = 0;
				for (int i = 0; i < componentCount; i++)
					{
					Component component = parent.getComponent(i);
					if (component.isVisible())
						{
						Dimension preferred = component.getPreferredSize();
						// Example: an inner height of 30 and a preferred height of 20 with
						// centring gives y = top + 5; a preferred height of 40 is cut to 30.
						int componentHeight = Math.min(containerHeight, preferred.height);
						int componentY = pi.top;
						switch (alignment)
							{
							case 1: // vertically centered
								componentY += (containerHeight - componentHeight) / 2;
								break;
							case 2: // bottom
								componentY += containerHeight - componentHeight;
								break;
							default: // top
								break;
							}
						// Width is never reduced, so the row may extend past the container's right
						// edge.
						component.setSize(preferred.width, componentHeight);
						int[] lm;
						if (firstVisible)
							firstVisible = false;
						else
							{
							if ((lm = (int[])constraints.get(component)) != null)
								crumb += lm[0];
							containerX += (crumb > 0) ? crumb : 0;
							}
						component.setLocation(containerX, componentY);
						containerX += preferred.width;
						crumb = (lm = (int[])constraints.get(component)) != null ? lm[1] : 0;
						}
					}
			}
		}

	/**
	 * Specified by java.awt.LayoutManager2
	 */
	public final void addLayoutComponent(Component component, Object constraint) {
		// Any other constraint is ignored, and the component gets zero margins.
		if (constraint instanceof int[]) {
			int[] lm = (int[])constraint;
			this.constraints.put(component, lm);
			}
		}

	/**
	 * Specified by java.awt.LayoutManager
	 */
	public final void addLayoutComponent(String name, Component comp) {
		// NOP - this manager does not support this
		}

	/**
	 * Specified by java.awt.LayoutManager
	 */
	public final void removeLayoutComponent(Component comp) {
		// Drops the stored margins so they no longer affect gaps.
		constraints.remove(comp);
		}

	/**
	 * Specified by java.awt.LayoutManager2
	 */
	public final float getLayoutAlignmentX(Container target) {
		return 0.5F;
		}

	/**
	 * Specified by java.awt.LayoutManager2
	 */
	public final float getLayoutAlignmentY(Container target) {
		return 0.5F;
		}

	/**
	 * Specified by java.awt.LayoutManager2
	 */
	public final void invalidateLayout(Container target) {
		// NOP
		}
	}
