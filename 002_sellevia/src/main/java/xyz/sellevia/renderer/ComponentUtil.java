/*
 * Collects static Swing helpers. Some fix minimum sizes, make grey disabled icons, or read a label
 * from a query. Others paint barred, dashed and dotted lines: each public paint method sets the
 * shared static size fields, then calls recursive helpers that read them. Further helpers walk
 * RowNode ancestors to a matching kind, send messages to the nearest enclosing SettingsPanel or
 * BaseDialog, or post scroll and focus work to the event queue. An instance is a range of two
 * Namespace positions that can test containment by offset.
 */
package xyz.sellevia.renderer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.util.Namespace;
import xyz.sellevia.element.ElementTypes;
import xyz.sellevia.element.GroupElement;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.ui.RowNode;
import xyz.sellevia.util.StringUtil;

public class ComponentUtil
{
    public static void fixMinimumSizes(Container cont) {
        // Walks the children from last to first. Each JTextField or JPanel gets its preferred size
        // as its minimum size. Every child container is then searched too, so nested panels are
        // fixed as well.
        for (int n = cont.getComponentCount(); --n >= 0; ) {
            Component comp = cont.getComponent(n);
            if (comp instanceof JTextField || comp instanceof JPanel) {
                Dimension dim = comp.getPreferredSize();
                ((JComponent) comp).setMinimumSize(dim);
            }
            if (comp instanceof Container) {
                fixMinimumSizes((Container) comp);
            }
        }
    }

    public static String resolveLabel(TemplateQuery query) {
        String pattern;
        // Returns the unquoted pattern, or null whenever StringUtil.nullIfEmpty returns null for
        // it.
        if ((pattern = StringUtil.nullIfEmpty(query.getPattern())) != null) {
            return StringUtil.unquote(pattern);
        }
        return null;
    }

    /**
     * A null icon gives null. A non-null icon must be an ImageIcon, otherwise the cast throws
     * ClassCastException.
     */
    public static Icon toDisabledIcon(Icon orig) {
        Icon dis = null;
        if (orig != null) {
            Image img = GrayFilter.createDisabledImage(((ImageIcon) orig).getImage());
            dis = new ImageIcon(img);
        }
        return dis;
    }

    /**
     * Draw 'count' bars spread over 'span': one or two in the centre,
     * the rest split evenly to both sides.
     */
    private static void drawSpacedBarsHorizontal(Graphics g, int count, int x, int span) {
        // half counts the bars still to place on each side. An even count puts two bars in the
        // centre and decrements half, so the total stays count; an odd count puts one bar there.
        // With count 4, span 60 and barWidth 4: space is 9, width 17, pre 21, post 22. Centre bars
        // go at offsets 21 and 34, and the recursive calls put one bar each at 8 and 47.
        int half = count / 2;
        int width;
        int pre;
        int post;
        if (count == half + half) {
            // The count added before dividing rounds the gap up. It is the even gap for count bars
            // with count+1 spaces, though only the centre pair uses it directly.
            int space = ((span - barWidth * count) + count) / (count + 1);
            width = barWidth + space + barWidth;
            pre  = (span - width) / 2;
            post = span - width - pre;
            g.fillRect(x + pre, fixedY, barWidth, lineThickness);
            g.fillRect(x + pre + barWidth + space, fixedY, barWidth, lineThickness);
            --half;
        }
        else {
            width = barWidth;
            pre  = (span - width) / 2;
            post = span - width - pre;
            g.fillRect(x + pre, fixedY, barWidth, lineThickness);
        }
        if (half > 0) {
            drawSpacedBarsHorizontal(g, half, x, pre);
            drawSpacedBarsHorizontal(g, half, x + pre + width, post);
        }
    }

