/*
 * Builds the lazily loaded node tree of an ElementTree, one node per schema element plus attribute
 * nodes. The public constructor makes the root and fills its first level according to the tree's
 * mode; every other node comes from the private constructor with its ancestor array, which decides
 * the duplicate and recursive flags. Nodes that can hold more get one stub child with a null
 * context, which expand() later replaces through addChildren or addAttributeNodes. updateMatch
 * walks the tree to set match flags for the renderer, and findNode expands nodes while it searches
 * for an element or attribute.
 */
package xyz.sellevia.tree;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import xyz.sellevia.api.dsm.SchemaTypes;
import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.DsmTypeElement;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.SchemaElementType;
import xyz.sellevia.dsm.ValueSpec;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.IntHashMap;

/**
 * Tree node for one Element2. Children load lazily: a stub child provides the expand handle
 * until expand() replaces it.
 */
public final class TypeTreeNode extends BaseTypeNode
{
    //----------------------------------------------------------------------
    // >>>> Fields
    //----------------------------------------------------------------------

    // Element node data
    //
    private Element2 element = null; 
    /**
     * childrenLoaded stops expand() from loading twice; container is set only by the public
     * constructor, marking the root, which updateMatch never counts as a match itself; recursive
     * and duplicate are fixed at construction, while matched and descendantMatch are refreshed by
     * updateMatch.
     */
    private boolean 
        childrenLoaded = false, 
        container = false, 
        recursive = false, 
        matched = false, 
        descendantMatch = false, 
        duplicate = false; 


    //----------------------------------------------------------------------
    // >>>> Constructors
    //----------------------------------------------------------------------

