package xyz.sellevia.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

import xyz.sellevia.api.dsm.AttributeDefinition;
import xyz.sellevia.api.dsm.ChildDefinition;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMElementType;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.EnumerationItem;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Declaration of an element type; also used for groups and other
 * top level constructs.
 */
public class ElementDecl extends TypeDefinition implements DSMElementType {

    /** Element declaration's qualified name. */
    QName qname;
	/** Element name. */
	private String elementName;
	/** 
	 * Element's name; for renamed elements it may be a '$'-separated path
	 * of enclosing declarations ending with the element name.
	 */
	private String displayName;
	/** Readable name including the element's location, returned by getLabel(true). */
	private String label = null;
	/** True if the given name differs from the element name. */
	boolean renamed = false;
		
	/** 
	 * Flags if element's name has to be local portion of its flattened
	 * name or its flattened name. 
	 */
	boolean useLocalName = true;
	
    /** 
     * Inline declarations are not registered in the refs of their parents
     * and accept elements whose component descends from them.
     */
	boolean inline = false;
	
    /** Declarations registered by descendants, by qualified name. */
	HashMap refs = null;
	
	/** Set by the constructors that take a plain name. */
	boolean topLevel = false;
	
	/** Set by the constructors for groups and inline constructs. */
	private boolean fromGroup = false;
	
	/** Index passed to the top level constructor. */
	int index = -1;
	
	/** Declaration this one derives from, or null. */
	private ElementDecl parent = null;
	
    /** Kind of derivation from parent, see resolve. */
	private int parentIndex;
	
	/** Child references by qualified name. */
	private HashMap childRefs = new HashMap();
	
	/** Child references including those inherited from parent. */
	private HashMap resolvedChildRefs = null;  
	
    boolean hasDefault = false;
	
	/** True if resolved children include the document type's "any" entry. */
	boolean recursive = false;
	
	/** Attributes by qualified name. */
	private HashMap attributes = new HashMap(); 
	
	/** Attributes including those inherited from parent. */
	private HashMap resolvedAttributes = null;
	
	/** Qualified name of the key attribute, if any. */
	private QName keyAttr = null;
	
	/** Reference to this element, created on demand. */
	private ElementModel selfRef = null;

	/** Converter created by resolve for declarations that are neither top level nor inline. */
	ValueConverter typeInfo = null;
	
	/** 
	 * Constructor for elements and real labels.
	 * @param _qname - name
	 * @param _label - flattened name
	 * @param _inline - inline flag
	 */
    public ElementDecl(final QName _qname, final String _label, final boolean _inline) {
        qname = _qname;
        elementName = _qname.fullName;

        // Renamed elements keep a null label here; resolve builds it.
        if (_label == null || _label.equals(elementName))
            label = displayName = elementName;
        else {
            displayName = _label;
            renamed = true;
        }
        
        inline = _inline;
	}

	/** Constructor taking the qualified name only. */
    public ElementDecl(final QName _qname) {
		qname = _qname;
        elementName = _qname.fullName;
		label = displayName = elementName;
	}
	
	/** Constructor for top level elements. */
	public ElementDecl(final String _name, final int _index, final int _kind) {
	    qname = new QName(_name);
		elementName = _name;
		displayName = _name;
		index = _index;
		kind = _kind;
		topLevel = true;
	}
	
	/** Constructor for topLevel elements. */
	public ElementDecl(final String _name) {
		qname = new QName(_name);
		elementName = _name;
		displayName = _name;
		topLevel = true;
	}
	
	/** Constructor for topLevel "inline" constructs. */
	public ElementDecl(final String _name, final boolean _inline) {
		qname = new QName(_name);
		elementName = _name;
		displayName = _name;
		inline = _inline;
		topLevel = true;
        fromGroup = true;
	}
	
	/** Constructor for groups. */
	public ElementDecl(final String _name, final String _label) {
		// The qualified name comes from the label, not from _name.
		qname = new QName(_label); // name from label
		elementName = _name;
		displayName = _label;
		topLevel = true;
        fromGroup = true;
	}

	/** Sets the declaration this one derives from. */
	final void attachTo(ElementDecl _owner, final int _ownerIndex) {
		// Copies the owner's type definition before linking to it.
		super.copyFrom(_owner);
		parent = _owner;
		parentIndex = _ownerIndex;
		// Every declaration that becomes a parent gets a refs map. This keeps resolve's
		// registration loop free of null maps along the ancestor chain.
		if (_owner.refs == null)
			_owner.refs = new HashMap();
	}