    /**
     * Vertical twin of drawSpacedBarsHorizontal: the span runs down from y, and every bar is drawn
     * at the column held in fixedX.
     */
    private static void drawSpacedBarsVertical(Graphics g, int count, int y, int span) {
        int half = count / 2;
        int width;
        int pre;
        int post;
        if (count == half + half) {
            int space = ((span - barWidth * count) + count) / (count + 1);
            width = barWidth + space + barWidth;
            pre  = (span - width) / 2;

            post = span - width - pre;
            g.fillRect(fixedX, y + pre, lineThickness, barWidth);
            g.fillRect(fixedX, y + pre + barWidth + space, lineThickness, barWidth);

            --half;
        }
        else {
            width = barWidth;
            pre  = (span - width) / 2;
            post = span - width - pre;
            g.fillRect(fixedX, y + pre, lineThickness, barWidth);
        }
        if (half > 0) {
            drawSpacedBarsVertical(g, half, y, pre);
            drawSpacedBarsVertical(g, half, y + pre + width, post);
        }
    }

    /**
     * Draw a bar at each end and spaced bars in between.
     */
    private static void drawCappedHorizontal(Graphics g, int x, int y, int length) {
        // fixedY must be set before the recursive bar helper runs, because that helper reads it
        // for every bar.
        fixedY = y;
        // Example with size 1 (barWidth 4, spacing 2) and length 100: middle is 92, caps fill 0 to
        // 4 and 96 to 100, and count is (92-2)/6 = 15 bars spread across the middle.
        int middle = length - barWidth - barWidth;
        int cap = barWidth;
        // Too short for full caps. With length 8, cap is (8-2)/2 = 3 and the floor (8+2)/3 is also
        // 3. Caps go at 0 and 5, and count truncates toward zero to 0, so no middle bars are
        // drawn.
        if (middle < barSpacing) {
           cap = (length - barSpacing) / 2;
           int min = (length + 2) / 3;
           if (cap < min) {
                cap = min;
           }
        }
        g.fillRect(x, y, cap, lineThickness);
        g.fillRect(x + length - cap, y, cap, lineThickness);
        int count = (middle - barSpacing) / (barWidth + barSpacing);
        if (count > 0) {
            drawSpacedBarsHorizontal(g, count, x + barWidth, middle);
        }
    }

    /**
     * Vertical twin of drawCappedHorizontal: fixedX is set first for the bar helper.
     */
    private static void drawCappedVertical(Graphics g, int x, int y, int length) {
        fixedX = x;
        int middle = length - barWidth - barWidth;
        int cap = barWidth;
        if (middle < barSpacing) {
           cap = (length - barSpacing) / 2;
           int min = (length + 2) / 3;
           if (cap < min) {
                cap = min;
           }
        }
        g.fillRect(x, y, lineThickness, cap);
        g.fillRect(x, y + length - cap, lineThickness, cap);
        int count = (middle - barSpacing) / (barWidth + barSpacing);
        if (count > 0) {
            drawSpacedBarsVertical(g, count, y + barWidth, middle);
        }
    }

    public static void paintHorizontalLine(Graphics g, int x, int y, int length, int size) {
        // Bar length and gap scale with thickness: size 2 gives bars 8 long, 4 apart and 2 thick.
        lineThickness = size;
        barWidth = 4 * size;
        barSpacing = 2 * size;
        drawCappedHorizontal(g, x, y, length);
    }


    public static void paintVerticalLine(Graphics g, int x, int y, int length, int size) {
        lineThickness = size;
        barWidth = 4 * size;
        barSpacing = 2 * size;
        drawCappedVertical(g, x, y, length);
    }

    private static void drawDashedHorizontal(Graphics g, int x, int y, int length) {
        // Dashes are barWidth long until the remainder no longer exceeds step; that remainder is
        // drawn as one piece ending exactly at length. With 4, 2 and 1: length 20 draws 0-4, 6-10,
        // 12-16, then 18-20.
        int step = barWidth + barSpacing + lineThickness;
        int inx  = 0;
        while (inx < length) {
            int span = length - inx;
            if (span > step) span = barWidth;
            g.fillRect(x + inx, y, span, lineThickness);
            inx += (span + barSpacing);
        }
    }