    TypeTreeNode( ElementTree tree, Element2 element, SchemaElementType[] deps, boolean recursive ) 
    {
        // Delegating first sets context and element; the node is then flagged as the root
        // container.
        this( tree, element, MathUtil.EMPTY );
        this.container = true; 

        // Direct children see only this root as ancestor, so their duplicate flag comes from this
        // element's canInline and their recursion test is identity with this element.
        Object[] ancestors = new Object[] { this };
        List children; 

    // The mode picks the first level: modes 0, 2 and 4 list filtered members, 1 the scope's types,
    // 3 sub-elements, 5 nested elements, 6 dependencies; any other mode leaves the root empty.
    switch( tree.getMode() ) {
        case 0:
        case 2:
            children = element.getMembersFiltered(tree.isShowingDerivedChildren(), recursive);
            addChildren( children, ancestors );
            return;

        case 1:
        {
            Element2 container = null; 
            // A scope with a default root gets just that one child; otherwise the scope's types
            // are listed one by one.
            if( (container = element.getScope().getDefaultRoot()) != null ) 
            {
                TypeTreeNode tn = new TypeTreeNode(this.context, container, ancestors);
                this.add( tn ); 
            	// A child gets a stub expand handle when the tree is flat-rooted and the child is
            	// a container, or when attributes are shown and the child is static.
            	if ((tree.isFlatRoot() == true && container.isContainer()) 
            	||  (tree.isShowingAttributes() && container.isStatic()))
                {
                    tn.add(new TypeTreeNode());
                }
            }
            else 
            {
            	TypeTreeNode tn;
                for (Element2 ie : (List<Element2>)element.getScope().getAllTypes(false)) 
                {
            		// Interfaces, enums, abstract and expandable types are left out of this list.
            		if (ie.isInterface() || ie.isEnum() || ie.isAbstract() || ie.isExpandable())
            			continue;
                	tn = new TypeTreeNode(this.context, ie, ancestors);
                	this.add( tn ); 
                	if ((tree.isFlatRoot() == true && ie.isContainer()) 
                	||  (tree.isShowingAttributes() && ie.isStatic()))
                    {
                        tn.add(new TypeTreeNode());
                    }
            	}
            }

            // Set here because this branch adds its children directly instead of through
            // addChildren.
            childrenLoaded = true;
            return;
        }

        case 3:
        {
        	if (tree.isShowingDerivedChildren())
        	{
        		children = element.getSubElements(true, recursive);
            	this.addChildren(children, ancestors);
                // TEST for duplicate subtypes
                final IntHashMap reachable = new IntHashMap(); 
                // writeBody is given the empty map; afterwards a non-primary sub-element whose
                // index is not a key in it is flagged duplicate, overriding the canInline result
                // from the child constructor, e.g. a non-primary child with index 7 and no key 7
                // is shown in italics.
                element.writeBody(reachable, false);
                Element2 subtype; 
                TypeTreeNode stn; 
                for (Enumeration en = this.children(); en.hasMoreElements(); ) {
                    Object child = en.nextElement(); 
                    if (child instanceof TypeTreeNode) {
                        stn = (TypeTreeNode)child;
                        subtype = stn.element; 
                        element.hasChildType(subtype);
                        stn.duplicate = !subtype.isPrimary() && !reachable.containsKey(subtype.getIndex());
                    } // endif
                } // endfor                
        	}
        	else
        	{
        		children = element.getSubElements(false, recursive);
            	this.addChildren(children, ancestors);
                for (Enumeration en = this.children(); en.hasMoreElements(); ) {
                    Object child = en.nextElement(); 
                    if (child instanceof TypeTreeNode) {
                    	element.hasChildType(((TypeTreeNode)child).element);
                    } // endif
                } // end for
        	} // endif
            return;
        }

        case 4:
            children = element.getMembersFiltered(tree.isShowingDerivedChildren(), recursive);
            addChildren( children, ancestors );
            return;

        case 5:
    	// Passes MathUtil.EMPTY instead of the root as ancestors, so the root takes no part in the
    	// duplicate and recursion checks of nested elements.
    	this.addChildren(element.getNestedElements(recursive),
    			MathUtil.EMPTY);
        return;

        case 6:
        {
        	List scopes;
        	// With explicit deps, each one is added together with whatever its mapList adds, then
        	// entries are deduplicated by key and sorted by DISPLAY_ORDER, so an entry reached
        	// through two deps is listed once; without deps the element's own dependencies are
        	// listed as returned.
        	if (deps != null)
        	{
        		scopes = new Vector<>();
        		final int size = deps.length; 
        		SchemaElementType scope; 
        		for (int i = 0; i < size; i++) {
        			scope = deps[i]; 
        			scopes.add(scope); 
                    scope.mapList(scopes);
        		} // endfor
            	DsmSchema.dedupeByKey(scopes);
        		Collections.sort(scopes, Element2.DISPLAY_ORDER);
        	}
        	else
        	{
                scopes = element.getDependencies();
        	} // endif
            this.addChildren(scopes, MathUtil.EMPTY);
        }
        break;

        default:
        break;
    } // end switch(mode)
    }

    /**
     *  Private constructor used to create TypeTreeNode children.
     */
    private TypeTreeNode( ElementTree tree, Element2 ie, Object[] an ) {
        super(tree);
        element = ie; 

        // Only non-primary elements below an ancestor are checked: duplicate is whether the last
        // ancestor, the parent, can inline this element, and recursive is set when the same
        // element object already lies on the ancestor path, e.g. adding A under Root > A > B marks
        // it recursive.
        if( (an.length > 0) && (ie.isPrimary() == false) ) {
            TypeTreeNode rootn;
            duplicate = ((rootn = (TypeTreeNode)an[an.length-1]).element.canInline(ie));

            // TEST for recursive type
            for (int i = an.length; --i >= 0; ) {
                if (((TypeTreeNode)an[i]).element == ie) {
                    recursive = true;
                    return;
                }
            } // end for
        } // endif
    }

    /**
     *  Private constructor used to create the stub child of an expandable node.
     */
    private TypeTreeNode() {
        // Its null context is what updateMatch and expand() rely on to recognise it as the first
        // child.
        super(null);
    }


