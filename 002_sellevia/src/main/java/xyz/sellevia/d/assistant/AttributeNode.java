/*
 * Represents one attribute of an element type as a reference tree node, which supplies its name, a
 * typed tooltip, documentation and code snippets. For an attribute with declared link targets, the
 * constructor adds one child node per target. loadChildren, on its first call, then appends the
 * further element types that are mapped from those targets, each tied to the declared target it
 * was reached through, sorted in display order. collectLPath and collectSourceNames first add this
 * attribute's own step or names and then delegate to the parent node, which must therefore be a
 * ValueNode.
 */
package xyz.sellevia.d.assistant;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import xyz.sellevia.api.dsm.SchemaTypes;
import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.SchemaElementType;
import xyz.sellevia.lpath.AttributeStep;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.StringUtil;

//===========================================================================
/**
 * A reference tree node which represents an attribute declared for an
 * element type.  If the attribute declares the element types it links to,
 * these element types appear as children.
 */
final class AttributeNode extends ValueNode
    implements Comparable
{
    /**
     * The definition this node shows; its name is used for display, sorting, path steps and
     * snippets.
     */
    private AttributeDef
        attribute;
    /**
     * The element type this node was created for. It is compared with the attribute's declaring
     * type to tell inherited attributes apart, and it is passed along when the documentation is
     * built.
     */
    private Element2
        owner;


    //-----------------------------------------------------------------------
    AttributeNode (ReferenceTreePanel assistant, AttributeDef attribute, Element2 owner)
    {
        super (assistant, attribute);

        // Kind 9 is the code NodeRenderer switches on to draw attribute nodes.
        kind = 9; // attribute node
        this.attribute = attribute;
        this.owner = owner;

        //
        // Hyper-link attribute provides a set of target element types
        //
        SchemaElementType[]
            etOptions;

        // For an attribute with declared targets, one child per target is added now, with no
        // declared-type tie (the last argument is null). loaded is not set here, so loadChildren
        // can still add the mapped types later.
        etOptions = attribute.getReferences ();
        if (etOptions != null) {
            for (SchemaElementType elementType : etOptions) {
                ElementNode etNode = new ElementNode (assistant, elementType, true, null, null);
                add (etNode);
            }
        }
        else {
            // With no targets there is nothing to load. Setting loaded also keeps loadChildren
            // from iterating the null reference list.
            loaded = true;
        }
    }


    //-----------------------------------------------------------------------
    // Functional accessors
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    @Override
    public final String toString ()
    {
        return (attribute.getName ());
    }

    //-----------------------------------------------------------------------
    @Override
    public final boolean getAllowsChildren ()
    {
        //
        // Only hyper-link attributes provide children
        //
        return (attribute.getReferences () != null);
    }

    //-----------------------------------------------------------------------
    final AttributeDef getAttribute ()
    {
        return (attribute);
    }
    
    //-----------------------------------------------------------------------
    final String getAttributeName ()
    {
        return (attribute.getName ());
    }
    
    //-----------------------------------------------------------------------
    /**
     * Attribute may be inherited or declared by the element type which
     * owns this node.  UI distinguishes inherited members by printing them
     * in "dim-color".
     */
    final boolean isInherited ()
    {
        // This is a reference identity check: the attribute counts as inherited whenever the
        // declaring type object is not this node's owner.
        return (attribute.getInheritedFrom () != owner);
    }

    //-----------------------------------------------------------------------
    // Interface implementation
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    @Override
    final void loadChildren ()
    {
        //
        // Only hyper-link attributes provide target element types as children
        //
        if (!loaded) {
            List<SchemaElementType>
                directParents;
            SchemaElementType[]
                options;
            Vector<SchemaElementType>
                extraOptions;

            IntHashMap
                categorySet;

            ElementNode
                etNode;

            extraOptions = new Vector<SchemaElementType> ();

            //
            // Element-type index -> declared element type it belongs to
            //
            categorySet = new IntHashMap ();

            directParents = new Vector ();

            options = attribute.getReferences ();

            //
            // First register attribute's directly declared target element types
            //
            for (SchemaElementType e : options) {
                // Each declared target is registered under its own index and mapped to itself, so
                // it can never be added again as an extra option.
                categorySet.put (e.getIndex (), e);
            }

            //
            // Then add the element types mapped from the declared ones, which
            // are not registered yet, remembering the declared type they
            // were found through.
            //
            for (SchemaElementType e : options) {
                for (SchemaElementType o : (List<SchemaElementType>) e.mapList (directParents)) {
                    // Only the first declared target that reaches a type claims it. For example,
                    // if targets A and B both map to C, C is recorded once, tied to A, and appears
                    // once among the extras.
                    if (!categorySet.containsKey (o.getIndex ())) {
                        categorySet.put (o.getIndex (), e);
                        extraOptions.add (o);
                    }
                }
                // The scratch list is cleared after each target, so mapList never sees types left
                // over from the previous target.
                directParents.clear ();
            }

            //
            // Add any extra options as child nodes
            //
            if (extraOptions.size () > 0) {
                //
                // Sort the extra options in display order.
                //
                Collections.sort (extraOptions, Element2.DISPLAY_ORDER);

                //
                // Create child nodes, each along with the declared element
                // type it was found through
                //
                for (Element2 e : extraOptions) {
                    // The last argument is the declared target this type was reached through,
                    // looked up in categorySet. Unlike the children added in the constructor,
                    // these nodes carry that tie. They are appended after the constructor's
                    // children.
                    etNode = new ElementNode (assistant, e, true, null,
                        (Element2) categorySet.get (e.getIndex ()));
                    add (etNode);
                }
            }
            // loaded is set before the notification so that repeat calls do nothing.
            // nodeStructureChanged then tells the tree model that this node's children changed.
            loaded = true;
            assistant.treeModel.nodeStructureChanged (this);
        }
    }

    //-----------------------------------------------------------------------
    @Override
    final void collectLPath (Vector accu, boolean fullDetail)
    {
        // Steps are added leaf first: this attribute's step, then whatever the ancestors add. accu
        // therefore ends in child-to-root order. A parent that is not a ValueNode causes a
        // ClassCastException.
        accu.add (new AttributeStep (assistant.context.getDsm (), attribute.getName ()));

        //
        // Go up the tree and add remaining path
        //
        ((ValueNode) getParent ()).collectLPath (accu, fullDetail);
    }

    //-----------------------------------------------------------------------
    @Override
    final String getDescription ()
    {
        return (attribute.toDocumentation (owner));
    }
    
    //-----------------------------------------------------------------------
    @Override
    public final String getToolTip (Object value, boolean showExtra)
    {
        int
            typeCode;
        StringBuffer
            s;

        // Returns null when extra detail is not requested. Otherwise the text has the form name :
        // TypeName, with [] appended for multi-valued attributes.
        if (!showExtra) {
            return (null);
        }

        //
        // Produce tooltip text that is different from the simple
        // node name string. Include full type information.
        //
        s = new StringBuffer ();
        s.append (attribute.getName ());

        typeCode = attribute.getValueType ();
        // The value type code indexes TYPE_NAMES directly, so it must lie within that array.
        s.append (" : ").append (SchemaTypes.TYPE_NAMES [typeCode]);
        if (attribute.isMultiValued ()) {
            s.append ("[]");
        }

        //
        // Linked element types
        //
        if (typeCode == 11 && attribute.hasReferences ()) {
            // Link targets are appended only for value type 11, which this class treats as the
            // hyper-link type, and only when the attribute has references.
            attribute.appendReferences (s);
        }
        return (s.toString ());
    }

    //-----------------------------------------------------------------------
    @Override
    final void collectSourceNames (List accu)
    {
        int
            typeCode;
        String
            attrNameLiteral,
            attrNameVar,
            callFormat,
            elementType,
            elementTypeNameVar;
        SchemaElementType[]
            linkTargets;
        StringBuffer
            elementTypeConstraint;

        attrNameLiteral = attribute.getName ();
        // The attribute's own name is always the first entry in the list.
        accu.add (attrNameLiteral);

        // This variable-name form is the argument used in every generated call snippet.
        attrNameVar = StringUtil.toVarName (attrNameLiteral);

        typeCode = attribute.getValueType ();
        // Stays null for non-link types; only the link-type snippets use it.
        elementTypeNameVar = null;

        if (typeCode == 11) { // hyper-link attribute
            if ((linkTargets = attribute.getReferences ()) != null) {
                // A single target uses its name as is, while several targets are joined with '|'.
                // For example, targets Order and Invoice give Order|Invoice, which toVarName then
                // converts.
                if (linkTargets.length == 1) {
                    elementType = linkTargets [0].getName ();
                }
                else {
                    elementTypeConstraint = new StringBuffer ();

                    boolean firstEntry = true;

                    for (Element2 e : linkTargets) {
                        if (firstEntry) {
                            firstEntry = false;
                        }
                        else {
                            elementTypeConstraint.append ('|');
                        }
                        elementTypeConstraint.append (e.getName ());
                    }
                    elementType = elementTypeConstraint.toString ();
                }
            }
            else {
                //
                // No element-type constraint declared
                //
                elementType = "ElementType";
            }
            // elementType is assigned only inside this branch. Its variable form fills the second
            // placeholder of the typed link lookups.
            elementTypeNameVar = StringUtil.toVarName (elementType);
        }

        // A multi-valued attribute first gets snippets specific to its type (only types 11 and 12
        // have any), then the generic getAttrValues snippet that every type gets.
        if (attribute.isMultiValued ()) {
            //
            // Values, TypeCode relevant
            //
            switch (typeCode) {
            case 11:
                accu.add (StringUtil.format ("getElementsByLinkAttr(%1%)", attrNameVar));
                accu.add (StringUtil.format ("getElementByLinkAttr(%1%, index)", attrNameVar));
                accu.add (StringUtil.format ("getElementByLinkAttr(%1%, index, %2%)", attrNameVar,
                    elementTypeNameVar));
                break;
            // XML NS/LocalName
            case 12:
                accu.add (StringUtil.format ("getAttrQNameValues(%1%)", attrNameVar));
                break;
            default:
                break;
            }
            accu.add (StringUtil.format ("getAttrValues(%1%)", attrNameVar));
        }
        else { // Simple value, non-array
            //
            // Values, TypeCode relevant
            //
            switch (typeCode) {
            // A single-valued attribute gets one typed getter for its type. Types 6 to 8 share the
            // date getter. Link type 11 adds its two element lookups directly. Any other type gets
            // only the generic getAttrValue snippet below.
            case 2:
                callFormat = "getAttrStringValue(%1%)";
                break;
            case 3:
                callFormat = "getAttrNumberValue(%1%)";
                break;
            case 4:
                callFormat = "getAttrIntValue(%1%)";
                break;
            case 5:
                callFormat = "getAttrBooleanValue(%1%)";
                break;
            // Date
            case 6:
            case 7:
            case 8:
                callFormat = "getAttrDateValue(%1%)";
                break;
            case 11:
                callFormat = null;
                accu.add (StringUtil.format ("getElementByLinkAttr(%1%)", attrNameVar));
                accu.add (StringUtil.format ("getElementByLinkAttr(%1%, %2%)", attrNameVar,
                    elementTypeNameVar));
                break;
            // XML NS/LocalName
            case 12:
                callFormat = "getAttrQNameValue(%1%)";
                break;
            default: 
                callFormat = null;
                break;
            } // switch
            if (callFormat != null) {
                accu.add (StringUtil.format (callFormat, attrNameVar));
            }
            accu.add (StringUtil.format ("getAttrValue(%1%)", attrNameVar));
        } // if

        //
        // Form, TypeCode irrelevant
        //
        accu.add (StringUtil.format ("hasAttr(%1%)", attrNameVar));
        accu.add (StringUtil.format ("hasAttrValue(%1%)", attrNameVar));
        accu.add (StringUtil.format ("hasAttrValue(%1%, value)", attrNameVar));

        //
        // Produce expression code from node's lpath
        //
        if (getParent ().getParent () instanceof ValueNode) {
            // A null entry marks a section break in the list. The expression code lines are added
            // only when the grandparent is also a ValueNode, and a null parent would fail this
            // check.
            accu.add (null); // Target-sub section
            addCodeLines (accu);
        }

        // The list always ends with a section break followed by the full-detail location path.
        accu.add (null); // Target sub-sub section
        accu.add (getLPath (true));
    }

    //-----------------------------------------------------------------------
    @Override
    public final int compareTo (Object other)
    {
        // Orders nodes by attribute name, ignoring case. An argument that is not an AttributeNode
        // causes a ClassCastException.
        return (this.attribute.getName ().compareToIgnoreCase (
            ((AttributeNode) other).attribute.getName ()));
    }

} // End of class