    private static void drawDashedVertical(Graphics g, int x, int y, int length) {
        int step = barWidth + barSpacing + lineThickness;
        int iny  = 0;
        while (iny < length) {
            int span = length - iny;
            if (span > step) span = barWidth;
            g.fillRect(x, y + iny, lineThickness, span);
            iny += (span + barSpacing);
        }
    }

    public static void paintDashedHorizontal(Graphics g, int x, int y, int length, int offset) {
        lineThickness = 1;
        // Fixed pattern of 1 thick, 4 long and 2 apart; offset is not read.
        barWidth = 4;
        barSpacing = 2;
        drawDashedHorizontal(g, x, y, length);
    }

    public static void paintDashedVertical(Graphics g, int x, int y, int length, int offset) {
        lineThickness = 1;
        barWidth = 4;
        barSpacing = 2;
        drawDashedVertical(g, x, y, length);
    }

    private static int fixedX;
    private static int fixedY;
    private static int lineThickness;
    private static int barWidth;
    private static int barSpacing;
    private static int dotSize;

    /**
     * Thickness 2, dashes 8 and gaps 4, giving step 14. The right and bottom edges are drawn
     * inside the rectangle, and each corner is then filled with a 2 by 2 square so every corner is
     * solid whatever the dash pattern leaves there.
     */
    public static void paintFrame(Graphics g, int x, int y, int width, int height, int offset) {
        lineThickness = 2;
        barWidth = 8;
        barSpacing = 4;
        drawDashedHorizontal(g, x, y, width);
        drawDashedHorizontal(g, x, y + height - lineThickness, width);
        drawDashedVertical(g, x, y, height);
        drawDashedVertical(g, x + width - lineThickness, y, height);
        g.fillRect(x, y, lineThickness, lineThickness);
        g.fillRect(x + width - lineThickness, y, lineThickness, lineThickness);
        g.fillRect(x, y + height - lineThickness, lineThickness, lineThickness);
        g.fillRect(x + width - lineThickness, y + height - lineThickness, lineThickness, lineThickness);
    }

    /**
     * Same centre-out split as drawSpacedBarsHorizontal, but with dotSize-wide circles. Each
     * circle is drawn with its top at fixedY.
     */
    private static void drawDotsHorizontal(Graphics g, int count, int x, int span) {
        int half = count / 2;
        int width;
        int pre;
        int post;
        if (count == half + half) {
            int space = ((span - dotSize * count) + count) / (count + 1);
            width = dotSize + space + dotSize;
            pre  = (span - width) / 2;
            post = span - width - pre;
            g.fillOval(x + pre, fixedY, dotSize, dotSize);
            g.fillOval(x + pre + dotSize + space, fixedY, dotSize, dotSize);
            --half;
        }
        else {
            width = dotSize;
            pre  = (span - width) / 2;
            post = span - width - pre;
            g.fillOval(x + pre, fixedY, dotSize, dotSize);
        }
        if (half > 0) {
            drawDotsHorizontal(g, half, x, pre);
            drawDotsHorizontal(g, half, x + pre + width, post);
        }
    }

    /**
     * Vertical twin of drawDotsHorizontal, with each circle drawn at fixedX.
     */
    private static void drawDotsVertical(Graphics g, int count, int y, int span) {
        int half = count / 2;
        int width;
        int pre;
        int post;
        if (count == half + half) {
            int space = ((span - dotSize * count) + count) / (count + 1);
            width = dotSize + space + dotSize;
            pre  = (span - width) / 2;
            post = span - width - pre;
            g.fillOval(fixedX, y + pre, dotSize, dotSize);
            g.fillOval(fixedX, y + pre + dotSize + space, dotSize, dotSize);
            --half;
        }
        else {
            width = dotSize;
            pre  = (span - width) / 2;
            post = span - width - pre;
            g.fillOval(fixedX, y + pre, dotSize, dotSize);
        }
        if (half > 0) {
            drawDotsVertical(g, half, y, pre);
            drawDotsVertical(g, half, y + pre + width, post);
        }
    }