    //----------------------------------------------------------------------
    // >>>> Methods - Overrides: BaseTypeNode
    //----------------------------------------------------------------------

    @Override
    final String kindName() {
        return (element instanceof DsmTypeElement) ? "DSM Type Info" : "Element Type Info";
    }

    @Override
    final boolean matches( Element2 ei, AttributeDef pi ) {
        return ( (ei == element) && (pi == null) );
    }


    //----------------------------------------------------------------------
    // >>>> Methods - Overrides: Object
    //----------------------------------------------------------------------

    @Override
    public final String toString()
    {
        boolean truncate = true; 
        // Modes 1 and 4 show the full display name, every other mode a truncated one.
        switch( this.context.getMode() ) {
        case 1:    
        case 4:
            truncate = false;      
            break;
        default:    
            break;
        } // endswitch

        return element.buildDisplayName(truncate);
    }

    @Override
    public final String getToolTip( Object node, boolean mixed ) {
        // Tooltips are produced only for mixed requests: the node label plus, for a visibility
        // type code other than 1, its type name, [] when multi-valued, and the references when the
        // code is 11.
        if (mixed == false) return null;
        StringBuffer tip = new StringBuffer();
        tip.append( this.toString() ); 
        ValueSpec pi; 
        int pv = (pi = element.getVisibility()).getValueType();
        if (pv != 1)
        {
            tip.append( ": " ).append( SchemaTypes.TYPE_NAMES[pv] ); 
            if ((pi.isMultiValued() == true)) 
            {
                tip.append( "[]" ); 
            } // endif

            if (pv == 11 && pi.hasReferences())
            {
                pi.appendReferences(tip);
            }
        } // endif

        return tip.toString();
    }


    //----------------------------------------------------------------------
    // >>>> Methods - Package
    //----------------------------------------------------------------------

    final Element2 getElementInfo() {
        return this.element;
    }

    @Override
    final Element2 getElement() {
        return this.element;
    }

    final boolean isContainer() {
        return this.container;
    }

    final boolean isComplete() {
        return this.element.isSealed();
    }

    final boolean isRecursive() {
        return this.recursive;
    }

    final boolean isMatch() {
        return this.matched;
    }

    final boolean isDuplicate() {
        return this.duplicate;
    }

    final boolean hasMatchingChild() {
        return this.descendantMatch;
    }


    //----------------------------------------------------------------------
    // >>>> Methods - Private
    //----------------------------------------------------------------------

    /**
     *  @param children  list with Element children
     */
    private void addChildren( List children, Object[] an ) {
        // Attribute nodes are added before element children, so within a node they come first.
        if( context.isShowingAttributes() )
        {
        	addAttributeNodes();
        }
        TypeTreeNode tn; 
        for( Element2 ti : (List<Element2>) children )
        {
        	tn = new TypeTreeNode(context, ti, an);
  	        this.add( tn ); 
	        // The stub makes the child expandable so expand() can load its children later.
	        if ((context.isFlatRoot()==true && ti.isContainer())
	        ||  (context.isShowingAttributes() && ti.isStatic()))
            {
                tn.add(new TypeTreeNode());
            }
        }
        childrenLoaded = true;
    }

    /**
     *  Adds a node for each attribute of the element.
     */
    private void addAttributeNodes()
    {
		List attrs = element.getChildren();
        for( int i = 0, s = attrs.size(); i < s; i++ ) {
            this.add( new AttributeNode(this, (AttributeDef)attrs.get(i)) );
        }
    }


    //----------------------------------------------------------------------
    // >>>> Methods - Package
    //----------------------------------------------------------------------

    final void expand() {
        // The guard makes expand() idempotent, and a node without a stub child has nothing to
        // load. remove(0) relies on the stub being the first and only child.
        if( childrenLoaded == false && this.isLeaf() == false ) {
            this.remove( 0 ); // remove stub-node
            
            // Flat-rooted trees load the element's members, passing this node's full path as
            // ancestors for the recursion check; otherwise only attribute nodes are loaded, since
            // without a flat root stubs exist only for static elements when attributes are shown.
            if( context.isFlatRoot() ) {
            	addChildren(element.getMembers(context.isShowingDerivedChildren()), getPath());
            }
            else {
                addAttributeNodes(); 
            }
            childrenLoaded = true;

            // Hands the node back to the tree once its children have changed.
            context.refreshNode(this);
        }
    }

