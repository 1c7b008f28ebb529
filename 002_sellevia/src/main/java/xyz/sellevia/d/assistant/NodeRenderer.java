/*
 * Draws each reference tree node by switching on the node's kind code. Each case sets the icons of
 * a shared StyledTreeCellRenderer, lets it build the label, then adjusts font and color. Some
 * kinds need a type or signature shown beside the name: properties, typed template parameters,
 * element types whose arity is not 1, attributes, and methods under a group. For these, the
 * delegate's component is placed in this panel with a label to its right, and the panel itself is
 * returned. The delegate, the labels and the panel contents are reused for every cell, so each
 * case must set what it relies on.
 */
package xyz.sellevia.d.assistant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.plaf.metal.MetalLookAndFeel;

import xyz.sellevia.api.dsm.SchemaTypes;
import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.ui.IconPaths;
import xyz.sellevia.renderer.CellRendererBase;
import xyz.sellevia.renderer.StyledTreeCellRenderer;
import xyz.sellevia.util.ResourceCache;

//===========================================================================
/**
 * Cell renderer for the reference tree nodes.
 */
final class NodeRenderer extends CellRendererBase
{
    /**
     * One delegate is shared by all cells. Any icon or flag that a case does not set carries over
     * from the previous cell drawn.
     */
    private StyledTreeCellRenderer
        treeRenderer;
    /**
     * nameLabel holds the ": Type" or signature text placed to the right of the delegate
     * component. typeLabel holds an attribute's link targets and is placed at the east edge.
     */
    private JLabel
        nameLabel,
        typeLabel;

    private Icon
        defaultIcon = null,
        functionIcon = null,
        propertyIcon = null,
        typeIcon = null,
        paramIcon = null,
        elementIcon = null,
        attributeIcon = null,
        leafIcon = null;
    /**
     * Indexed by section type id rather than by position. With 19 slots, every id read below and
     * every section type rendered must be under 19. A type with no loaded icon gets a null leaf
     * icon.
     */
    private Icon[]
        typeIcons;

    private Font
        plainFont,
        italicFont,
        boldFont;
        
    private Color
        disabledColor,
        labelColor = new Color (0x333399),
        paramColor = new Color (0xaa1f1f),
        attributeColor = new Color (0xaa00aa),
        dimColor = new Color (0x339999);


    //-----------------------------------------------------------------------
    NodeRenderer (ReferenceTreePanel assistant)
    {
        super ();

        //
        // Expects two labels to print a mixed view:
        //  [Icon] Text
        //  [Icon] Text :  Type
        //
        setLayout (new BorderLayout ());

        treeRenderer = new StyledTreeCellRenderer ();
        
        nameLabel = new JLabel ();
        typeLabel = new JLabel ();

        // Load cell icons we have
        ResourceCache resources = assistant.resources;

        // The delegate's closed-folder icon. It is used for parameters, untyped template
        // parameters and nodes without a source panel.
        defaultIcon = treeRenderer.getDefaultClosedIcon ();

        functionIcon = resources.getIcon ("xyz/sellevia/icons/ExprAssistant/function-node.gif");
        propertyIcon = resources.getIcon ("xyz/sellevia/icons/ExprAssistant/property-node.gif");
        typeIcon = resources.getIcon ("xyz/sellevia/icons/ExprAssistant/type-node.gif");
        paramIcon = resources.getIcon ("xyz/sellevia/icons/ExprAssistant/param-node.gif");
        elementIcon = resources.getIcon ("xyz/sellevia/icons/ETTree/et.gif");
        attributeIcon = resources.getIcon ("xyz/sellevia/icons/ETTree/attr.gif");
        leafIcon = treeRenderer.getLeafIcon ();
        
        // Stock-section icons, indexed by section type
        typeIcons = new Icon [19];
        
        // Positions 1 to 6 of the two parallel tables are used, and position 0 is skipped. Each
        // ITEM_TYPE_IDS entry gives the slot, and the TYPE_ICON_PATHS entry at the same position
        // gives the icon.
        for (int i = 1; i < 7; i++) {
            int typeId = TemplateElement.ITEM_TYPE_IDS [i];
            typeIcons [typeId] = resources.getIcon (IconPaths.TYPE_ICON_PATHS [i]);
        }

        // Font to use with all nodes
        plainFont = new Font (assistant.tree.getFont ().getAttributes ());
        // The italic and bold variants keep any style the tree font already has, because the new
        // style is OR-ed in.
        italicFont = plainFont.deriveFont (plainFont.getStyle () | Font.ITALIC);
        boldFont = plainFont.deriveFont (plainFont.getStyle () | Font.BOLD);

        // Other colors
        disabledColor = MetalLookAndFeel.getInactiveControlTextColor ();
        
        // Common properties
        treeRenderer.setFont (plainFont);

        nameLabel.setFont (plainFont);
        nameLabel.setForeground (labelColor);

        typeLabel.setFont (italicFont);
        typeLabel.setForeground (labelColor);

    } // Constructor