    public static void paintDotsHorizontal(Graphics g, int x, int y, int length, int size) {
        // Sizes up to 2 fall back to a capped bar line whose thickness, bar length and spacing all
        // equal size.
        if (size <= 2) {
            lineThickness = size;
            barWidth = size;
            barSpacing = size;
            drawCappedHorizontal(g, x, y, length);
        }
        else {
            dotSize = size;
            fixedY = y;
            // The gap between dots is at least half a dot. With size 6 and length 50: inner is 38,
            // the end dots sit at 0 and 44, count is 35/9 = 3, and the middle dots land at 11, 22
            // and 33.
            int minSpace = dotSize / 2;
            if (minSpace == 0) minSpace = 1;
            int inner = length - dotSize - dotSize;
            if (inner < minSpace) {
                // no room for two dots: draw a single centred one
                if (length >= dotSize) {
                    drawDotsHorizontal(g, 1, x, length);
                }
                return;
            }
            g.fillOval(x, y, dotSize, dotSize);
            g.fillOval(x + dotSize + inner, y, dotSize, dotSize);
            int count = (inner - minSpace) / (dotSize + minSpace);
            if (count > 0) {
                drawDotsHorizontal(g, count, x + dotSize, inner);
            }
        }
    }

    public static void paintDotsVertical(Graphics g, int x, int y, int length, int size) {
        // Vertical twin of paintDotsHorizontal, with the same fallback and spacing rules.
        if (size <= 2) {
            lineThickness = size;
            barWidth = size;
            barSpacing = size;
            drawCappedVertical(g, x, y, length);
        }
        else {
            dotSize = size;
            fixedX = x;
            int minSpace = dotSize / 2;
            if (minSpace == 0) minSpace = 1;
            int inner = length - dotSize - dotSize;
            if (inner < minSpace) {
                // no room for two dots: draw a single centred one
                if (length >= dotSize) {
                    drawDotsVertical(g, 1, y, length);
                }
                return;
            }
            g.fillOval(x, y, dotSize, dotSize);
            g.fillOval(x, y + dotSize + inner, dotSize, dotSize);
            int count = (inner - minSpace) / (dotSize + minSpace);
            if (count > 0) {
                drawDotsVertical(g, count, y + dotSize, inner);
            }
        }
    }

    /**
     * Walk up from 'node' to the first row whose item matches 'kind'.
     */
    public static RowNode findNodeOfKind(RowNode node, int kind)
    {
        // Kind 5 first checks the start node's getSubtypeId, then ancestors by type id only. An
        // ancestor of type 5 is skipped while the item below it has a non-empty GroupElement as
        // parent section. Returns null when no ancestor qualifies.
        if (kind == 5) {
            TemplateElement cur, start;
            start = node.getItem();
            if (start.getSubtypeId() == 5) {
                return node;
            }
            cur = start;
            while ((node = node.getParentRow()) != null) {
                TemplateElement its = node.getItem();
                if (its.getDepth() == 5) {
                    if (!(cur.getParentSection() instanceof GroupElement &&
                          ((GroupElement)cur.getParentSection()).hasValue())) {
                        return node;
                    }
                }
                cur = its;
            }
            return node;
        }

        // For any kind but 5, returns the first node, starting with the given node itself, whose
        // item has kind as its subtype id or depth. Returns null if the root is passed without a
        // match.
        do {
            TemplateElement item;
            int lev;
            // Passing a getSubtypeId 19 item while seeking 3 switches the search to 6 for the
            // ancestors above; that item itself is not matched.
            if ((lev = (item = node.getItem()).getSubtypeId()) == 19 && kind == 3) {
                kind = 6;
            }
            else if (lev == kind || item.getDepth() == kind) {
                break;
            }
        } while  ((node = node.getParentRow()) != null);
        return node;
    }

    public static RowNode findMatchingNode(RowNode node)
    {
        // The subtype id indexes typeLevels directly and must be within its bounds.
        return findNodeOfKind(node, ElementTypes.typeLevels[node.getItem().getSubtypeId()]);
    }