    /** Returns true if I have ancestor _me. */
    final boolean hasAncestor(final ElementDecl _me) {
        // Starts at the parent, so a declaration is never its own ancestor.
        for (ElementDecl p = parent; p != null; p = p.parent)
            if (p == _me)
                return true;
        return false;
    }
	
	/** Returns a reference to this element. */
	final ElementModel getSelfRef() {
		if (selfRef == null)
			selfRef = new ElementModel(this);
		return selfRef;
	}

	/** Returns HashMap qname->ElementModel of children referenced by this element. */
	final HashMap getChildRefs() { return childRefs; } 

	/** Sets this element's child hash map. */
	final void setChildRefs(final HashMap _childRefs) { childRefs = _childRefs; } 
	
	/** Looks up a child reference among the resolved child references. */
    final ElementModel getChildRef(final QName _qname) {
        // Valid only after resolve; before that resolvedChildRefs is null.
        return (ElementModel)resolvedChildRefs.get(_qname);
    }

	/** Adds attribute meta. */
	final void addAttribute(final ElementDef _attr) {
	    attributes.put(_attr.getQName(), _attr);

        // syntax 10 marks the key attribute
        if (_attr.getLevel() == 10)
            keyAttr = _attr.getQName();
	    
        if (!topLevel)
            _attr.resolver = _attr.createConverter();
	}

	/** Looks up an attribute among the resolved attributes. */
    final ElementDef getAttribute(final QName _qname) {
        // Valid only after resolve; before that resolvedAttributes is null.
        return (ElementDef)resolvedAttributes.get(_qname);
    }

	/** Returns qname of the key attribute. */
	final QName getKeyAttr() { return keyAttr; } 
	
	/** Flags if I already resolved myself. */
	private boolean resolved = false;
	
