/*
 * Cell renderer for DocTree rows that reconfigures one shared panel on each call. It lays out a
 * text label, optional condition and break icon labels and up to three tag labels through
 * RowLayout, chooses colors from the node's ThemeStyle, and stores in fields what paint will need.
 * ForwardingContext rows are drawn as a strip without text that shows their owner's tags, while
 * all other rows show the node's text and icon. paint writes the icon label bounds back into the
 * node for DocTree.mouseMoved and then fills the background and border lines, shifted by the tree
 * indent. The preferred width is padded by half the int range, and DocTree removes that padding
 * again.
 */
package xyz.sellevia.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.SectionElement;
import xyz.sellevia.element.TemplateControlElement;
import xyz.sellevia.renderer.CellRendererBase;
import xyz.sellevia.util.RowLayout;

final class NodeRenderer extends CellRendererBase {

    private DocTree tree;
    private TemplateFrame model;
    private Theme styles;

    private RowLayout layout;

    /**
     * node and rowHeight describe the row configured last; paint and getPreferredSize use them, so
     * they hold only right after getTreeCellRendererComponent.
     */
    private ComponentNode node;
    private int rowHeight;

    /**
     * Horizontal shift of the painted background: 0 for the forwarding strip and the tree indent
     * otherwise, plus 1 for PropertiesMenu rows.
     */
    private int treeIndent;

    private Color backgroundColor, topBorderColor, leftBorderColor, bottomBorderColor;
    private boolean showTopLine, showBottomLine;

    private JLabel textLabel, 
                   conditionIconLabel, breakIconLabel;

    /**
     * special marks a ForwardingContext row, which paint draws one pixel higher and one pixel
     * taller.
     */
    private boolean hasConditionIcon, hasBreakIcon, special;

    // labels showing the kind of output produced by the node:
    private JLabel[] tagLabels = null;
    /**
     * Number of tag labels filled for the current row; addTag uses it as the next index, so a row
     * can hold at most three tags.
     */
    private int tagCount;

    private static final Color MUTED_COLOR = new Color(0x999999),
                               PARS_COLOR  = new Color(0x9999CC),
                               TEXT_COLOR  = new Color(0x80B080),
                               TABLE_COLOR = new Color(0xCC9999),
                               LIST_COLOR  = new Color(0xCC9966);

    private static final int[] ICON_CONSTRAINTS = new int[] {0, 1},
                                TEXT_CONSTRAINTS = new int[] {0, 3},
                                TAG_CONSTRAINTS  = new int[] {2, 0};

    NodeRenderer(DocTree tree) {
        super();
        layout = new RowLayout();
        setLayout(layout);

        this.tree = tree;
        model = tree.getDocument();
        styles = model.config;

        textLabel = new JLabel();
        textLabel.setIconTextGap(8);
        textLabel.setFont(styles.boldFont);
        conditionIconLabel = new JLabel();
        breakIconLabel = new JLabel();

        // These three labels are reused on every call; addTags fills them again from index 0 for
        // each row.
        tagLabels = new JLabel[3];
        for (int i = 0; i < tagLabels.length; i++) {
            JLabel label = new JLabel();
            label.setFont(styles.plainFont);
            tagLabels[i] = label;
        }
    }