    public static void reportMessage(Component comp, String msg)
    {
        // Searches from comp itself up its parents. The first SettingsPanel or BaseDialog found
        // shows the message; if neither is found, the message is dropped.
        for (Component c = comp; c != null; c = c.getParent()) {
            if (c instanceof SettingsPanel) {
                ((SettingsPanel) c).showInfo(comp, msg);
                break;
            }
            if (c instanceof BaseDialog) {
                ((BaseDialog) c).reportMessage(comp, msg);
                break;
            }
        }
    }

    /**
     * Same parent search as reportMessage. Returns false when no SettingsPanel or BaseDialog
     * encloses comp.
     */
    public static boolean requestConfirmation(Component comp, String msg)
    {
        for (Component c = comp; c != null; c = c.getParent()) {
            if (c instanceof SettingsPanel) {
                return ((SettingsPanel) c).confirm(comp, msg);
            }
            else if (c instanceof BaseDialog) {
                return ((BaseDialog) c).confirmMessage(comp, msg);
            }
        }
        return false;
    }

    public static void reportError(Component comp, Throwable ex)
    {
        // Same parent search, for errors; nothing is shown when neither kind of container encloses
        // comp.
        for (Component c = comp; c != null; c = c.getParent()) {
            if (c instanceof SettingsPanel) {
                ((SettingsPanel) c).showError(comp, ex);
                break;
            }
            if (c instanceof BaseDialog) {
                ((BaseDialog) c).reportError(comp, ex);
                break;
            }
        }
    }

    public static void scrollRectToVisibleLater(JComponent comp, Rectangle rect)
    {
        // Posted with EventQueue.invokeLater, so the scroll runs on the event dispatch thread
        // after events already queued.
        EventQueue.invokeLater(new RectScroller(comp, rect));
    }

    public static void scrollRowToVisible(JTable table, int row)
    {
        // Uses the rectangle of column 0 with cell spacing included, and defers the scroll.
        Rectangle rect = table.getCellRect(row, 0, true);
        scrollRectToVisibleLater(table, rect);
    }

    public static void scrollPathToVisibleLater(JTree tree, TreePath path)
    {
        EventQueue.invokeLater(new TreePathScroller(tree, path));
    }

    public static void scrollIndexToVisibleLater(JList list, int index)
    {
        EventQueue.invokeLater(new IndexScroller(list, index));
    }

    public static void scrollSelectionToVisible(JList list)
    {
        int index;
        // Does nothing when the list has no selection, where getSelectedIndex returns -1.
        if ((index = list.getSelectedIndex()) >= 0) {
            scrollIndexToVisibleLater(list, index);
        }
    }

    public static void requestFocusLater(JComponent comp)
    {
        EventQueue.invokeLater(new FocusRequester(comp));
    }

    public static void expandAll(JTree tree, DefaultMutableTreeNode node) {
        // Only nodes with children are expanded, parent before children. Leaves need no expansion;
        // the path is built from the root through getPath.
        if (node.getChildCount() > 0) {
            TreePath path = new TreePath(node.getPath());
            tree.expandPath(path);
            for (Enumeration e = node.children(); e.hasMoreElements(); ) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
                expandAll(tree, n);
            }
        }
    }

    /**
     * In range use, start and end are the bounds compared by contains. The one-position
     * constructor makes an empty range at that position.
     */
    public Namespace start = null;
    public Namespace end   = null;

    public ComponentUtil() { }
    public ComponentUtil(Namespace pos) {
        start = pos;
        end   = pos;
    }
    public ComponentUtil(Namespace start, Namespace end) {
        this.start = start;
        this.end   = end;
    }

    public boolean contains(ComponentUtil range) {
        // Bounds are inclusive at both ends, so a range contains itself: offsets 10 to 20 contain
        // 10 to 20 and 12 to 15, but not 9 to 15.
        if (start.offset <= range.start.offset &&
            end.offset   >= range.end.offset) {
            return true;
        }
        return false;
    }
}
