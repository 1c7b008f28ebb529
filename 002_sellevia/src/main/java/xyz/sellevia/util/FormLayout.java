package xyz.sellevia.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Places each child of a container in the area inside the container's insets and a margin, at
 * its preferred size (or a percentage of the area), aligned horizontally and vertically.
 * Alignment codes: 0 left, 1 right, 2 top, 3 bottom, 4 center, 5 fill.
 */
public final class FormLayout implements LayoutManager {

    /** Alignment codes by configured horizontal index: left, center, right, fill. */
    public static final int[] X_ALIGNMENTS = { 0, 4, 1, 5 };
    /** Alignment codes by configured vertical index: top, center, bottom, fill. */
    public static final int[] Y_ALIGNMENTS = { 2, 4, 3, 5 };

    private final int hmargin, vmargin;
    private int halign = 4, valign = 4;
    private float widthPercent = 0, heightPercent = 0;
    private boolean keepAspect = false;

    public FormLayout() {
        this(0, 0);
    }

    public FormLayout(int hmargin, int vmargin) {
        this.hmargin = hmargin;
        this.vmargin = vmargin;
    }

    public final void setHorizontalAlign(int align) {
        this.halign = align;
    }

    public final void setVerticalAlign(int align) {
        this.valign = align;
    }

    public final int getVerticalAlign() {
        return valign;
    }

    /** Sizes the children to this share of the area's width; 0 keeps their preferred width. */
    public final void setWidthPercent(float percent) {
        this.widthPercent = percent;
    }

    public final void setHeightPercent(float percent) {
        this.heightPercent = percent;
    }

    /** With a percentage size, keeps the children's preferred width to height ratio. */
    public final void setKeepAspect(boolean keepAspect) {
        this.keepAspect = keepAspect;
    }

    public final void addLayoutComponent(String name, Component comp) {
    }

    public final void removeLayoutComponent(Component comp) {
    }

    private Dimension size(Container parent, boolean minimum) {
        int w = 0, h = 0;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
            w = Math.max(w, d.width);
            h = Math.max(h, d.height);
        }
        Insets in = parent.getInsets();
        return new Dimension(w + in.left + in.right + 2 * hmargin, h + in.top + in.bottom + 2 * vmargin);
    }

    public final Dimension preferredLayoutSize(Container parent) {
        return size(parent, false);
    }

    public final Dimension minimumLayoutSize(Container parent) {
        return size(parent, true);
    }

    public final void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int x0 = in.left + hmargin, y0 = in.top + vmargin;
        int aw = Math.max(0, parent.getWidth() - in.left - in.right - 2 * hmargin);
        int ah = Math.max(0, parent.getHeight() - in.top - in.bottom - 2 * vmargin);
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = c.getPreferredSize();
            int w = Math.min(d.width, aw), h = Math.min(d.height, ah);
            if (widthPercent > 0) w = Math.round(aw * widthPercent / 100);
            if (heightPercent > 0) h = Math.round(ah * heightPercent / 100);
            if (keepAspect && d.width > 0 && d.height > 0 && (widthPercent > 0 || heightPercent > 0)) {
                double scale = Math.min(widthPercent > 0 ? (double) w / d.width : Double.MAX_VALUE,
                                        heightPercent > 0 ? (double) h / d.height : Double.MAX_VALUE);
                w = (int) Math.round(d.width * scale);
                h = (int) Math.round(d.height * scale);
            }
            if (halign == 5) w = aw;
            if (valign == 5) h = ah;
            int x = halign == 0 || halign == 5 ? x0 : halign == 1 ? x0 + aw - w : x0 + (aw - w) / 2;
            int y = valign == 2 || valign == 5 ? y0 : valign == 3 ? y0 + ah - h : y0 + (ah - h) / 2;
            c.setBounds(x, y, w, h);
        }
    }
}