    @Override
    public final Component getTreeCellRendererComponent(JTree tree, Object object, 
                                                        boolean selected, boolean expanded, 
                                                        boolean leaf , int row, 
                                                        boolean focus) 
    {
        this.node = (ComponentNode)object;
        // The row height comes from the node, not from the labels, and getPreferredSize returns it
        // unchanged.
        this.rowHeight = node.getPreferredHeight();

        ThemeStyle style = node.getStyle();
        // Each call starts from an empty panel because the same component renders every row;
        // otherwise the previous row's labels would remain.
        removeAll();

        add(textLabel, TEXT_CONSTRAINTS);
        // The forwarding strip has no text, no icon and no icon labels, and it uses alignment 0,
        // no indent, no top line and always a bottom line.
        if (node instanceof ForwardingContext) {
            textLabel.setText(null);
            textLabel.setIcon(null);
            hasConditionIcon = false;
            hasBreakIcon = false;
            special = true;
            layout.setAlignment(0);
            addTags(node);

            treeIndent = 0;
            if (node.isSelected()) {
                backgroundColor = style.subtitleColor;
                leftBorderColor = style.selectedTextColor;
                bottomBorderColor = style.selectedBackColor;
            } else {
                backgroundColor = style.titleColor;
                leftBorderColor = style.backColor;
                bottomBorderColor = style.borderColor;
            }
            showTopLine = false;
            showBottomLine = true;

        } else {
            textLabel.setText(node.toString());
            textLabel.setIcon(style.getIcon(node.isDisabled()));
            SectionElement item = node.getElement();

            hasConditionIcon = (item).hasEnablingCondition();
            // Break icons apply only to stock sections that report hasBreak.
            hasBreakIcon = (item instanceof AbstractStockSection 
                           && ((AbstractStockSection)item).hasBreak());

            // The condition icon uses ICON_CONSTRAINTS when a break icon will also be added and
            // TEXT_CONSTRAINTS otherwise; the break icon always uses TEXT_CONSTRAINTS.
            if (hasConditionIcon) {
                conditionIconLabel.setIcon(node.isDisabled() ? styles.condDisabledIcon : styles.condIcon);
                add(conditionIconLabel, hasBreakIcon ? ICON_CONSTRAINTS : TEXT_CONSTRAINTS);
            }
            if (hasBreakIcon) {
                breakIconLabel.setIcon(node.isDisabled() ? styles.breakDisabledIcon : styles.breakIcon);
                add(breakIconLabel, TEXT_CONSTRAINTS);
            }
            special = false;
            layout.setAlignment(1);
            addTags(node);

            // PropertiesMenu rows are shifted one pixel further than the other rows.
            if (object instanceof PropertiesMenu) {
                treeIndent = this.tree.indent + 1;
            } else {
                treeIndent = this.tree.indent;
            }
            if (node.isSelected()) {
                textLabel.setForeground(styles.highlightColor);
                backgroundColor = style.subtitleColor;
                leftBorderColor = style.selectedTextColor;
                topBorderColor = style.selectedTextColor;
                bottomBorderColor = style.selectedBackColor;
            } else {
                textLabel.setForeground(node.isDisabled() ? styles.selectionColor : styles.textColor);
                backgroundColor = style.titleColor;
                leftBorderColor = style.backColor;
                topBorderColor = style.backColor;
                bottomBorderColor = style.borderColor;
            }
            showTopLine = true;
            // An expanded ContentHost header leaves out its bottom line, so it joins the
            // forwarding strip below it, which has no top line.
            showBottomLine = (!expanded || !(node instanceof ContentHost));
        }
        // Hover flags for an icon this row does not have are cleared here, so no stale flag is
        // left on the node.
        if (!hasConditionIcon) {
            node.overConditionIcon = false;
        }
        if (!hasBreakIcon) {
            node.overBreakIcon = false;
        }
        this.validated = false;
        return this;
    }

    @Override
    public final Dimension getPreferredSize() {
        Dimension prefSize;
        // For example, a content width of 120 becomes 120 + 1073741823 + 3 = 1073741946, and the
        // height is replaced by rowHeight.
        if ((prefSize = super.getPreferredSize()) != null) {
            // oversized width; DocTree.getPreferredSize() subtracts it again
            prefSize = new Dimension(prefSize.width + Integer.MAX_VALUE / 2 + 3,
                                     rowHeight);
        }
        return prefSize;
    }

    @Override
    public final void paint(Graphics g) {
        if (hasConditionIcon) {
            // The icon label bounds are converted into this panel's coordinates, which match the
            // row-relative point DocTree.mouseMoved tests; a row without the icon stores null.
            node.conditionIconBounds = SwingUtilities.convertRectangle(conditionIconLabel, 
                                                          new Rectangle(conditionIconLabel.getPreferredSize()), 
                                                          this);
        } else {
            node.conditionIconBounds = null;
        }
        if (hasBreakIcon) {
            node.breakIconBounds = SwingUtilities.convertRectangle(breakIconLabel, 
                                                                 new Rectangle(breakIconLabel.getPreferredSize()), 
                                                                 this);
        } else {
            node.breakIconBounds = null;
        }

        int width  = getWidth(),
            height = getHeight();
        // The forwarding strip is shifted up one pixel and made one pixel taller, so its fill and
        // bottom line still end at the row's last pixel.
        if (special) {
            g.translate(treeIndent, -1);
            height++;
        } else {
            g.translate(treeIndent, 0);
        }
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        g.setColor(leftBorderColor);
        g.drawLine(0, 0, 0, height - 1);
        if (showTopLine) {
            g.setColor(topBorderColor);
            g.drawLine(1, 0, width - 1, 0);
        }
        if (showBottomLine) {
            g.setColor(bottomBorderColor);
            g.drawLine(0, height - 1, width - 1, height - 1);
        }
        // Only the horizontal shift is undone before the child labels are painted.
        g.translate(-treeIndent, 0);

        super.paint(g);
    }

