/*
 * Paints ElementTree rows by dressing a shared DefaultTreeCellRenderer with per-node icon, font
 * and colour and, when extra text is needed, placing its component in this BorderLayout panel
 * beside labels. Element nodes take their icon from the root, match and duplicate flags set by
 * TypeTreeNode, plus a marker for recursive or complete elements and a type suffix. Attribute
 * nodes always get a type suffix and, when present, a list of references. All components are
 * fields reused for every row, so each call rebuilds the panel's contents.
 */
package xyz.sellevia.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import xyz.sellevia.api.dsm.SchemaTypes;
import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.renderer.CellRendererBase;
import xyz.sellevia.util.ResourceCache;

/**
 * Tree cell renderer for ElementTree.
 */
final class TypeTreeRenderer extends CellRendererBase
{
    //----------------------------------------------------------------------
    // >>>> Fields
    //----------------------------------------------------------------------

    private DefaultTreeCellRenderer treeRenderer = new DefaultTreeCellRenderer();
    /**
     * One set of labels serves every cell; each call strips and recomposes this panel.
     */
    private JLabel
        typeLabel = new JLabel(), 
        detailLabel = new JLabel(), 
        recursionLabel = new JLabel(); 

    private Icon elementIcon = null, 
        rootIcon = null, 
        selectedIcon = null, 
        selectedContainerIcon = null, 
        attributeIcon = null, 
        recursiveIcon = null, 
        recurrentIcon = null;

    private Color errorColor = new Color(220, 0, 0),
        rootColor = new Color(0, 0, 128), 
        textColor = new Color(0x3333CC); 

    private Font baseFont, boldFont, italicFont;
    

    //----------------------------------------------------------------------
    // >>>> Constructors
    //----------------------------------------------------------------------

    /**
     *  Create a TypeTreeRenderer for the specified ElementTree.
     */
    TypeTreeRenderer(ElementTree tree) 
    {
        setLayout(new BorderLayout());

        ResourceCache rc = tree.getOwnerEditor();

        elementIcon = rc.getIcon("xyz/sellevia/icons/ETTree/et.gif");
        rootIcon = rc.getIcon("xyz/sellevia/icons/ETTree/et-root.gif");
        selectedIcon = rc.getIcon("xyz/sellevia/icons/ETTree/et-sel.gif");
    // Without a flat root the matching-child icon falls back to the plain element icon.
    selectedContainerIcon = (tree.isFlatRoot() == true)
        ? rc.getIcon("xyz/sellevia/icons/ETTree/et-sel-container.gif")
        : elementIcon;
        attributeIcon = rc.getIcon("xyz/sellevia/icons/ETTree/attr.gif");
        recursiveIcon = rc.getIcon("xyz/sellevia/icons/ETTree/recursive.gif");
        recurrentIcon = rc.getIcon("xyz/sellevia/icons/ETTree/recurrent.gif");

        baseFont = new Font(tree.getFont().getAttributes());
        // Bold and italic are added to the tree font's own style rather than replacing it.
        boldFont = baseFont.deriveFont(baseFont.getStyle() | Font.BOLD);
        italicFont = baseFont.deriveFont(baseFont.getStyle() | Font.ITALIC);

        treeRenderer.setFont(baseFont);
        typeLabel.setFont(baseFont);
        typeLabel.setForeground(textColor);
        detailLabel.setFont(italicFont);
        detailLabel.setForeground(textColor);
    }


    //----------------------------------------------------------------------
    // >>>> Overridden Methods
    //----------------------------------------------------------------------