    //-----------------------------------------------------------------------
    // Shows the given component with the name label on its right
    //-----------------------------------------------------------------------
    private final void showDetail (Component c)
    {
        // removeAll comes first because the panel is reused. An earlier attribute cell may have
        // left typeLabel at the east edge, and without clearing it would appear on other rows.
        removeAll ();
        add (c, BorderLayout.WEST);
        add (nameLabel, BorderLayout.CENTER);
    }

    //-----------------------------------------------------------------------
    @Override
    public final Component getTreeCellRendererComponent (JTree tree, Object value, boolean selected, 
        boolean expanded, boolean leaf, int row, boolean focus)
    {
        AssistantNode
            node;
        Component
            c;

        // The lead selection row is drawn as selected even when it is not part of the selection.
        if (row == tree.getLeadSelectionRow ()) {
            selected = true;
        }

        // Delegate rendering Component creation now, then modify it.
        treeRenderer.setActive (false); // Default

        // value must be an AssistantNode. Each case then casts it to the node class whose kind
        // code it handles.
        switch ((node = (AssistantNode) value).getKind ()) {
        case 1: // method
            {
                treeRenderer.setClosedIcon (functionIcon);
                treeRenderer.setOpenIcon (functionIcon);
                treeRenderer.setLeafIcon (functionIcon);

                // Create a Component but modify its Icon and Text
                // and Text color, font and the likes, then render explicitly.
                c = treeRenderer.getTreeCellRendererComponent (tree, value, selected, 
                    expanded, leaf, row, focus);

                // Common
                c.setFont (plainFont);

                // Specific -- disabled nodes are grayed
                if (((MethodNode) node).isDisabled ()) {
                    c.setForeground (disabledColor);
                }

                // Only methods under a GroupNode get the composite view with their full signature.
                // Elsewhere the delegate's component is returned alone.
                if (node.getParent () instanceof GroupNode) {
                    nameLabel.setText (((MethodNode) value).getSignatureText ());
                    nameLabel.setFont (plainFont);

                    showDetail (c);

                    // Whenever this panel is returned, validated is cleared because the panel's
                    // children have just been replaced; every composite case below does the same.
                    c = this;
                    validated = false;
                }
                break;
            }
        case 2: // method group
            {
                treeRenderer.setClosedIcon (functionIcon);
                treeRenderer.setOpenIcon (functionIcon);
                treeRenderer.setLeafIcon (functionIcon);

                c = treeRenderer.getTreeCellRendererComponent (tree, value, selected, 
                    expanded, leaf, row, focus);

                // Common
                c.setFont (plainFont);

                // Specific -- disabled nodes are grayed
                if (((GroupNode) node).isDisabled ()) {
                    c.setForeground (disabledColor);
                }
                break;
            }
        case 3: // parameter
            {
                treeRenderer.setClosedIcon (defaultIcon);
                treeRenderer.setOpenIcon (defaultIcon);
                treeRenderer.setLeafIcon (defaultIcon);

                c = treeRenderer.getTreeCellRendererComponent (tree, value, selected, 
                    expanded, leaf, row, focus);

                // Common
                c.setFont (plainFont);

                // Specific
                c.setForeground (paramColor);
                break;
            }
        case 4: // property
            {
                ObjectModelNode
                    objectNode;

                treeRenderer.setClosedIcon (propertyIcon);
                treeRenderer.setOpenIcon (propertyIcon);
                treeRenderer.setLeafIcon (propertyIcon);

                c = treeRenderer.getTreeCellRendererComponent (tree, value, selected, 
                    expanded, leaf, row, focus);

                // Common
                c.setFont (plainFont);

                // Specific
                objectNode = (ObjectModelNode) value;

                if (objectNode.isDisabled ()) {
                    c.setForeground (disabledColor);
                }

                // Property name and type
                StringBuffer text = new StringBuffer (": ");
                // For example, a property whose type name is Number is shown as its name followed
                // by ": Number", which is held in nameLabel.
                text.append (objectNode.getTypeName ());

                nameLabel.setText (text.toString ());
                nameLabel.setFont (plainFont);

                showDetail (c);

                c = this;
                validated = false;
                break;
            }
        case 5: // class
            {
                treeRenderer.setClosedIcon (typeIcon);
                treeRenderer.setOpenIcon (typeIcon);
                treeRenderer.setLeafIcon (typeIcon);

                c = treeRenderer.getTreeCellRendererComponent (tree, value, selected, 
                    expanded, leaf, row, focus);

                // Specific
                c.setFont (plainFont);
                // Setting the foreground after the delegate has built the label overrides the
                // color the delegate chose.
                c.setForeground (labelColor);
                break;
            }
        case 6: // template parameter
            {
                TemplateParam
                    param;
                int
                    paramType;

                param = ((TemplateParamNode) value).getParam ();

                // Type index 0 is treated as untyped: the default icon and no type text. Any other
                // index gets the parameter icon and a ": TypeName" label beside the name.
                if ((paramType = param.getTypeIndex ()) == 0) {
                    treeRenderer.setClosedIcon (defaultIcon);
                    treeRenderer.setOpenIcon (defaultIcon);
                    treeRenderer.setLeafIcon (defaultIcon);
                }
                else {
                    treeRenderer.setClosedIcon (paramIcon);
                    treeRenderer.setOpenIcon (paramIcon);
                    treeRenderer.setLeafIcon (paramIcon);
                }

                c = treeRenderer.getTreeCellRendererComponent (tree, value, selected, 
                    expanded, leaf, row, focus);

                // Non-leaf parameters are emphasised in bold with the attribute color.
                if (leaf) {
                    c.setFont (plainFont);
                }
                else {
                    c.setFont (boldFont);
                    c.setForeground (attributeColor);
                }

                if (paramType != 0) {
                    StringBuffer text = new StringBuffer (": ");
                    text.append (param.getTypeName ());

                    nameLabel.setText (text.toString ());
                    nameLabel.setFont (plainFont);

                    showDetail (c);

                    c = this;
                    validated = false;
                }
                break;
            }
        case 7: // stock-section
            {
                StockSectionNode sectNode = (StockSectionNode) value;

                // Only the leaf icon is set. The closed and open icons stay as the previous cell
                // left them.
                treeRenderer.setLeafIcon (typeIcons [sectNode.getSectionType ()]);

                c = treeRenderer.getTreeCellRendererComponent (tree, value, selected, 
                    expanded, leaf, row, focus);

                // Specific
                c.setFont (plainFont);
                break;
            }
        case 8: // element type
            {
                ElementNode etNode = (ElementNode) value;

                Element2 et = etNode.getElement ();

                treeRenderer.setClosedIcon (elementIcon);
                treeRenderer.setOpenIcon (elementIcon);
                treeRenderer.setLeafIcon (elementIcon);

                // Expanded element-type nodes are drawn in the delegate's active state. Every
                // other kind resets it to false before the switch.
                treeRenderer.setActive (etNode.isExpanded ());

                c = treeRenderer.getTreeCellRendererComponent (tree, value, selected, 
                    expanded, leaf, row, focus);

                // Specific
                c.setFont (etNode.isConstrained () ? italicFont : plainFont);

                // The node is dimmed only when the panel-wide highlight flag is on and the node
                // reports isRequired.
                if (ReferenceTreePanel.highlightInherited && etNode.isRequired ()) {
                    c.setForeground (dimColor);
                }

                int arity = et.getArity ();

                // Arity 1 shows just the name. Any other arity is shown as ": TypeName", using the
                // arity as an index into TYPE_NAMES, with [] added for varargs.
                if (arity != 1) {
                    StringBuffer text = new StringBuffer (": ");
                    text.append (SchemaTypes.TYPE_NAMES [arity]);
                    if (et.isVarargs ()) {
                        text.append ("[]");
                    }
                    nameLabel.setText (text.toString ());
                    nameLabel.setFont (plainFont);

                    showDetail (c);

                    c = this;
                    validated = false;
                }
                break;
            }
        case 9: // attribute
            {
                AttributeNode attrNode = (AttributeNode) value;
                AttributeDef attribute = attrNode.getAttribute ();

                treeRenderer.setClosedIcon (attributeIcon);
                treeRenderer.setOpenIcon (attributeIcon);
                treeRenderer.setLeafIcon (attributeIcon);

                c = treeRenderer.getTreeCellRendererComponent (tree, value, selected, 
                    expanded, leaf, row, focus);
                // Specific
                if (ReferenceTreePanel.highlightInherited && attrNode.isInherited ()) {
                    c.setForeground (dimColor);
                }

                // Built the same way as the attribute tooltip: the TYPE_NAMES entry for the value
                // type, plus [] for multi-valued attributes.
                int typeCode = attribute.getValueType ();

                StringBuffer text = new StringBuffer (": ");
                text.append (SchemaTypes.TYPE_NAMES [typeCode]);
                if (attribute.isMultiValued ()) {
                    text.append ("[]");
                }
                nameLabel.setText (text.toString ());

                // Calculated attributes are shown in italic
                if (attribute.hasFormula ()) {
                    c.setFont (italicFont);
                    nameLabel.setFont (italicFont);
                }
                else {
                    c.setFont (plainFont);
                    nameLabel.setFont (plainFont);
                }
                // showDetail has to run before typeLabel is added, because it clears the panel.
                showDetail (c);

                // The east label is added only for link-type attributes that have targets, and the
                // text buffer is reused for it.
                if (typeCode == 11 && attribute.hasReferences ()) {
                    // Linked element types shown on the right
                    text.setLength (0);

                    attribute.appendReferences (text);

                    typeLabel.setText (text.toString ());

                    add (typeLabel, BorderLayout.EAST);
                }
                c = this;
                validated = false;
                break;
            }
        default:
            {
                Icon
                    ico;
                AssistantPanel
                    source;

                // Default rendering
                AssistantNode ambigousNode = (AssistantNode) value;

                // A node with a source panel uses that panel's icon, falling back to the leaf icon
                // when the panel has none. A node without a source gets the default icon.
                if ((source = ambigousNode.getSource ()) != null) {
                    if ((ico = source.getIcon ()) == null) {
                        ico = leafIcon;
                    }
                }
                else {
                    ico = defaultIcon;
                }

                treeRenderer.setClosedIcon (ico);
                treeRenderer.setOpenIcon (ico);
                treeRenderer.setLeafIcon (ico);

                c = treeRenderer.getTreeCellRendererComponent (tree, value, selected, 
                    expanded, leaf, row, focus);

                // Specific
                c.setFont (boldFont);
                break;
            }
        }
        return (c);
    }

} // End of class