    final void updateMatch(IntHashMap matches) {
        // The root container never matches itself; other nodes match when their element's index is
        // a key in matches.
        boolean matched = container ? false : matches.containsKey(this.element.getIndex()); 
        boolean matchdes = false;
        if (this.isLeaf() == false)
        {
            // A stub as first child means nothing is loaded yet, so primary elements report no
            // descendant match and the others ask writeIfNeeded.
            if (((BaseTypeNode)this.getFirstChild()).context == null) 
            {
                // Children not loaded yet: ask the element itself
                matchdes = !this.element.isPrimary() && this.element.writeIfNeeded(matches, true);
            }
            else {
                TypeTreeNode stn; 
                // Loaded children are updated first, depth-first, and a match in any child or its
                // descendants marks this node.
                for (Enumeration en = this.children(); en.hasMoreElements(); ) {
                    Object ln = en.nextElement(); 
                    if (ln instanceof TypeTreeNode) {
                        (stn = (TypeTreeNode)ln).updateMatch(matches);
                        if ((stn.matched == true) || (stn.descendantMatch == true)) {
                            matchdes = true; 
                        } // endif
                    } // endif
                } // end for
            } // endif
        } // endif

        if( (this.matched != matched) || (this.descendantMatch != matchdes) ) {
            this.matched = matched;
            this.descendantMatch = matchdes;
        } // endif
    }

    final BaseTypeNode findNode(Element2 ei, AttributeDef pi)
    {
        // With no attribute, only this node's direct children are checked for ei. With an
        // attribute, a child holding ei is expanded and entered, then its attribute nodes are
        // searched for pi; e.g. findNode(E, A) from a root with child c for E expands c and
        // returns c's node for A, or c itself if none matches.
        TypeTreeNode child, node = this; 

        find_node: 
        while (true) {
            if (pi == null) {
                for (Enumeration en = node.children(); en.hasMoreElements();) {
                    Object ln = en.nextElement(); 
                    if ((ln instanceof TypeTreeNode) && ((TypeTreeNode)ln).element == ei) 
                        return (BaseTypeNode) ln;
                }

                break find_node;
            }
            else if (node.element == ei) {
                // Find the attribute node
                for (Enumeration en = node.children(); en.hasMoreElements();) {
                    Object ln = en.nextElement(); 
                    if (ln instanceof AttributeNode) {
                        if (((AttributeNode)ln).getAttribute()== pi) 
                        return (BaseTypeNode) ln;
                    } // endif
                } // end for
                return node;
            } // endif

            // Search for the next node on the path,
            // even within recursive nodes
            for (Enumeration en = node.children(); en.hasMoreElements();) {
                Object ln = en.nextElement(); 
                if ((ln instanceof TypeTreeNode) && 
                    (child = (TypeTreeNode)ln).element == ei) {
                    child.expand();
                    node = child;
                    continue find_node;
                } // endif
            } // endfor

            break find_node;
        } // end while(true)

        // Search the subtrees of compatible, non-recursive children
        if( node.context.isFlatRoot() ) {
            for (Enumeration en = node.children(); en.hasMoreElements();) {
                Object ln = en.nextElement(); 
                if ((ln instanceof TypeTreeNode)
                && ((child = (TypeTreeNode)ln).recursive == false)
                && (child.element.isCompatibleWith(ei)))
                {
                    child.expand(); 
                    BaseTypeNode found;
                    if ((found = child.findNode(ei, pi)) != null) 
                        return found;
                } // endif
            } // end for
        } // endif

        // Reached when no node for ei turned up on the path or in any searched subtree.
        return null;
    }
}