	/**
	 * Builds names and labels and collects resolved attributes and child
	 * references, inheriting them from the parent declaration.
	 * @param _docType - document type
	 * @param _topLevelElements - top level declarations by name
	 */
	final void resolve(final XmlDocumentType _docType, final HashMap _topLevelElements) {
		// The flag is set before the parent is resolved, so a declaration reached again through
		// its own parent chain returns at once instead of recursing without end.
		if (resolved)
			return;
		resolved = true;
        
        if (renamed) {
            if (useLocalName)
                label = displayName = elementName;
            else {

                final StringBuffer tmp = new StringBuffer();
                
                // A '$' at position 0 does not count as a path and falls through to the '%' form.
                if (displayName.indexOf('$') > 0) {

                    // keep the path from the last declaration using its local name
                    final List labels = StringUtil.split(displayName, '$');
                    final int last = labels.size() - 1;
                    int from = last;
                    // Starts one step inside the path and walks toward the root. It stops at the
                    // first enclosing declaration that uses its local name, or ends at 0 when none
                    // does. Every label between index 1 and last-1 that is checked must be a key
                    // of _topLevelElements, or the lookup yields null and the field access throws.
                    while (--from > 0) {
                        ElementDecl current = (ElementDecl)_topLevelElements.get(labels.get(from));
                        if (current.useLocalName)
                            break;
                    }
                    
                    // Keeps only labels[from..last-1] and replaces the final label with
                    // elementName. With "A$B$C$x", where only B uses its local name, from is 1 and
                    // the result is "B$C$x".
                    for (int i = from; i < last; i++) {
                        tmp.append((String)labels.get(i));
                        tmp.append('$');
                    }
                    tmp.append(elementName);
                    displayName = tmp.toString();
                    
                    tmp.setLength(0);
                    tmp.append(elementName);
                    tmp.append(' ').append('(');
                    
                    // Writes "in <label>" for each level from last-1 back toward from, for example
                    // "x (in C in B)". Reaching index 0 formats the root specially and ends the
                    // loop.
                    int currentItem = last;
                    while (true) {
                        tmp.append("in ");
                        
                        String current = (String)labels.get(--currentItem);
                        if (currentItem == 0) {
                            
                            if (_topLevelElements.containsKey(current))
                                tmp.append(current);
                            else {
                                
                                int index;
                                
                                if ((index = current.indexOf('%')) >= 0) {
                                        tmp.append(current.substring(0, index));
                                        tmp.append(' ').append("of ");
                                        current = current.substring(index + 1);
                                        // When there is no ':', index is -1, so the next substring
                                        // takes the whole rest. "a%p:foo" gives "a of p:%foo", and
                                        // "a%foo" gives "a of %foo".
                                        if ((index = current.indexOf(':')) >= 0)
                                            tmp.append(current.substring(0, index + 1));
                                        tmp.append('%');
                                        tmp.append(current.substring(index + 1));
                                } else if ((index = current.indexOf('!')) >= 0) {
                                    tmp.append("group ");
                                    int colon;
                                    // The ':' is searched in the whole string, while the text
                                    // after the '!' supplies the name. "p:g!n" gives "group p:n".
                                    if ((colon = current.indexOf(':')) >= 0)
                                        tmp.append(current.substring(0, colon + 1));
                                    tmp.append(current.substring(index + 1));
                                }
                            }
                            break;
                        }
                        
                        tmp.append(current);
                        
                        if (currentItem == from)
                            break;
                        
                        tmp.append(' ');
                    }
                    
                    tmp.append(')');
                    label = tmp.toString();

                } else {
                    
                    tmp.append(elementName);
                    tmp.append(' ').append('(');
        
                    // When there is no '%', indexOf returns -1 and the whole displayName is used.
                    // "e%p:foo" with local name x gives "x (p:%foo)".
                    String path = displayName.substring(displayName.indexOf('%') + 1);
                    int index;
                    
                    if ((index = path.indexOf(':')) >= 0) {
                        tmp.append(path.substring(0, index + 1));
                    }
                    tmp.append('%');
                    tmp.append(path.substring(index + 1));
                    tmp.append(')');
                    
                    label = tmp.toString();
                }
            }
        }

		// Substitution members must be in childRefs before resolvedChildRefs is taken from it and
		// merged with the parent's entries.
		addSubstitutionMembers();
		
		// Shares the same map as childRefs. It is replaced by a merged copy only in mode 0 when
		// the parent has entries.
		resolvedChildRefs = childRefs;
		resolvedAttributes = attributes;
		
		if (parent != null) {
			
			// The parent is resolved first so its resolved maps are non-null when read below.
			parent.resolve(_docType, _topLevelElements);
			
			// inherit metadata from parent
			final HashMap p_children = parent.resolvedChildRefs;
			final HashMap p_attributes = parent.resolvedAttributes;
			
			// 0: inherit parent's children and attributes
			if (parentIndex == 0) {
				if (!p_children.isEmpty()) {
					// Drops own entries that are the very same ElementModel the parent holds for
					// that name. This mutates childRefs, so getAttributeDefinitions no longer
					// lists them afterwards.
					final Iterator iterator = childRefs.values().iterator();
					while (iterator.hasNext()) {
						ElementModel m = ((ElementModel)iterator.next());
						if (m.getElementType() instanceof ElementDecl
								&& (ElementModel)p_children.get(
                                ((ElementDecl)m.getElementType()).qname) == m)
						    iterator.remove();
					}
					resolvedChildRefs = new HashMap(p_children.size()
							+ childRefs.size());
					resolvedChildRefs.putAll(p_children);
					// Own entries are put last, so they override parent entries with the same
					// name.
					resolvedChildRefs.putAll(childRefs);
				}
				
				if (!p_attributes.isEmpty()) {
					final Iterator iterator = attributes.values().iterator();
					while (iterator.hasNext()) {
						final ElementDef m = (ElementDef)iterator.next();
						ElementDef m_data;
						// Attributes count as inherited only when they share the same data object,
						// not merely the same name.
						if ((m_data = (ElementDef)p_attributes.get(m.getQName()))
								!= null && m_data.data == m.data)
							iterator.remove();
					}
					resolvedAttributes = new HashMap(p_attributes.size()
							+ attributes.size());
					resolvedAttributes.putAll(p_attributes);
					resolvedAttributes.putAll(attributes);
				}
			// 1: share parent's attributes with the same data
			} else if (parentIndex == 1) {
				if (!p_attributes.isEmpty()) {
					// Mode 1 does not merge. Own attributes whose data matches the parent's are
					// swapped for the parent's ElementDef instance, and child references stay
					// unmerged.
					final Iterator iterator = attributes.entrySet().iterator();
					while (iterator.hasNext()) {
						final Map.Entry m = (Map.Entry)iterator.next();
						final ElementDef m_data = (ElementDef)m.getValue();
						final ElementDef p_data;
						if ((p_data = (ElementDef)p_attributes.get(m_data.getQName()))
								!= null && p_data.data == m_data.data)
							m.setValue(p_data);
					}
				}
			}
			
			// register me in the refs of my ancestors
			if (!inline) {
				// The m != this guard stops the walk if the chain loops back to this declaration.
				// A renamed declaration never displaces an entry already registered under its
				// name; others overwrite it.
				for (ElementDecl m = parent; m != null && m != this; m = m.parent)
					if (!renamed || !m.refs.containsKey(qname))
					    m.refs.put(qname, this);
			}
		}
		
		// Checked on the resolved map, so an "any" entry inherited from the parent also counts.
		recursive = resolvedChildRefs.containsKey(_docType.anyName);
        
        // Top level and inline declarations keep typeInfo null.
        if (topLevel || inline)
            return;
		
		typeInfo = createConverter();
	}

