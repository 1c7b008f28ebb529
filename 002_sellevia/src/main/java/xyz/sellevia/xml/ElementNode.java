package xyz.sellevia.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import xyz.sellevia.api.dsm.ChildDefinition;
import xyz.sellevia.api.dsm.DSMAttr;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.util.StringUtil;

public final class ElementNode
extends AbstractXmlElement
{
	//////////////////////////////////////////////////////////////
	// Data
	//////////////////////////////////////////////////////////////
	
	/**
	 * Reference to the model object that defines this element.
	 */
	private ElementModel attrDef;
	/**
	 * Flag telling whether the element's value has been resolved.
	 */
	private boolean evaluated;
	/**
	 * Cached single value of this element.
	 */
	private Object cachedValue;
	/**
	 * Cached multiple values of this element.
	 */
	private Object[] cachedValues;
	/**
	 * Cache for attribute nodes.
	 */
	private HashMap attrCache;
	
	//////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////

	/**
	 * Creates a node whose declaration is looked up through the
	 * parent element or the document bindings.
	 *
	 * @param document model defining this node.
	 * @param local    DOM element node wrapped by this DSMNode.
	 */
	ElementNode(XmlDocumentModel document, Element local)
	{
		// Set the local reference
		super(document, local);
		
		this.attrDef  = null;
		this.cachedValue = null;
		this.cachedValues = null;
		this.evaluated = false;
		this.attrCache = null;
		
		// Find the associated declaration
		QName qname ;
		this.qname = qname = new QName();
		this.model.getNodeQName(qname, local);
		ElementDecl  dadE ;
		Node dad ;
		// For the root element the parent is the Document, not an Element, so attrDef stays null
		// and only the bindings lookup applies.
		dad = local.getParentNode();
		if (dad.getNodeType() == Node.ELEMENT_NODE &&
			(dadE = this.model.findElementType((Element) dad)) != null
			)
		{
			// The reference defining this element
			this.attrDef = dadE.getChildRef(qname);
		}
		ElementDecl elementType = null;
		if (this.attrDef != null)
		{
			// A model element may be reached through multiple containment nodes
			// in the tree.
			elementType = this.attrDef.getDefinition();
		}
		else
		if ((elementType =
			this.model.elementsByName.get(qname)) == null ||
			(elementType.renamed && ! elementType.useLocalName))
		{
			// Ignore bindings that are renamed without local name use
			elementType = null;
		}
		this.elementType = elementType;
	}
	
	/**
	 * Creates a node whose declaration is looked up through the
	 * given parent declaration or the document bindings.
	 *
	 * @param document model defining this node.
	 * @param model  declaration of the parent node, may be null.
	 * @param local  DOM node to be wrapped by this DSMNode.
	 */
	ElementNode(XmlDocumentModel document, ElementDecl model, Element local)
	{
		// Set the local reference
		super(document, local);

		this.cachedValue = null;
		this.cachedValues = null;
		this.evaluated = false;
		this.attrCache = null;
		
		// Find the associated declaration
		QName qname ;
		this.qname = qname = new QName();
		this.model.getNodeQName(qname, local);
		ElementDecl  elementType = null;
		if (model != null)
		{
			// Search from model's perspective
			this.attrDef = model.getChildRef(qname);
		}
		// attrDef still holds its default null when no parent declaration was given or the parent
		// has no child reference for this name.
		if (this.attrDef != null)
		{
			elementType = this.attrDef.getDefinition();
		}
		else
		if ((elementType =
			this.model.elementsByName.get(qname)) == null ||
			(elementType.renamed && ! elementType.useLocalName))
		{
			// Ignore bindings that are renamed without local name use
			elementType = null;
		}
		this.elementType = elementType;
	}
	/**
	 * Creates a node defined by the given model reference.
	 *
	 * @param document model defining this node.
	 * @param local    DOM element node wrapped by this DSMNode.
	 * @param qname    fully qualified name reference.
	 * @param model    reference defining this node.
	 */
	ElementNode(XmlDocumentModel document, Element    local, 
	                                       QName      qname, 
	                                       ElementModel model)
	{
		// Set the local reference
		super(document, local);
		
		this.cachedValue = null;
		this.cachedValues = null;
		this.evaluated = false;
		this.attrCache = null;
		
		this.qname = new QName();
		this.qname.copyFrom(qname);
		// The reference must be non-null, because its definition is read on the next line.
		this.attrDef = model;
		// Declared element type
		this.elementType = this.attrDef.getDefinition();
	}
	/**
	 * Creates a node with the given declaration.
	 *
	 * @param document model defining this node.
	 * @param local    DOM element node wrapped by this DSMNode.
	 * @param qname    fully qualified name reference.
	 * @param model    node defining this node.
	 */
	ElementNode(XmlDocumentModel document, Element    local, 
	                                       QName      qname, 
	                                       ElementDecl model)
	{
		// Set the local reference
		super(document, local);
		
		this.cachedValue = null;
		this.cachedValues = null;
		this.evaluated = false;
		this.attrCache = null;
		
		this.qname = new QName();
		this.qname.copyFrom(qname);
		// Initialize indirect element type
		this.elementType = model;
	}
	
	//////////////////////////////////////////////////////////////
	// Overrides methods defined in DsmNode class
	//////////////////////////////////////////////////////////////
	
	@Override
	final void setElementType(ElementDecl ref)
	{
		// Ignored.
	}

	private String cachedText = null;
	private boolean textResolved = false;
	
	@Override
	public final String toString()
	{
		// The key attribute is read only once. Later changes to it are not reflected in toString.
		if (! textResolved)
		{
			// Use the key attribute's value if the declaration names one
			QName  key;
			if (this.elementType != null &&
				(key = this.elementType.getKeyAttr()) != null)
			{
				String value = null ;
				if (key.namespaceURI != null)
				{
					// Retrieve localName if there's an associated namespace
					value = ((Element) this.node)
						.getAttributeNS(key.namespaceURI, key.localName)
						;
				}
				else
				{
					// Get plain name
					value = ((Element) this.node)
						.getAttribute(key.fullName)
						;
				}
				// DOM getAttribute returns an empty string for a missing attribute. Both missing
				// and empty keys therefore fall back to the inherited toString.
				if (value.length() > 0)
					this.cachedText = value;
			} // Otherwise, use inherited toString()
			
			// Value has been resolved
			textResolved = true;
		}
		
		if (this.cachedText != null)
		{
			// Use the key attribute's value as the string value
			return this.cachedText;
		}
		
		return super.toString();
	}
	
	@Override
	public final Boolean getBooleanValue()
	{
		// The element node always reports false, whatever its content.
		return (Boolean.FALSE);
	}
	
	@Override
	public final String getDisplayName()
	{
		StringBuffer buff;
		NamedNodeMap attrs ;
		(buff = new StringBuffer()).append('<')
			.append(((Element) this.node).getTagName())
			;
		if ((attrs = ((Element) this.node).getAttributes()) != null)
		{
			Attr attr;
			for (int i=0, j=attrs.getLength(); i < j; i++)
			{
				// Only attributes specified in the document
				if ((attr = (Attr)attrs.item(i)).getSpecified())
				{
					(buff.append(' '))
						.append( attr.getName() )
						.append( '='   )
						.append( '"'   )
						.append( attr.getValue() ) // Note, no escapeXML happening here
						.append( '"'   ) ;
				}
			}
		}
		buff.append('>');
		
		// Append the document URI in parentheses
		buff.append( ' ' )
			.append( '(' )
			.append( this.context.getAttributeValue("xmlURI") )
			.append( ')' ) ;
		
		// Send it back
		return (buff.toString());
	}
	
	/**
	 * Collects the normalized text and CDATA content of this node.
	 * 
	 * @return <code>String</code>
	 * @exception DSMException upon failure.
	 */
	private String collectTextContent()
		throws DSMException
	{
		Node     vals;
		Text     text;
		StringBuffer buffer = new StringBuffer();
		String   value ;
		try
		{
			for (vals  = this.node.getFirstChild();
			     vals != null;
			     vals  = vals.getNextSibling())
			{
				switch (vals.getNodeType())
				{
					case Node.TEXT_NODE:
					case Node.CDATA_SECTION_NODE:
					{
						// Each text segment is normalized on its own and joined with no separator,
						// so "a" then "b" gives "ab". A null result from normalize adds nothing.
						if ((value = StringUtil.normalize(
							(text = (Text) vals).getData()
								) ) != null)
						{
							buffer.append(value);
						}
						break;
					}
				}
			}
		}
		catch (DOMException ioe)
		{
			// DOM failures are rethrown as DSMException carrying only the message text.
			throw new DSMException(ioe.toString());
		}
		return (buffer.toString());
	}

	/**
	 * Resolves the node's data value from its text content or
	 * default value. 
	 * 
	 * @exception DSMException upon failure.
	 */
	private void resolveValue()
		throws DSMException
	{
		// Grab the snapshot value
		if (this.elementType != null &&
			this.elementType.getLevel() != 1
			)
		{
			final String valueText;
			// Only direct text and CDATA children count, so an element holding only child elements
			// is treated as empty here.
			if ((valueText = this.collectTextContent()).length() == 0)
			{
				String attrValue = null;

				// Check via search from model originating this location
				if (this.attrDef == null ||
					(attrValue = this.attrDef.name) == null)
				{
					// Result from default declaration value
					attrValue = this.elementType.defaultValue;
				}

				// Has a value to interpret
				if (attrValue != null)
				{
					if (this.elementType.isRequired())
					{
						// Parse into an array reference
						this.cachedValues = this.elementType.typeInfo.parseList(
							attrValue, this, this.node);
						// For a multi-valued type the single value is the list's first entry, or
						// null when the list is null.
						this.cachedValue = this.cachedValues != null 
							? this.cachedValues[0]
							: null;
					}
					else
					{
						// Single interpreted instance
						this.cachedValue  = this.elementType.typeInfo.
							parseForNode(attrValue, this, this.node);
						// Clearing the list makes getRawValue return the single value.
						this.cachedValues = null;
					}
				}
			}
			else // Text content present
			{
				if (this.elementType.isRequired())
				{
					// Parse into an array reference
					this.cachedValues = this.elementType.typeInfo.parseList(
						valueText, this, this.node);
					this.cachedValue = this.cachedValues != null 
						? this.cachedValues[0]
						: null;
				}
				else
				{
					// Single interpreted instance
					this.cachedValue  = this.elementType.typeInfo.parseForNode(
						valueText, this, this.node);
					this.cachedValues = null;
				}
			}
		}
		// Calculable value ready
		this.evaluated = true;
	}
	
	/**
	 * Releases cached results of this node and of its cached
	 * attribute nodes whose value type is 12.
	 */
	final void resetCaches()
	{
		// Only value type 12 is cleared for re-reading. Any other type keeps its first resolved
		// value for the life of this node.
		if (this.evaluated && 
			this.elementType != null &&
			this.elementType.getLevel() == 12)
		{
			// Causes value to be re-read on subsequent fetches
			this.evaluated = false;
			if (this.elementType.typeInfo != null)
				this.elementType.typeInfo.reset();
		}
		if (this.attrCache != null)
		{
			// Release the cached attribute nodes of value type 12
			Iterator atti = this.attrCache.values().iterator();
			DsmAttribute         attr;
			while (atti.hasNext())
			{
				// Cached attribute nodes stay in the cache. Only those whose getDepth is 12 are
				// released, so the same instances are reused afterwards.
				if ((attr = (DsmAttribute)atti.next()).getDepth() ==
					12)
					attr.release();
			}
		}
	}

	//////////////////////////////////////////////////////////////
	// API
	//////////////////////////////////////////////////////////////
	
	/**
	 * Retrieve the natural data value associated with this node.
	 *
	 * @return <code>Object</code> value for node.
	 */
	@Override
	public final Object getValue()
		throws DSMException
	{
		if (! this.evaluated)
		{
			// One shot resolution
			this.resolveValue();
		}
		return this.cachedValue;
	}
	
	/**
	 * Retrieve the array of values associated with this node
	 * based on its type definition.
	 * 
	 * @return <code>Object[]</code>
	 */
	@Override
	public final Object[] getValues()
		throws DSMException
	{
		if (! this.evaluated)
		{
			// One shot resolution
			this.resolveValue();
		}
		if (this.cachedValues != null)
		{
			return this.cachedValues;
		}
		else
		if (this.cachedValue != null)
		{
			// A single value is wrapped as an array, through typeInfo when the element is typed.
			// The result is null only when nothing resolved.
			if (this.elementType != null)
				return this.elementType.typeInfo.newArray(this.cachedValue);
			else
				return new Object[]{this.cachedValue};
		}
		return null;
	}
	
	/**
	 * Return either the value array from <code>getValues</code>
	 * or value accessed via <code>getValue</code>.
	 */
	@Override
	public final Object getRawValue()
		throws DSMException
	{
		if (! this.evaluated)
		{
			// One shot resolution
			this.resolveValue();
		}
		// Multi-valued elements return the array; otherwise the single value, possibly null.
		if (this.cachedValues != null)
		{
			// Use the cached reference
			return this.cachedValues;
		}
		return this.cachedValue;
	}
	
	/**
	 * Retrieve the text content of this node.
	 * 
	 * @return <code>String</code>
	 * @exception DSMException upon failure.
	 */
	@Override
	public final String getTextContent()
		throws DSMException
	{
		return ( this.collectTextContent() ) ;
	}

	/**
	 * Utility method used to search for a DOM attribute.
	 * 
	 * @param  qname expanded <code>QName</code>
	 * @return DOM <code>Attr</code>
	 */
	private Attr findAttr(final QName qname)
	{
		if (qname.namespaceURI != null)
		{
			return ((Element) this.node)
				.getAttributeNodeNS(qname.namespaceURI, qname.localName)
				;
		}
		else
		{
			return ((Element) this.node)
				.getAttributeNode(qname.fullName)
				;
		}
	}

	/**
	 * Finds the named attribute of this node, either present in
	 * the document or declared with a default value.
	 * 
	 * @param  key attribute name
	 * @return the attribute node, or <code>null</code>.
	 */
	@Override
	public final DSMAttr getAttribute(String key)
	{
		QName qname = this.model.parseQName(QName.blank, key);
		ElementDef elem = this.elementType != null 
			? this.elementType.getAttribute(qname) 
			: null
			;
		Attr attr = this.findAttr(qname);
		DsmAttribute attrNode = null;
		if (attr != null)
		{
			// A value present in the document takes precedence over a declared default. With
			// neither, null is returned.
			attrNode = this.getOrCreateAttrNode(attr, qname, elem);
		}
		else if (elem != null && elem.defaultValue != null)
		{
			attrNode = this.getOrCreateAttr(elem);
		}
		return (attrNode);
	}	
	
	/**
	 * Finds the attribute by its definition, either present in
	 * the document or declared with a default value.
	 * 
	 * @param  elem
	 * @return the attribute node, or <code>null</code>.
	 */
	@Override
	public final DSMAttr getAttribute(ChildDefinition elem)
	{
		QName qname = ((ElementDef) elem).getQName();
		ElementDef     attdef = (ElementDef) elem;
		DsmAttribute    attr = null;
		Attr           attrn;
		if ((attrn = this.findAttr(qname)) != null)
		{
			attr = this.getOrCreateAttrNode(attrn, qname, attdef);
		}
		else if (attdef.defaultValue != null)
		{
			attr = this.getOrCreateAttr(attdef);
		}
		return (attr);
	}

	/**
	 * Returns the cached attribute node for a declared attribute,
	 * creating it if needed.
	 * 
	 * @param  elem attribute definition.
	 * @return the attribute node.
	 */
	private final DsmAttribute getOrCreateAttr(ElementDef elem)
	{
		DsmAttribute result = null ;
		if (this.attrCache != null)
		{
			result = (DsmAttribute) this.attrCache.get(elem.getQName());
		}
		else
		{
			this.attrCache = new HashMap();
		}
		if (result == null)
		{
			// Default-value nodes share the cache with present-attribute nodes under the same
			// qualified name. Whichever is created first is the one returned later.
			this.attrCache.put(result = 
				new DsmAttribute(this, elem), result);
		}
		return (result);
	}

	/**
	 * Returns the cached attribute node for a DOM attribute,
	 * creating it if needed.
	 */
	private final DsmAttribute getOrCreateAttrNode(Attr attr, 
			QName qname, ElementDef elem)
	{
		DsmAttribute result = null ;
		if (this.attrCache != null)
		{
			result = (DsmAttribute) this.attrCache.get(qname);
		}
		else
		{
			this.attrCache = new HashMap();
		}
		if (result == null)
		{
			this.attrCache.put(result = 
				new DsmAttribute(this, attr, qname, elem), result);
		}
		return (result);
	}
	
	/**
	 * Utility method for checking if a DOM attribute is
	 * present or declared with a default value.
	 * 
	 *  @param name to look for among expanded names
	 *  @return <code>boolean</code> indicator
	 */
	@Override
	public final boolean hasAttribute(String name)
	{
		QName      qname = this.model.parseQName(QName.blank, name);
		ElementDef elem ;
		// Does the attribute exist in the document ?
		boolean    test;
		// True if present in the document, or if the declaration gives a default value. Whether
		// the value parses is not checked.
		if (! (test = (qname.namespaceURI != null
			? ((Element) this.node).hasAttributeNS(
				qname.namespaceURI, qname.localName)
			: ((Element) this.node).hasAttribute(qname.fullName)))
			&&
			this.elementType != null // May be bound by definition ?
			)
		{
			test = (elem = this.elementType.getAttribute(qname)) != null
				&& elem.defaultValue != null;
		}
		return test;
	}
	
                                       
	@Override
	public final boolean hasAttribute(ChildDefinition elem)
	{
		QName qname = ((ElementDef) elem).getQName();
		boolean    test;
		// The test covers presence or a declared default only, without parsing the value.
		if (! (test = (qname.namespaceURI != null
			? ((Element) this.node).hasAttributeNS(
				qname.namespaceURI, qname.localName)
			: ((Element) this.node).hasAttribute(qname.fullName)))
			// Absent and without default value
			&&
			((ElementDef) elem).defaultValue == null
			)
		{
			test = false;
		}
		else
		{
			test = true;
		}
		return test;
	}

	/**
	 * Utility method for removing a DOM attribute
	 * 
	 * @param name to remove
	 */
	@Override
	public final boolean removeAttribute(String name)
		throws DSMException
	{
		QName qname = this.model.parseQName(QName.blank, name);
		
		boolean fqname;
		Element global ;
		if (qname.namespaceURI != null)
		{
			global  = (Element) this.node;
			fqname = true;
		}
		else
		{
			global = (Element) this.node;
			fqname  = false;
		}
		Attr attr;
		if ( (attr = (fqname)
			? global.getAttributeNodeNS(qname.namespaceURI,qname.localName)
			: global.getAttributeNode(qname.fullName)) == null)
			return false;
		// Handle xmlns definitions being removed
		if (name.startsWith("xmlns"))
		{
			if (name.length()== 5)
				this.context.refreshBinding(global, StringUtil.EMPTY);
			else
			if (name.charAt(5) == ':')
				this.context.refreshBinding(global, name.substring(6));
		}
		// Perform removal
		try
		{
			if (fqname)
			{
				global.removeAttributeNS(qname.namespaceURI, qname.localName);
			}
			else
			{
				global.removeAttribute(qname.fullName);
			}
		}
		catch (DOMException ex) { throw new DSMException(ex.toString()); }
		// Clear cached attribute object
		if (this.attrCache != null)
		{
			// Reference must be cleared
			this.attrCache.remove(qname);
		}
		return true;
	}
	
	/**
	 * Return <code>true</code> if the attribute has a value that
	 * would be resolved through direct source or default value
	 * retrieval.
	 * 
	 * @param  expr
	 * @return <code>true</code>if the attribute has a value.
	 */
	@Override
	public final boolean isAttributeSet(String expr)
	{
		boolean  result = false;
		QName    qname = this.model.parseQName(QName.blank, expr);
		Attr attr    = this.findAttr(qname);
		ElementDef def = (this.elementType != null)
			? this.elementType.getAttribute(qname)
			: null;
		String val = null;
		
		if (def != null)
		{
			// get default is necessary
			if ((val = (attr != null) 
				? attr.getValue() 
				: def.defaultValue) != null)
			{
				// The attribute counts as set only if the resolver yields a non-null result. A
				// present but unparseable value gives false.
				if (def.isRequired())
				{
					// Resolve as a list
					result = (def.resolver.parseList(val, this, attr) != null);
				}
				else
				{
					// Single interpreted instance
					result = (def.resolver.parseForNode(val, this, attr) != null);
				}
			}
		}
		else
		{
			// Undeclared attributes are set whenever they are present in the DOM.
			if (attr != null && attr.getValue() != null)
			{
				result = true;
			}
		}
		return (result);
	}
	
	/**
	 * Return <code>true</code> if the attribute defined by
	 * <code>elem</code> has a value that resolves through direct
	 * source or default value retrieval.
	 * 
	 * @param  elem
	 * @return <code>true</code> if the attribute has a value.
	 */
	@Override
	public final boolean isAttributeSet(ChildDefinition elem)
	{
		final ElementDef def = (ElementDef) elem;
		// Check for any present value
		Attr    attr;
		String  val ;
		boolean test;
		if ((val = ((attr = this.findAttr(def.getQName())) != null)
			? attr.getValue() 
			: def.defaultValue) == null)
		{
			test = false;
		}
		else
		{
			// Resolve value through default typing
			if (def.isRequired())
			{
				// Resolve as a list
				test = (def.resolver.parseList(val, this, attr) != null);
			}
			else
			{
				// Single interpreted instance
				test = (def.resolver.parseForNode(val, this, attr) != null);
			}
		}
		return (test);
	}

	/**
	 * Method for checking node attributes based on an expanded
	 * name and an <code>Object</code> matching criteria.
	 * <p>
	 * If the value is <code>null</code> the attribute will be
	 * tested for a <code>null</code> value.
	 *
	 * @param  expr
	 * @param  val to be matched against.
	 * @return boolean test result.
	 */
	@Override
	public final boolean matchesAttribute(String expr, Object val)
	{
		QName    qname = this.model.parseQName(QName.blank, expr);
		Attr attr    = this.findAttr(qname);
		ElementDef def = (this.elementType != null) 
			? this.elementType.getAttribute(qname)
			: null;
		String set = null;
		if (def != null)
		{
			// get default is necessary
			if ((set = (attr != null) 
				? attr.getValue() 
				: def.defaultValue) != null)
			{
				// A null val matches a null parse result. For lists, it matches if any entry is
				// null.
				if (! def.isRequired())
				{
					// Single interpreted instance
					Object obj = def.resolver.parseForNode(set, this, attr);
					// null-safe matching
					if (val != null)
					{
						// Use equals test
						return (val.equals(obj));
					}
					else
					{
						return (obj == null);
					}
				}
				else
				{
					Object[] m;
					// Resolve as a list
					if ((m = def.resolver.parseList(set, this, attr)) != null)
					{
						// null-safe matching
						if (val != null)
						{
							// Use equals test
							for (int i=0, j=m.length; i < j; i++)
							{
								if (val.equals(m[i]))
								{
									// Matched one of the objects
									return (true);
								}
							}
						}
						else
						{
							// Check for null entry
							for (int i=0, j=m.length; i < j; i++)
							{
								if (m[i] == null)
								{
									// Matched one of the objects
									return (true);
								}
							}
						}
					}
				}
			}
		}
		else
		{
			// Without a declaration the raw string is compared, so the number 5 does not match
			// "5".
			if (attr != null)
			{
				// Resolve as String
				set = attr.getValue();
				// null-safe matching
				if (val != null)
				{
					// Use equals test
					return (val.equals(set));
				}
				else
				{
					return (set == null);
				}
			}
		}
		return (false);
	}

	/**
	 * Method for checking node attributes based on a model and
	 * and <code>Object</code> matching criteria.
	 * 
	 * @param  elem
	 * @param  val
	 * @return boolean test result.
	 */
	@Override
	public final boolean matchesAttribute(ChildDefinition elem, Object val)
	{
		final ElementDef def = (ElementDef) elem;
		String set ;
		Attr attr;
		if ((set = ((attr = this.findAttr(def.getQName())) != null)
			? attr.getValue() 
			: def.defaultValue) != null)
		{
			if (! def.isRequired())
			{
				// Single interpreted instance
				Object  obj  = def.resolver.parseForNode(set, this, attr);
				// null-safe matching
				if (val != null)
				{
					// Use equals test
					return (val.equals(obj));
				}
				else
				{
					return (obj == null);
				}
			}
			else
			{
				Object[] m;
				// Resolve as a list
				if ((m = def.resolver.parseList(set, this, attr)) != null)
				{
					// null-safe matching
					if (val != null)
					{
						// Use equals test
						for (int i=0, j=m.length; i < j; i++)
						{
							if (val.equals(m[i]))
							{
								// Matched one of the objects
								return (true);
							}
						}
					}
					else
					{
						// Check for null entry
						for (int i=0, j=m.length; i < j; i++)
						{
							if (m[i] == null)
							{
								// Matched one of the objects
								return (true);
							}
						}
					}
				}
			}
		}
		return (false);
	}
	
	/**
	 * Retrieves the attribute's value without creating an
	 * attribute node.
	 * 
	 * @param  expr
	 * @return <code>Object</code>
	 */
	@Override
	public final Object getAttributeValue(String expr)
	{
		Object result = null;
		QName  qname  = this.model.parseQName(QName.blank, expr);
		Attr attr   = this.findAttr(qname);
		ElementDef def    = (this.elementType != null) 
			? this.elementType.getAttribute(qname)
			: null;
		String set = null;
		if (def != null)
		{
			if ((set = (attr != null) 
				? attr.getValue() 
				: def.defaultValue) != null)
			{
				if (def.isRequired())
				{
					Object[] m;
					// Resolve as a list
					if ((m = def.resolver.parseList(set, this, attr)) != null)
					{
						// Only the first entry of a multi-valued attribute is returned.
						result = m[0];
					}
				}
				else
				{
					// Single interpreted instance
					result = def.resolver.parseForNode(set, this, attr);
				}
			}
		}
		else
		{
			if (attr != null)
			{
				// Resolve as String
				result = attr.getValue();
			}
		}
		return (result);
	}

	/**
	 * Retrieves the attribute's value without creating an
	 * attribute node.
	 * 
	 * @param  elem
	 * @return <code>Object</code>
	 */
	@Override
	public final Object getAttributeValue(ChildDefinition elem)
	{
		Object result = null;
		Attr attr;
		final ElementDef def = (ElementDef) elem;
		// Check DOM for matched string content
		String val ;
		if ((val = ((attr = this.findAttr(def.getQName())) != null) 
			? attr.getValue() // Preset 
			: def.defaultValue) != null)
		{
			// Resolve value through default typing
			if (def.isRequired())
			{
				// Resolve as a list
				Object[] m;
				if ((m = def.resolver.parseList(val, this, attr)) != null)
				{
					// From array for indexed types
					result = m[0];
				}
			}
			else
			{
				// Single interpreted instance
				result = def.resolver.parseForNode(val, this, attr);
			}
		}
		return (result);
	}
	
	/**
	 * Retrieves the attribute's values without creating an
	 * attribute node.
	 * <p>
	 * For single-valued typings the one value is wrapped into
	 * an array.
	 * 
	 * @param  expr
	 * @return value
	 */
	@Override
	public final Object[] getAttributeValues(String expr)
	{
		Object[] result = null;
		QName qname = this.model.parseQName(QName.blank, expr);
		Attr attr   = this.findAttr(qname);
		// Local definition for element
		ElementDef theDef = (this.elementType != null) 
			? this.elementType.getAttribute(qname)
			: null;
		String val  = null;

		if (theDef != null)
		{
			// Resolve through named definition
			if ((val = (attr != null) 
				? attr.getValue() 
				: theDef.defaultValue) != null)
			{
				ValueConverter valCh = theDef.resolver;
				if (theDef.isRequired())
				{
					// Resolve as a list
					result = valCh.parseList(val, this, attr);
				}
				else
				{
					// Single interpreted instance
					result = valCh.newArray(valCh.parseForNode(val, this, attr));
				}
			}
		}
		else
		{
			// Resolve as scalar
			if (attr != null)
			{
				if ((val = attr.getValue()) != null)
				{
					// Undeclared attributes come back as a one-element array holding the raw
					// string.
					result = new Object[] { val };
				}
			}
		}
		return (result);
	}

	/**
	 * Retrieves the attribute's values without creating an
	 * attribute node.
	 * <p>
	 * For single-valued typings the one value is wrapped into
	 * an array.
	 * 
	 * @param  elem
	 * @return value
	 */
	@Override
	public final Object[] getAttributeValues(ChildDefinition elem)
	{
		Object[] result = null;
		// Declaration for element
		Attr attr;
		final ElementDef theDef = (ElementDef) elem;
		String set ;
		if ((set = ((attr = this.findAttr(theDef.getQName())) != null) 
			? attr.getValue() 
			: theDef.defaultValue) != null)
		{
			ValueConverter valCh = theDef.resolver;
			if (theDef.isRequired())
			{
				// Resolve as a list
				result = valCh.parseList(set, this, attr);
			}
			else
			{
				// Single interpreted instance
				result = valCh.newArray(valCh.parseForNode(set, this, attr));
			}
		}
		return (result);
	}
	
	/**
	 * Retrieve the natural presentation value for a field.
	 */
	@Override
	public final Object getAttributeRaw(String expr)
	{
		Object result = null;
		Attr attr ;
		QName qname  = this.model.parseQName(QName.blank, expr);
		attr       = this.findAttr(qname);
		ElementDef def = (this.elementType != null) 
			? this.elementType.getAttribute(qname)
			: null;
		String set = null;
		if (def != null)
		{
			if ((set = (attr != null) 
				? attr.getValue() 
				: def.defaultValue) != null)
			{
				// Multi-valued attributes return the whole array here, not just the first entry.
				if (def.isRequired())
				{
					// Resolve as a list
					result = def.resolver.parseList(set, this, attr);
				}
				else
				{
					// Single interpreted instance
					result = def.resolver.parseForNode(set, this, attr);
				}
			}
		}
		else
		{
			if (attr != null)
			{
				result = attr.getValue();
			}
		}
		return (result);
	}
	
	/**
	 * Retrieve the natural presentation value for a field. 
	 */
	@Override
	public final Object getAttributeRaw(ChildDefinition elem)
	{
		Object result = null;
		// Declaration for element
		String set ;
		Attr attr;
		final ElementDef nodeD = (ElementDef) elem;
		if ((set = ((attr = this.findAttr(nodeD.getQName())) != null) 
			? attr.getValue() 
			: nodeD.defaultValue) != null)
		{
			// Has a value to interpret
			if (nodeD.isRequired())
			{
				// Resolve as a list
				result = nodeD.resolver.parseList(set, this, attr);
			}
			else
			{
				// Single interpreted instance
				result = nodeD.resolver.parseForNode(set, this, attr);
			}
		}
		return result;
	}
	
	/**
	 * Create an iteration of the specified DOM attributes, each
	 * as a <code>DsmAttribute</code> instance.
	 * <p>
	 * The <code>DSMAttr</code>s are returned regardless of matched
	 * schema presence.
	 * 
	 * @return <code>Iterator</code> of attribute nodes.
	 */
	@Override
	public final Iterator getAttributes()
	{
		List atts = new ArrayList();
		NamedNodeMap attrs;
		Attr attr;
		if ((attrs = ((Element) this.node).getAttributes()) != null)
		{
			// Create a list
			for (int i=0, j=attrs.getLength(); i < j; i++)
			{
				// Only attributes specified in the document
				if ((attr = (Attr)attrs.item(i)).getSpecified())
				{
					ElementDecl decl = this.elementType; // May be null
					DsmAttribute attrNode = null;
					QName qname = this.model.getNodeQName(QName.blank, attr);
					if (this.attrCache != null)
					{
						attrNode = (DsmAttribute) this.attrCache.get(qname);
					}
					else
					{
						this.attrCache = new HashMap();
					}
					// Nodes are cached per qualified name, so repeated iterations return the same
					// instances.
					if (attrNode == null)
					{
						this.attrCache.put(attrNode = 
							new DsmAttribute(this, attr, qname, decl), attrNode);
					}
					atts.add(attrNode);
				}
			}
		}
		return (atts.iterator());
	}
	
	/**
	 * Checks for the existence of a specified XML attribute in
	 * the current node's attribute container.
	 * 
	 * @param  name of the attribute to retrieve.
	 * @return <code>true</code> if exists, <code>false</code> otherwise.
	 */
	@Override
	public final boolean hasAttributeNamed(String name)
	{
		Attr attnode;
		if ((attnode = 
			((Element) this.node).getAttributeNode(name)) != null &&
			attnode.getSpecified())
			return true;
		else
			return false;
	}

	/**
	 * Retrieves an XML attribute's plain DOM value.
	 * 
	 * @param  name of the attribute to retrieve.
	 * @return value of the attribute
	 */
	@Override
	public final String getXmlAttribute(String name)
	{
		// DOM returns an empty string, not null, for an absent attribute.
		return (((Element) this.node).getAttribute(name));
	}

	/**
	 * Sets an XML attribute's value and returns the previous one.
	 * 
	 * @param  name  attribute name to be affected.
	 * @param  value new value for the attribute.
	 * @return last attribute value.
	 * @exception DSMException for node damage.
	 */
	@Override
	public final String setXmlAttribute(String name, String value)
		 throws DSMException
	{
		String   result;
		Element  parent;
		result = ((parent = (Element) this.node).getAttribute(name));
		
		try
		{
			parent.setAttribute(name, value);
		}
		catch (DOMException dom)
		{
			throw new DSMException(dom.toString());
		}
		
		// Reset a cached attribute node for this attribute
		DsmAttribute attr;
		// The lookup runs after setAttribute, so the attribute node exists for qualifyAttr. The
		// cached node is released but kept in the cache.
		if (this.attrCache != null &&
			(attr = (DsmAttribute)this.attrCache.get(
				this.model.getNodeQName(
					QName.blank, 
					parent.getAttributeNode(name)))
					) != null)
		{
			// Reset the cached reference
			attr.release();
		}
		
		// Handle xmlns definitions being changed
		if (name.startsWith("xmlns"))
		{
			if (name.length() == 5)
				this.context.refreshBinding(parent, StringUtil.EMPTY);
			else
			if (name.charAt(5)==':')
				this.context.refreshBinding(parent, name.substring(6));	
		}
		// Return original value
		return (result);
	}

	/**
	 * Removes the attribute of the given name and returns its
	 * value if present, otherwise the empty value.
	 * 
	 * @param  expr name of the attribute to retrieve and remove.
	 * @return value of the attribute removed.
	 * @exception DSMException for node damage.
	 */
	@Override
	public final String removeXmlAttribute(String expr)
		throws DSMException
	{
		String   result;
		Element  parent;
		Attr attr ;
		
		if ((attr = (parent = (Element) this.node)
			.getAttributeNode(expr)) != null)
		{
			// Retrieve the old and return it
			result = attr.getValue();
			
			try
			{
				parent.removeAttributeNode(attr);
			}
			catch (DOMException ioe) 
			{ 
				throw new DSMException(ioe.toString()); 
			}
			
			if (this.attrCache != null)
			{
				// Reference must be cleared
				this.attrCache.remove(this.model.getNodeQName(QName.blank, attr));
			}
			// Handle xmlns definitions being removed
			if (expr.startsWith("xmlns"))
			{
				if (expr.length() == 5)
					this.context.refreshBinding(parent, StringUtil.EMPTY);
				else
				if (expr.charAt(5)==':')
					this.context.refreshBinding(parent, expr.substring(6));
			}
		}
		else
		{
			// Return the empty reference
			result = StringUtil.EMPTY;
		}
		return (result);
	}

	
}
