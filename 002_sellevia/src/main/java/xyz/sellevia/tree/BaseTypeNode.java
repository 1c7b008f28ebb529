/*
 * Abstract Swing tree node shared by element-type nodes and attribute nodes, holding the owning
 * ElementTree as context and serving tooltips through ToolTipProvider. Subclasses give a kind
 * label, a test against an element and attribute pair, and the element they belong to.
 */
package xyz.sellevia.tree;

import javax.swing.tree.DefaultMutableTreeNode;

import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.renderer.ToolTipProvider;

/**
 *  Base class for type and attribute nodes.
 */
public abstract class BaseTypeNode extends DefaultMutableTreeNode implements ToolTipProvider
{
    //----------------------------------------------------------------------
    // >>>> Fields
    //----------------------------------------------------------------------
    protected ElementTree context = null;


    //----------------------------------------------------------------------
    // >>>> Constructors
    //----------------------------------------------------------------------

    /**
     *  A null context marks a stub node (tree expand handle).
     */
    BaseTypeNode(ElementTree context) {
        this.context = context;
    }


    //----------------------------------------------------------------------
    // >>>> Methods - Abstract
    //----------------------------------------------------------------------

    abstract String kindName(); 

    /**
     * TypeTreeNode answers this by identity: its own element together with a null attribute.
     */
    abstract boolean matches(Element2 ei, AttributeDef pi); 

    abstract Element2 getElement();
}