	/** Element declarations create no tag node. */
	TagNode createNode(final XmlDocumentModel _template, final Node _tag) 
    		throws DSMException {
		return null;
	}
	
	/** 
	 * Substitution group members. They are added to the child references
	 * of elements that reference me.
	 */
	private List substitutionMembers = null; 
	
	/** Inserts member into list of substitution members. */
	final void addSubstitutionMember(final ElementDecl _member) {
		if (substitutionMembers == null)
			substitutionMembers = new ArrayList();
		substitutionMembers.add(_member);
	}

	/** Adds members of substitution groups to my content model. */
	private void addSubstitutionMembers() {
		HashMap members = null;
        
        // New references are gathered in a separate map because adding to childRefs while
        // iterating its values would throw ConcurrentModificationException.
        for (final Iterator iterator = childRefs.values().iterator(); iterator.hasNext(); ) {
			final ElementModel ref = (ElementModel)iterator.next();
			if (ref.getElementType() instanceof ElementDecl) {
				final ElementDecl head = (ElementDecl)ref.getElementType();
				if (head.substitutionMembers != null) {
					if (members == null)
						members = new HashMap();
					for (final Iterator iterator2 = head.substitutionMembers.iterator(); iterator2.hasNext(); ) {
                        final ElementDecl member = (ElementDecl)iterator2.next();
						// A member that is already a direct child keeps its existing reference. If
						// two heads share a member, the last head visited wins.
						if (!childRefs.containsKey(member.qname)) {
							final ElementModel memberRef = new ElementModel(member, true);
							// Attaches a note built from a resource template that names the head
							// through its label.
							memberRef.appendParagraph(StringUtil.substitute(
                                PathUrlUtil.readResourceText(getClass(),
                                "/xyz/sellevia/xml/resources/doc/refs/added_as_subst_group_member.htm"),
                                StringUtil.escape(head.label)));
							members.put(member.qname, memberRef);
						}
					}
				}
			}
		}
		if (members != null)
			childRefs.putAll(members);
	}
	

// +DSMElementType implementation

    /** Returns the element name. */
    @Override
    public final String getElementName() {
        return elementName;
    }
    
    /** Returns the element's name, possibly a path of enclosing declarations. */
    @Override
    public final String getDisplayName() {
        return displayName;
    }
    
    /** Returns the readable label if withPath is true, otherwise the element name. */
    @Override
    public final String getLabel(boolean withPath) {
        return withPath ? label : elementName;
    }
    
    /** Returns the element name. */
    @Override
    public final String getCaption() {
        return elementName;
    }
    
    /** Returns a reference to the parent declaration, or null if there is none. */
    @Override
    public final EnumerationItem[] getEnumerations() {
        if (parent != null)
            return new EnumerationItem[] { new ItemRef(parent, parentIndex) };
        return null;
    }
    
    /** Returns the child references. */
    @Override
    public final AttributeDefinition[] getAttributeDefinitions() {
        // Lists own entries only, without those inherited from the parent.
        return (AttributeDefinition[])
        childRefs.values().toArray(new ElementModel[childRefs.size()]);
    }

    /** Returns attribute declarations. */
    @Override
    public final ChildDefinition[] getChildDefinitions() {
        return (ChildDefinition[])
        attributes.values().toArray(new ElementDef[attributes.size()]);
    }

    /**
     * Returns true if the element's component is this declaration or, for
     * inline declarations, descends from it.
     */
    @Override
    public final boolean acceptsElement(final DSMElement _element) {
        // _element must be an XmlElement, or the cast throws ClassCastException. A null component
        // matches an inline declaration only through the null check, and otherwise never matches.
        final ElementDecl element = ((XmlElement)_element).getComponent();
        if (inline) 
        	return element != null && element.hasAncestor(this);
        return element == this;
    }

    @Override
    public final boolean isValued() { return renamed; }     

    @Override
    public final boolean isContainer() { 
    	return inline; 
    }

    @Override
    public final boolean isRepeatable() { return fromGroup; }
    
    private GOMElementType gomType = null;
    
    @Override
    public final void setGomType(final GOMElementType _type) {
    	gomType = _type;
    }
    
    @Override
    public final GOMElementType getGomType() {
    	return gomType;
    }
    
}