    @Override
    public final Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row, 
            boolean hasFocus) 
    {
        // The lead selection row is always painted as selected, whatever JTree passed in.
        if (row == tree.getLeadSelectionRow()) {
            selected = true;
        }

        Component cell ;

        // TypeTreeNode, else AttributeNode
        //
        if( value instanceof TypeTreeNode ) {
            // Element type node
            //
            TypeTreeNode nt = (TypeTreeNode) value; 
            Element2 et = nt.getElementInfo(); 
            int ev = et.getArity();

            // Icon precedence is root container, then own match, then matching descendant, then
            // plain; e.g. a root that also matches shows the root icon.
            Icon icon = (nt.isContainer() == true) ? rootIcon :
                        (nt.isMatch() == true) ? selectedIcon :
                        (nt.hasMatchingChild() == true) ? selectedContainerIcon :
                       elementIcon; 
        
            // All three icon slots get the same icon because one renderer serves every row.
            treeRenderer.setLeafIcon(icon); 
            treeRenderer.setOpenIcon(icon); 
            treeRenderer.setClosedIcon(icon); 

            // The root is bold in the root colour; other nodes are italic when flagged duplicate
            // and red when matched.
            if( nt.isRoot() ) {
                treeRenderer.setFont(boldFont);
                treeRenderer.setForeground(rootColor); 
            }
            else {
                treeRenderer.setFont((nt.isDuplicate() == true) ? italicFont : baseFont); 
                if (nt.isMatch())
                {
                    treeRenderer.setForeground( errorColor );
                }
            }

            cell = treeRenderer.getTreeCellRendererComponent(tree, value, selected,
                    expanded, leaf, row, hasFocus);

            // Recursive or complete element: show a marker icon
            //
            if ((nt.isRecursive() == true) || nt.isComplete())
            {
                // recurrentIcon marks a node whose element repeats on its path; recursiveIcon
                // marks a complete, sealed element.
                recursionLabel.setIcon( (nt.isRecursive()==true) ? recurrentIcon : recursiveIcon ); 

                removeAll();
                add( cell, BorderLayout.WEST ); 
                add( recursionLabel, BorderLayout.CENTER ); 

                // An arity other than 1 appends a type name from SchemaTypes, with [] for varargs.
                if (ev != 1)
                {
                    // Append data-type
                    StringBuffer label = new StringBuffer( ": " ).append( SchemaTypes.TYPE_NAMES[ev] ); 
                    if ((et.isVarargs() == true))
                    {
                        label.append( "[]" ); 
                    } // endif

                    typeLabel.setText( label.toString() ); 
                    add( typeLabel, BorderLayout.EAST ); 
                } // endif

                // Cleared whenever the panel is recomposed, just before it is returned as the
                // cell.
                validated = false;
                cell = this;
            } 
            else
            {
                // With neither marker nor type suffix, the plain renderer component is returned as
                // the cell.
                if(ev != 1) {
                    // Append data-type
                    StringBuffer label = new StringBuffer( ": " ).append( SchemaTypes.TYPE_NAMES[ev] ); 
                    if ((et.isVarargs() == true))
                    {
                        label.append( "[]" ); 
                    } // endif

                    typeLabel.setText( label.toString() ); 

                    removeAll();
                    add( cell, BorderLayout.WEST ); 
                    add( typeLabel, BorderLayout.CENTER ); 
                    validated = false;
                    cell = this;
                } // endif
            } // endif
        } // endif
        else {
            // Attribute node
            //
            AttributeNode an = (AttributeNode) value; 
            AttributeDef pi = an.getAttribute(); 
            int pv = pi.getValueType();

            // Attribute rows always use the composed panel with their type name, plus [] when
            // multi-valued.
            treeRenderer.setLeafIcon(attributeIcon); 
            treeRenderer.setOpenIcon(attributeIcon); 
            treeRenderer.setClosedIcon(attributeIcon); 

            treeRenderer.setFont(baseFont);
            cell = treeRenderer.getTreeCellRendererComponent(tree, value, selected,
                    expanded, leaf, row, hasFocus);

            // Append data-type
            StringBuffer label = new StringBuffer( ": " ).append( SchemaTypes.TYPE_NAMES[pv] ); 
            if ((pi.isMultiValued() == true))
            {
                label.append( "[]" ); 
            } // endif

            typeLabel.setText( label.toString() ); 

            removeAll();
            add( cell, BorderLayout.WEST ); 
            add( typeLabel, BorderLayout.CENTER ); 

            // For type code 11 with references, the buffer is reused to list them in the italic
            // detail label at the east.
            if( (pv == 11) && (pi.hasReferences() == true) ) {
                label.setLength( 0 ); 
                pi.appendReferences( label ); 

                detailLabel.setText( label.toString() ); 
                add( detailLabel, BorderLayout.EAST ); 
            } // endif

            validated = false;
            cell = this;

        } 

        return cell;
    }
}
