/*
 * Paints each row of the selection tree, treating every value that is not a TypeInfoNode as an
 * AttributeNode. Icon, font and the marked state go to a shared StyledTreeCellRenderer, which
 * draws the icon and node text. When a type suffix is shown, that component is placed in this
 * panel next to a value label, and sometimes a detail label, and the panel is returned. The same
 * renderer and labels serve every row, so each call must reset icons, font and child components.
 */
package xyz.sellevia.tree2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;

import xyz.sellevia.api.dsm.SchemaTypes;
import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.ValueSpec;
import xyz.sellevia.renderer.CellRendererBase;
import xyz.sellevia.renderer.StyledTreeCellRenderer;

final
class NodeRenderer extends CellRendererBase {

    /**
     * The delegate draws icon and text; the two labels add the type suffix and the reference
     * detail to the right of it.
     */
    private StyledTreeCellRenderer  defaultRenderer;
    private JLabel                  valueLabel;
    private JLabel                  detailLabel;

    private Icon  elementIcon = null;
    private Icon  rootIcon    = null;
    private Icon  attrIcon    = null;

    private Color   labelColor = new Color(0x3333CC);

    private Font plainFont;
    private Font italicFont;


    NodeRenderer(SelectionTree tree) {

        setLayout(new BorderLayout());

        defaultRenderer = new StyledTreeCellRenderer();

        // icons

        xyz.sellevia.util.ResourceCache cfg = tree.getSettings();


        // Icons are fetched once from the tree's resource cache and reused for every row.
        elementIcon = cfg.getIcon("xyz/sellevia/icons/ETTree/et.gif");
        rootIcon    = cfg.getIcon("xyz/sellevia/icons/ETTree/et-root.gif");
        attrIcon    = cfg.getIcon("xyz/sellevia/icons/ETTree/attr.gif");


        // fonts
        plainFont  = new Font(tree.getFont().getAttributes());
        // The style bits are OR-ed, so a bold tree font gives bold italic and a plain one gives
        // italic.
        italicFont = plainFont.deriveFont(plainFont.getStyle() | Font.ITALIC);
        defaultRenderer.setFont(plainFont);


        valueLabel = new JLabel();
        valueLabel.setFont(plainFont);
        valueLabel.setForeground(labelColor);

        detailLabel = new JLabel();
        detailLabel.setFont(italicFont);
        detailLabel.setForeground(labelColor);
    }




    ///// TreeCellRenderer

    public final
    Component getTreeCellRendererComponent(JTree tree,
                                           Object value,
                                           boolean selected,
                                           boolean expanded,
                                           boolean leaf,
                                           int row,
                                           boolean hasFocus) {

        // the lead row is always painted as selected

        if (row == tree.getLeadSelectionRow()) {
            // Only the local parameter changes, so the delegate below receives true for the lead
            // row even when Swing did not select it.
            selected = true;
        }


        Component c;

        // Any value that is not a TypeInfoNode reaches the cast in the else branch, so it must be
        // an AttributeNode.
        if (value instanceof TypeInfoNode) {

            TypeInfoNode    n   = (TypeInfoNode) value;
            Element2        t   = n.getMember();


            // SET ICON

            Icon    icon = n.isRoot() ? rootIcon : elementIcon;

            // All three icons are set, so leaf, expanded and collapsed rows look the same.
            defaultRenderer.setLeafIcon(icon);
            defaultRenderer.setOpenIcon(icon);
            defaultRenderer.setClosedIcon(icon);


            // SET FONT

            defaultRenderer.setFont(
                n.inheritedMember != null ? italicFont : plainFont
            );


            // Passes the node's own marked flag, which is kept apart from Swing's selection, so
            // marked rows can be styled while unselected.
            defaultRenderer.setActive(n.isSelected());

            c = defaultRenderer.getTreeCellRendererComponent(
                tree, value, selected, expanded, leaf, row, hasFocus
            );



            // SET LABEL (value type 1 gets none)

            ValueSpec vs;

            // The code indexes SchemaTypes.TYPE_NAMES directly, so it must lie within that array.
            // When it equals 1, the delegate component is returned as is.
            int code = (vs = t.getVisibility()).getValueType();

            if (code != 1) {
                // A multi-valued spec gives text such as ": " + name + "[]".
                StringBuffer b = new StringBuffer(": ")
                                        .append(SchemaTypes.TYPE_NAMES[code]);
                if (vs.isMultiValued()) b.append("[]");

                valueLabel.setText(b.toString());

                // This panel is reused for every row, so its children must be removed before the
                // delegate and labels are added again.
                removeAll();
                add(c, BorderLayout.WEST);
                add(valueLabel, BorderLayout.CENTER);

                // value type 11 also shows its references
                if (code == 11) {
                    // The buffer is emptied and reused to collect the reference text.
                    b.setLength(0);
                    vs.appendReferences(b);
                    detailLabel.setText(b.toString());
                    add(detailLabel, BorderLayout.EAST);
                }
                // Resets the inherited validated flag now that the child components have changed.
                validated = false;

                // Returns the composite panel rather than the bare delegate component.
                c = this;
            }

        } else {

            // ATTRIBUTE


            AttributeNode n = (AttributeNode) value;

            AttributeDef a = n.getAttribute();

            // Attribute rows always use the attribute icon and the plain font, whatever their
            // inheritance.
            defaultRenderer.setLeafIcon(attrIcon);
            defaultRenderer.setOpenIcon(attrIcon);
            defaultRenderer.setClosedIcon(attrIcon);
            defaultRenderer.setFont(plainFont);
            defaultRenderer.setActive(n.isSelected());

            c = defaultRenderer.getTreeCellRendererComponent(
                        tree, value, selected, expanded, leaf, row, hasFocus);

            // As in the element branch, the code indexes TYPE_NAMES. Attribute rows always get the
            // type suffix, so this branch always returns the panel.
            int code = a.getValueType();

            StringBuffer b = new StringBuffer(": ").append(SchemaTypes.TYPE_NAMES[code]);
            if (a.isMultiValued()) b.append("[]");

            valueLabel.setText(b.toString());

            removeAll();
            add(c, BorderLayout.WEST);
            add(valueLabel, BorderLayout.CENTER);

            // Unlike element rows, an attribute row shows the detail label only when it also
            // reports references.
            if (code == 11 && a.hasReferences()) {
                b.setLength(0);
                a.appendReferences(b);
                detailLabel.setText(b.toString());
                add(detailLabel, BorderLayout.EAST);
            }
            validated = false;

            c = this;
        }

        return c;
    }
}