    private void addTags(ComponentNode node) {
        if (tagLabels == null)
            return;
        tagCount = 0;
        // A ContentHost row shows no tags unless collapsed.
        if (node instanceof ContentHost && !node.isCollapsed()) {
            return;
        }
        // A forwarding strip shows its owner's tags, so the element, selection and disabled checks
        // below all read the owner.
        if (special) {
            node = ((ForwardingContext)node).getOwner();
        }
        SectionElement item;
        if ((item = node.getElement()) instanceof AbstractStockSection) {
            AbstractStockSection sx = (AbstractStockSection)item;
            int mode;
            // Stock sections are tagged by getSubtypeId and other elements by getDepth. Elements of
            // kind 0 get no tags.
            switch (mode = sx.getSubtypeId()) {
                case 0: {
                    addTag("[no output]", MUTED_COLOR);
                    break;
                }
                // Subtypes 2 and 3 get no tags when the element is a TemplateControlElement whose
                // control has output type 0. Otherwise category 9 or 10 adds a header or footer
                // tag, subtype 2 then adds [pars], and subtype 3 adds [par] and [text]. A
                // category-9 element of subtype 3 therefore gets three tags, the most any case
                // adds.
                case 2:
                case 3: {
                    if (sx instanceof TemplateControlElement 
                        && ((TemplateControlElement)sx).getControl().getOutputType() == 0) 
                    {
                        break;
                    }
                    switch (sx.getCategory()) {
                        case 9:
                            addTag("[table header]", TABLE_COLOR);
                            break;
                        case 10:
                            addTag("[table footer]", TABLE_COLOR);
                            break;
                        default:
                            break;
                    }
                    if (mode == 2) {
                        addTag("[pars]", PARS_COLOR);
                        break;
                    }
                    addTag("[par]", PARS_COLOR);
                    addTag("[text]", TEXT_COLOR);
                    break;
                }
                case 4: {
                    addTag("[TABLE]", TABLE_COLOR);
                    break;
                }
                case 5:
                case 6: {
                    addTag("[LIST]", LIST_COLOR);
                    break;
                }
                case 8: {
                    addTag("[text]", TEXT_COLOR);
                    break;
                }
                case 12: {
                    switch (sx.getCategory()) {
                        case 9:
                            addTag("[header rows]", TABLE_COLOR);
                            break;
                        case 10:
                            addTag("[footer rows]", TABLE_COLOR);
                            break;
                        case 11:
                        case 12:
                            addTag("[body rows]", TABLE_COLOR);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 16:
                case 18: {
                    addTag("[list items]", LIST_COLOR);
                    break;
                }
                case 17: {
                    addTag("[list item]", LIST_COLOR);
                    // A list item's second tag comes from its depth: 2 adds [pars], and 5 or 6
                    // adds [LIST].
                    switch (sx.getDepth()) {
                        case 2:
                            addTag("[pars]", PARS_COLOR);
                            break;
                        case 5:
                        case 6:
                            addTag("[LIST]", LIST_COLOR);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 19: {
                    addTag("[list item]", LIST_COLOR);
                    addTag("[text]", TEXT_COLOR);
                    break;
                }
                default:
                    break;
            }
        } else if (item.getKind() != 0) {
            switch (item.getDepth()) {
                case 0:
                    addTag("[no output]", MUTED_COLOR);
                    break;
                case 2:
                    addTag("[pars]", PARS_COLOR);
                    break;
                case 8:
                    addTag("[text]", TEXT_COLOR);
                    break;
                case 9:
                    addTag("[table header]", TABLE_COLOR);
                    break;
                case 10:
                    addTag("[table footer]", TABLE_COLOR);
                    break;
                case 12:
                    addTag("[body rows]", TABLE_COLOR);
                    break;
                case 16:
                case 18:
                    addTag("[list items]", LIST_COLOR);
                    break;
                default:
                    break;
            }
        }
        // Selected and disabled nodes override the per-tag colors with a single color.
        if (node.isSelected()) {
            for (JLabel label : tagLabels) {
                label.setForeground(styles.highlightColor);
            }
        } else if (node.isDisabled()) {
            for (JLabel label : tagLabels) {
                label.setForeground(styles.selectionColor);
            }
        }
    }

    private void addTag(String name, Color color) {
        // Takes the next free label of the three; a fourth tag on one row would throw
        // ArrayIndexOutOfBoundsException.
        JLabel tag = tagLabels[tagCount++];
        tag.setText(name);
        tag.setForeground(color);
        add(tag, TAG_CONSTRAINTS);
    }
}
