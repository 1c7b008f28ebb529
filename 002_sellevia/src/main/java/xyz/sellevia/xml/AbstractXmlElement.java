/*
 * Wraps one W3C DOM node as an element of the DSM model and answers child, count, parent and
 * ancestor queries by walking the DOM tree. Each wrapper registers itself on its node under the
 * "XMLModelElement" user-data key, and the traversals reuse that wrapper before creating a new
 * one. Element children are matched to element declarations by qualified name, using the parent
 * declaration's child references and the renamed and recursive flags. Every other DOM node type is
 * matched through model.elementsByIndex, an array indexed by DOM node type code. Namespace
 * bindings kept under the "NS_BINDINGS" user-data key come before the DOM children when the model
 * has a namespaceType. The attribute and value accessors defined here report absence, and
 * removeAttribute always throws.
 */
package xyz.sellevia.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import xyz.sellevia.api.dsm.ChildDefinition;
import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMAttr;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMElementType;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.util.StringUtil;

public abstract class AbstractXmlElement implements ParseContext, XmlElement
{
	/**
	 * Document set that supplies the type model; getDocument and getTypeLookup both return it.
	 */
	protected XmlDocumentSet dsm;
	/**
	 * Copied from dsm.type when the object is built, so it stays fixed even if the document set's
	 * type changes later.
	 */
	protected XmlDocumentType model;
	/**
	 * Stays null for wrappers built from a document set alone; matchesPair then returns false and
	 * getValueString returns null.
	 */
	protected XmlDocumentModel context=null;
	
	/**
	 * May stay null; toString then falls back to elementType for its text.
	 */
	protected Node node=null;
	
	/**
	 * Set only together with elementType in setElementType, so both describe the same declaration.
	 */
	protected QName qname;
	protected ElementDecl elementType=null;
	
	AbstractXmlElement(XmlDocumentSet dsm)
	{
		super();
		this.dsm=dsm;
		model=dsm.type;
	}

	/**
	 * Registers this object on the DOM node so later traversals find this wrapper and don't build
	 * a second one; the null handler means no callback runs when the node is cloned, imported or
	 * renamed.
	 */
	AbstractXmlElement(XmlDocumentSet dsm,Node node)
	{
		this(dsm);
		if(node!=null)
		{
			this.node=node;
			node.setUserData("XMLModelElement",this,null);
		}
	}

	/**
	 * The document set comes from the owning model, so context.dsm must already be set when this
	 * runs.
	 */
	AbstractXmlElement(XmlDocumentModel context)
	{
		this(context.dsm);
		this.context=context;
	}

	AbstractXmlElement(XmlDocumentModel context,Node node)
	{
		this(context);
		if(node!=null)
		{
			this.node=node;
			node.setUserData("XMLModelElement",this,null);
		}
	}
	
	/**
	 * getTypeName and getDisplayName read qname, while getType and getComponent read elementType;
	 * setting both here keeps them in step.
	 */
	void setElementType(ElementDecl decl)
	{
		qname=decl.qname;
		elementType=decl;
	}

	@Override
	public final ElementDecl getComponent()
	{
		return elementType;
	}

	@Override
	public final Node getDomNode()
	{
		return node;
	}
	
	@Override
	public final boolean matchesPair(String nsPrefix,String nsBase)
	{
		// Prefix binding is handled by the owning model for this node; without a model nothing can
		// be bound, so the result is false.
		if(context!=null)
		{
			return context.bindPrefix(node,nsPrefix,nsBase);
		}
		return false;
	}
	
	@Override
	public final String getValueString()
	{
		if(context!=null)
		{
			return context.getDefaultNamespace(node);
		}
		return null;
	}
	
	@Override
	public final QName getQName()
	{
		return qname;
	}
	
	@Override
	public final XmlDocumentSet getTypeLookup()
	{
		return dsm;
	}

	@Override
	public final XmlDocumentType getSchema()
	{
		return model;
	}

	@Override
	public final XmlDocumentModel getOwnerModel()
	{
		return context;
	}
	
	@Override
	public final boolean matchesModel(XmlDocumentModel model)
	{
		return false;
	}

	@Override
	public final AbstractXmlElement getProcessor()
	{
		return this;
	}
	
	/**
	 * The attribute queries and edits below report that nothing is there: false or null, with no
	 * change made.
	 */
	@Override
	public boolean hasAttributeNamed(String nameFull)
	{
		return false;
	}

	@Override
	public String getXmlAttribute(String nameFull)
	{
		return null;
	}

	@Override
	public String setXmlAttribute(String name,String value) throws DSMException
	{
		return null;
	}
	
	@Override
	public String removeXmlAttribute(String nameFull) throws DSMException
	{
		return null;
	}
	
	@Override
	public final DSM getDocument()
	{
		return dsm;
	}

	/**
	 * Calls through the DSM interface are ignored, so only setElementType changes what getType
	 * returns.
	 */
	@Override
	public final void setType(DSMElementType type)
	{
	}

	@Override
	public final DSMElementType getType()
	{
		return elementType;
	}

	@Override
	public final boolean appendChild(DSMElement child)
	{
		return false;
	}

	@Override
	public final Iterator getAncestors()
	{
		return null;
	}
	
	/**
	 * Lists namespace bindings first, then wrappers for each DOM child in document order: every
	 * element child, plus any other node whose type code has a declaration in elementsByIndex.
	 */
	@Override
	public Iterator getChildren() throws DSMException
	{
		List list=null;
		
		// Bindings only hang on element nodes; the stored list is cloned so adding children below
		// never changes the list kept on the node.
		if(model.namespaceType!=null && node.getNodeType()==Node.ELEMENT_NODE)
		{
			ArrayList ns=(ArrayList)node.getUserData("NS_BINDINGS");
			if(ns!=null) list=(ArrayList)ns.clone();
		}

		ElementNode element=null;
		// elementsByIndex is indexed by DOM node type code; for example, a comment node (type 8)
		// is listed only when the array is longer than 8 and entry 8 is not null.
		ElementDecl children[]=model.elementsByIndex;
		ElementDecl ref=null;
		int idx=0, len=children.length;

		TagNode xml=null;
		for(Node child=node.getFirstChild(); child!=null; child=child.getNextSibling())
		{
			idx=child.getNodeType();
			
			if(idx==Node.ELEMENT_NODE)
			{
				// Reuses the wrapper already on the node; a new ElementNode is built from this
				// element's declaration only when none is registered.
				element=(ElementNode)child.getUserData("XMLModelElement");
				if(element==null)
				{
					element=new ElementNode(context,elementType,(Element)child);
				}
				
				if(list==null) list=new ArrayList();
				list.add(element);
			}
			else if(idx>=0 && idx<len)
			{
				if((ref=children[idx])!=null)
				{
					xml=(TagNode)child.getUserData("XMLModelElement");
					if(xml==null)
					{
						// createNode may return null, and then the node is left out of the list.
						xml=ref.createNode(context,child);
					}
					if(xml!=null)
					{
						if(list==null) list=new ArrayList();
						list.add(xml);
					}
				}
			}
		}
		
		// A shared empty iterator is returned when nothing matched, so callers never get null.
		if(list!=null) return list.iterator();
		return DSMElement.EMPTY_ITERATOR;
	}

	/**
	 * Returns only the children matching one requested type: a top-level type with an index
	 * matches by DOM node type, the namespace type yields the stored bindings, and any other type
	 * matches element children by name.
	 */
	@Override
	public Iterator getChildren(GOMElementType type) throws DSMException
	{
		List list=new ArrayList();

		ElementDecl decl=(ElementDecl)type.getDSMElementType();
		int idx=0;

		if(decl.topLevel)
		{
			idx=decl.index;
			if(idx>=0)
			{
				for(Node child=node.getFirstChild(); child!=null; child=child.getNextSibling())
				{
					if(child.getNodeType()==idx)
					{
						TagNode xml=(TagNode)child.getUserData("XMLModelElement");
						if(xml==null) xml=decl.createNode(context,child);
						if(xml!=null) list.add(xml);
					}
				}
			}
			else if(decl==model.namespaceType)
			{
				List ns=(List)node.getUserData("NS_BINDINGS");
				if(ns!=null) list.addAll(ns);
			}
		}
		else
		{
			// No parent declaration is used when this element has none or has a top-level one;
			// matching then relies on the renamed flag alone.
			ElementDecl parent=
			(elementType==null || elementType.topLevel ? null : elementType);
			
			if(decl.inline)
			{
				// For an inline type, refs maps each member's qualified name to its declaration,
				// so one lookup checks the child against all members.
				HashMap refs=decl.refs;

				ElementDecl found=null;
				for(Node child=node.getFirstChild(); child!=null; child=child.getNextSibling())
				{
					if(child.getNodeType()!=Node.ELEMENT_NODE) continue;
					
					// getNodeQName fills the shared emptyName with the child's name, and that
					// object is then used as the lookup key.
					found=(ElementDecl)refs.get(model.getNodeQName(emptyName,child));
					if(found==null) continue;
					
					ElementNode result=null;
					
					if(parent!=null)
					{
						// This local model hides the field of the same name for the rest of the
						// block. When the parent declares this child name, that declaration
						// decides: the child is accepted only if it is the member found or
						// descends from the requested type.
						ElementModel model=parent.getChildRef(emptyName);
						if(model!=null)
						{
							ElementDecl ref=model.getDefinition();
							if(ref!=found && !ref.hasAncestor(decl)) continue;
							
							result=(ElementNode)child.getUserData("XMLModelElement");
							if(result==null)
							{
								result=new ElementNode(context,(Element)child,emptyName,model);
							}
							list.add(result);
							continue;
						}
						// With no declared reference, a non-recursive parent excludes the child; a
						// recursive one falls through to the global declaration.
						if(!parent.recursive) continue;
					}
					
					// A renamed declaration is never matched by its global name alone.
					if(!found.renamed)
					{
						result=(ElementNode)child.getUserData("XMLModelElement");
						if(result==null)
						{
							result=new ElementNode(context,(Element)child,emptyName,found);
						}
						list.add(result);
					}
				}
			}
			else
			{
				QName qname=decl.qname;
				
				ElementNode result=null;
				ElementModel ref=null;
				for(Node child=node.getFirstChild(); child!=null; child=child.getNextSibling())
				{
					if(child.getNodeType()!=Node.ELEMENT_NODE) continue;
					if(!qname.equals(model.getNodeQName(emptyName,child))) continue;

					result=null;
					if(parent!=null)
					{
						ref=parent.getChildRef(emptyName);
						if(ref!=null)
						{
							// The parent's declaration for this name must be exactly the requested
							// type; anything else is skipped, and the global check below is not
							// tried.
							if(ref.getDefinition()!=decl) continue;

							result=(ElementNode)child.getUserData("XMLModelElement");
							if(result==null)
							{
								result=new ElementNode(context,(Element)child,emptyName,ref);
							}
							list.add(result);
							continue;
						}
						if(!parent.recursive) continue;
					}
					
					if(!decl.renamed)
					{
						result=(ElementNode)child.getUserData("XMLModelElement");
						if(result==null)
						{
							result=new ElementNode(context,(Element)child,emptyName,decl);
						}
						list.add(result);
					}
				}
			}
		}

		return list.iterator();
	}

	/**
	 * Handles several requested types in one pass over the children. Top-level types other than
	 * the namespace type go to dataTypes, and all others go to schemaTypes; both arrays are sized
	 * by types.length as an upper bound.
	 */
	@Override
	public Iterator getChildren(GOMElementType[] types) throws DSMException
	{
		List list=new ArrayList();
		
		ElementDecl[] dataTypes=null;
		ElementDecl[] schemaTypes=null;
		
		int dLen=0, sLen=0;
		
		ElementDecl decl=null;
		for(GOMElementType type: types)
		{
			decl=(ElementDecl)type.getDSMElementType();
			if(decl.topLevel)
			{
				// Namespace bindings are added while the types are sorted, so they come before all
				// DOM children in the result.
				if(decl==model.namespaceType)
				{
					List ns=(List)node.getUserData("NS_BINDINGS");
					if(ns!=null) list.addAll(ns);
				}
				else
				{
					if(dataTypes==null) dataTypes=new ElementDecl[types.length];
					dataTypes[dLen++]=decl;					
				}
			}
			else
			{
				if(schemaTypes==null) schemaTypes=new ElementDecl[types.length];
				schemaTypes[sLen++]=decl;
			}
		}
		
		ElementDecl parent=
		(elementType==null || elementType.topLevel ? null : elementType);
		
		TagNode xml=null;
		int j;
		
		ElementNode element=null;
		ElementModel model=null;
		short nodeType;
		for(Node child=node.getFirstChild(); child!=null; child=child.getNextSibling())
		{
			nodeType=child.getNodeType();
			if(nodeType==Node.ELEMENT_NODE)
			{
				// With no schema types requested, element children can't match and are skipped
				// before any name lookup.
				if(sLen==0) continue;
				
				this.model.getNodeQName(emptyName,child);

				decl=null;
				
				// Scans the requested types from last to first, and the first hit wins. For
				// example, with types [A,B] that both declare the child's name, j goes from 2 to
				// 1, so B is tried first and j is left at 1 for the checks below.
				j=sLen;
				while(--j>=0)
				{
					if(schemaTypes[j].inline)
					{
						decl=(ElementDecl)schemaTypes[j].refs.get(emptyName);
						if(decl!=null) break;
					}
					else
					{
						if(!emptyName.equals(schemaTypes[j].qname)) continue;
						decl=schemaTypes[j];
						break;
					}
				}

				if(decl==null) continue;
				
				element=null;
				if(parent!=null)
				{
					model=parent.getChildRef(emptyName);
					if(model!=null)
					{
						ElementDecl ref=model.getDefinition();
						
						if(ref==decl)
						{
							element=(ElementNode)child.getUserData("XMLModelElement");
							if(element==null)
							{
								element=new ElementNode(context,(Element)child,emptyName,model);
							}
							list.add(element);
							continue;
						}
						
						// When the parent's declaration differs from the one matched, types at
						// index j and below are retried: an inline type accepts a declaration that
						// descends from it, and any other type needs the very same declaration.
						do
						{
							ElementDecl requestedType=schemaTypes[j];
							if(requestedType.inline? ref.hasAncestor(requestedType) : ref==requestedType)
							{
								element=(ElementNode)child.getUserData("XMLModelElement");
								if(element==null)
								{
									element=new ElementNode(context,(Element)child,emptyName,model);
								}
								list.add(element);
								break;
							}
						}
						while(--j>=0);
						// A declared child reference is final, so the global renamed check below
						// is never reached for this child.
						continue;
					}
					if(!parent.recursive) continue;
				}
				
				if(decl.renamed)
				{
					// A renamed match counts only if useLocalName is set and a lower-indexed
					// requested type matches the same name without being renamed; j<0 means none
					// was found.
					if(!decl.useLocalName) continue;
					
					// look for another requested type matching this element that is not renamed
					while(--j>=0)
					{
						if(schemaTypes[j].inline)
						{
							decl=(ElementDecl)schemaTypes[j].refs.get(emptyName);
							if(decl==null || decl.renamed) continue;
						}
						else
						{
							if(!emptyName.equals(schemaTypes[j].qname) || schemaTypes[j].renamed) continue;
							decl=schemaTypes[j];
						}
						break;
					}
					if(j<0) continue;
				}
				
				element=(ElementNode)child.getUserData("XMLModelElement");
				if(element==null)
				{
					element=new ElementNode(context,(Element)child,emptyName,decl);
				}
				list.add(element);
			}
			else
			{
				// Non-element nodes are checked against each requested data type, again from last
				// to first, by comparing the DOM node type with decl.index.
				if(dLen==0) continue;
				
				j=dLen;
				do
				{
					decl=dataTypes[--j];
					if(nodeType==decl.index)
					{
						xml=(TagNode)child.getUserData("XMLModelElement");
						if(xml==null) xml=decl.createNode(context,child);
						if(xml!=null) list.add(xml);
					}
				}
				while(j>0);
			}
		}
	
		return list.iterator();
	}

	/**
	 * Counts the same categories as getChildren(), except that a text node counts only when
	 * model.textType is set and its data is not empty. For example, children <a/>, an empty text,
	 * "x" and an undeclared comment give 1+1=2, plus any bindings.
	 */
	@Override
	public int getChildCount() throws DSMException
	{
		int count=0;

		if(model.namespaceType!=null && node.getNodeType()==Node.ELEMENT_NODE)
		{
			List ns=(List)node.getUserData("NS_BINDINGS");
			if(ns!=null) count+=ns.size();
		}

		ElementDecl dataText=model.textType;
		ElementDecl children[]=model.elementsByIndex;
		
		String value=null;
		int len=children.length;
		short type=0;
		
		for(Node child=node.getFirstChild(); child!=null; child=child.getNextSibling())
		{
			switch(type=child.getNodeType())
			{
				case Node.ELEMENT_NODE:
					count++;
					break;
				case Node.TEXT_NODE:
					try
					{
						if(dataText!=null && (value=((Text)child).getData())!=null && value.length()>0) count++;
					}
					catch(DOMException e)
					{
						// DOM failures while reading text are rethrown as DSMException, carrying
						// the original exception's text.
						throw new DSMException(e.toString());
					}
					break;
				default:
					if(type>=0 && type<len && children[type]!=null) count++;
			}
		}

		return count;
	}
	
	/**
	 * Counts the same children that getChildren(type) would return without building wrappers; for
	 * the text node type, empty text nodes are not counted.
	 */
	@Override
	public int countChildren(GOMElementType type) throws DSMException
	{
		int count=0;

		ElementDecl decl=(ElementDecl)type.getDSMElementType();
		int index=0;

		if(decl.topLevel)
		{
			if((index=decl.index)>=0)
			{
				if(index==Node.TEXT_NODE)
				{
					String data;
					for(Node child=node.getFirstChild(); child!=null; child=child.getNextSibling())
					{
						if(child.getNodeType()==Node.TEXT_NODE)
						{
							try
							{
								if((data=((Text)child).getData())!=null && data.length()>0) count++;
							}
							catch(DOMException e)
							{
								throw new DSMException(e.toString());
							}
						}
					}
				}
				else
				{
					for(Node child=node.getFirstChild(); child!=null; child=child.getNextSibling())
					{
						if(child.getNodeType()==index) count++;
					}
				}
			}
			else if(decl==model.namespaceType)
			{
				List ns=(List)node.getUserData("NS_BINDINGS");
				if(ns!=null) count+=ns.size();
			}
		}
		else
		{
			ElementDecl parent=
			(elementType==null || elementType.topLevel ? null : elementType);
			
			if(decl.inline)
			{
				HashMap refs=decl.refs;

				ElementDecl found=null;
				for(Node child=node.getFirstChild(); child!=null; child=child.getNextSibling())
				{
					if(child.getNodeType()!=Node.ELEMENT_NODE) continue;
					
					found=(ElementDecl)refs.get(model.getNodeQName(emptyName,child));
					if(found==null) continue;
					
					if(parent!=null)
					{
						ElementModel model=parent.getChildRef(emptyName);
						if(model!=null)
						{
							ElementDecl ref=model.getDefinition();
							// Counts a child when the parent's declaration is the member found or
							// descends from the requested type; in either case a declared
							// reference ends the check for this child.
							if(ref==found || ref.hasAncestor(decl)) count++;
							continue;
						}
						if(!parent.recursive) continue;
					}
					
					if(!found.renamed)
					{
						count++;
					}
				}
			}
			else
			{
				QName qname=decl.qname;
				for(Node child=node.getFirstChild(); child!=null; child=child.getNextSibling())
				{
					if(child.getNodeType()!=Node.ELEMENT_NODE) continue;
					if(!qname.equals(model.getNodeQName(emptyName,child))) continue;
					
					if(parent!=null)
					{
						ElementModel model=parent.getChildRef(emptyName);
						if(model!=null)
						{
							// Counts only an exact declaration match; any other declared reference
							// is skipped without the global check.
							if(model.getDefinition()==decl) count++;
							continue;
						}
						if(!parent.recursive) continue;
					}
					
					if(!decl.renamed)
					{
						count++;
					}
				}
			}
		}

		return count;
	}

	/**
	 * Mirrors getChildren(types) but only counts. Namespace bindings add their size while the
	 * requested types are sorted.
	 */
	@Override
	public int countChildren(GOMElementType types[]) throws DSMException
	{
		int count=0;

		ElementDecl[] dataTypes=null;
		ElementDecl[] schemaTypes=null;
		
		int dLen=0, sLen=0;
		
		ElementDecl decl=null;
		for(GOMElementType type: types)
		{
			decl=(ElementDecl)type.getDSMElementType();
			if(decl.topLevel)
			{
				if(decl==model.namespaceType)
				{
					List ns=(List)node.getUserData("NS_BINDINGS");
					if(ns!=null) count+=ns.size();
				}
				else
				{
					if(dataTypes==null) dataTypes=new ElementDecl[types.length];
					dataTypes[dLen++]=decl;					
				}
			}
			else
			{
				if(schemaTypes==null) schemaTypes=new ElementDecl[types.length];
				schemaTypes[sLen++]=decl;
			}
		}
		
		ElementDecl parent=
		(elementType==null || elementType.topLevel ? null : elementType);
		
		int j;
		
		ElementModel model=null;
		short nodeType;
		for(Node child=node.getFirstChild(); child!=null; child=child.getNextSibling())
		{
			nodeType=child.getNodeType();
			if(nodeType==Node.ELEMENT_NODE)
			{
				if(sLen==0) continue;
				
				this.model.getNodeQName(emptyName,child);

				decl=null;
				
				j=sLen;
				while(--j>=0)
				{
					if(schemaTypes[j].inline)
					{
						decl=(ElementDecl)schemaTypes[j].refs.get(emptyName);
						if(decl!=null) break;
					}
					else if(emptyName.equals(schemaTypes[j].qname))
					{
						decl=schemaTypes[j];
						break;
					}
				}

				if(decl==null) continue;

				if(parent!=null)
				{
					model=parent.getChildRef(emptyName);
					if(model!=null)
					{
						ElementDecl ref=model.getDefinition();
						if(ref==decl)
						{
							count++;
							continue;
						}
						
						do
						{
							ElementDecl requestedType=schemaTypes[j];
							if(requestedType.inline? ref.hasAncestor(requestedType) : ref==requestedType)
							{
								count++;
								break;
							}
						}
						while(--j>=0);
						continue;
					}
					if(!parent.recursive) continue;
				}
				
				// Here the search only has to find some lower, non-renamed match; decl is not
				// updated because only the count is needed.
				if(decl.renamed)
				{
					if(!decl.useLocalName) continue;
					
					// look for another requested type matching this element that is not renamed
					while(--j>=0)
					{
						if(schemaTypes[j].inline)
						{
							decl=(ElementDecl)schemaTypes[j].refs.get(emptyName);
							if(decl==null || decl.renamed) continue;
						}
						else
						{
							if(!emptyName.equals(schemaTypes[j].qname) || schemaTypes[j].renamed) continue;
						}
						break;
					}
					if(j<0) continue;
				}
				
				count++;
			}
			else
			{
				if(dLen==0) continue;
				
				j=dLen;
				// A continue inside this do-while jumps to the j>0 test, so an empty text node
				// moves on to the next data type; the first type that accepts the node counts it
				// once and breaks.
				do
				{
					decl=dataTypes[--j];
					if(nodeType==decl.index)
					{
						try
						{
							String data;
							if(nodeType==Node.TEXT_NODE && 
							((data=((Text)child).getData())==null || data.length()==0))
							{
								continue;
							}
						}
						catch(DOMException e)
						{
							throw new DSMException(e.toString());
						}
						count++;
						break;
					}
				}
				while(j>0);
			}
		}
	
		return count;
	}
	
	/**
	 * Climbs toward the root and returns the nearest ancestor that has a model: the first element
	 * ancestor resolved by the owning model, or a non-element ancestor whose node type has a
	 * declaration. Returns null when there is none.
	 */
	@Override
	public DSMElement getParent() throws DSMException
	{
		AbstractXmlElement result=null;

		short type=0;
		ElementDecl[] children=null;
		
		for(Node that=node; (that=that.getParentNode())!=null; )
		{
			if((type=that.getNodeType())==Node.ELEMENT_NODE)
			{
				// An element ancestor always ends the climb, and context must be set to resolve
				// it.
				result=context.getModelElement((Element)that);
				break;
			}
			else if(type>=0 && ((children=model.elementsByIndex).length>type && (children[type])!=null))
			{
				result=(TagNode)that.getUserData("XMLModelElement");
				if(result==null) result=children[type].createNode(context,that);
				// A non-element ancestor without a wrapper is passed over and the climb continues.
				if(result!=null) break;
			}
		}
		return result;
	}

	/**
	 * Returns the nearest ancestor of one requested type. Unlike the child queries, each
	 * candidate's parent declaration comes from model.findElementType on its own DOM parent,
	 * because that parent changes at every step.
	 */
	@Override
	public DSMElement getAncestor(GOMElementType type) throws DSMException
	{
		ElementDecl decl=(ElementDecl)type.getDSMElementType();
		int idx=0;
		
		if(decl.topLevel)
		{
			// A top-level type with a negative index never matches, so null is returned.
			if((idx=decl.index)>=0)
			{
				for(Node that=node; (that=that.getParentNode())!=null; )
				{
					if(that.getNodeType()==idx)
					{
						DSMElement result=(TagNode)that.getUserData("XMLModelElement");
						if(result==null) result=decl.createNode(context,that);
						if(result!=null) return result;
					}
				}
			}
		}
		else if(decl.inline)
		{
			HashMap refs=decl.refs;
			
			ElementDecl found=null, pd=null;
			ElementNode result=null;
			Node parent=null;
			for(Node that=node.getParentNode(); that!=null; that=parent)
			{
				// The next node is read before any continue, so the for update still moves one
				// level up after a skip.
				parent=that.getParentNode();

				if(that.getNodeType()!=Node.ELEMENT_NODE) continue;
				
				found=(ElementDecl)refs.get(model.getNodeQName(emptyName,that));
				if(found==null) continue;
				
				// Declared child references apply only when the DOM parent is an element with a
				// known declaration; otherwise only the renamed flag is checked.
				if(parent!=null && parent.getNodeType()==Node.ELEMENT_NODE &&
				(pd=model.findElementType((Element)parent))!=null)
				{
					ElementModel pm=pd.getChildRef(emptyName);
					if(pm!=null)
					{
						ElementDecl ref=pm.getDefinition();
						if(ref!=found && !ref.hasAncestor(decl)) continue;
						
						result=(ElementNode)that.getUserData("XMLModelElement");
						if(result==null)
						{
							result=new ElementNode(context,(Element)that,emptyName,pm);
						}
						return result;
					}
					// A non-recursive parent without a reference for this name rules out the
					// candidate, and the climb goes on.
					if(!pd.recursive) continue;
				}
				
				if(!found.renamed)
				{
					result=(ElementNode)that.getUserData("XMLModelElement");
					if(result==null)
					{
						result=new ElementNode(context,(Element)that,emptyName,found);
					}
					return result;
				}
			}
		}
		else
		{
			QName qname=decl.qname;
			
			ElementDecl pd=null;
			ElementNode result=null;
			Node parent=null;
			for(Node that=node.getParentNode(); that!=null; that=parent)
			{
				parent=that.getParentNode();

				if(that.getNodeType()!=Node.ELEMENT_NODE) continue;
				if(!qname.equals(model.getNodeQName(emptyName,that))) continue;
				
				if(parent!=null && parent.getNodeType()==Node.ELEMENT_NODE &&
				(pd=model.findElementType((Element)parent))!=null)
				{
					ElementModel pm=pd.getChildRef(emptyName);
					if(pm!=null)
					{
						if(pm.getDefinition()==decl)
						{
							result=(ElementNode)that.getUserData("XMLModelElement");
							if(result==null)
							{
								result=new ElementNode(context,(Element)that,emptyName,pm);
							}
							return result;
						}
						// A declared reference that doesn't match rules out this candidate but not
						// higher ones.
						continue;
					}
					if(!pd.recursive) continue;
				}
				
				if(!decl.renamed)
				{
					result=(ElementNode)that.getUserData("XMLModelElement");
					if(result==null)
					{
						result=new ElementNode(context,(Element)that,emptyName,decl);
					}
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the nearest ancestor matching any requested type, using the same per-node rules as
	 * getChildren(types). Here every top-level type, the namespace type included, is tested by
	 * node type code.
	 */
	@Override
	public DSMElement getAncestor(GOMElementType types[]) throws DSMException
	{
		ElementDecl[] dataTypes=null;
		ElementDecl[] schemaTypes=null;
		
		int dLen=0, sLen=0;
		
		ElementDecl decl=null;
		for(GOMElementType type: types)
		{
			decl=(ElementDecl)type.getDSMElementType();
			if(decl.topLevel)
			{
				if(dataTypes==null) dataTypes=new ElementDecl[types.length];
				dataTypes[dLen++]=decl;					
			}
			else
			{
				if(schemaTypes==null) schemaTypes=new ElementDecl[types.length];
				schemaTypes[sLen++]=decl;
			}
		}

		TagNode xml=null;
		ElementNode element=null;
		ElementDecl pd=null;
		short nodeType=0;
		int j;
		Node parent=null;
		// Stops at the first ancestor that passes; nodes that fail are skipped and the climb
		// continues to the root.
		for(Node that=node.getParentNode(); that!=null; that=parent)
		{
			parent=that.getParentNode();
			nodeType=that.getNodeType();
			if(nodeType==Node.ELEMENT_NODE)
			{
				if(sLen==0) continue;
				
				model.getNodeQName(emptyName,that);

				decl=null;
				
				j=sLen;
				while(--j>=0)
				{
					if(schemaTypes[j].inline)
					{
						decl=(ElementDecl)schemaTypes[j].refs.get(emptyName);
						if(decl!=null) break;
					}
					else
					{
						if(!emptyName.equals(schemaTypes[j].qname)) continue;
						decl=schemaTypes[j];
						break;
					}
				}

				if(decl==null) continue;
		
				if(parent!=null && parent.getNodeType()==Node.ELEMENT_NODE &&
				(pd=model.findElementType((Element)parent))!=null)
				{
					ElementModel pm=pd.getChildRef(emptyName);
					if(pm!=null)
					{
						ElementDecl ref=pm.getDefinition();
						if(ref==decl)
						{
							element=(ElementNode)that.getUserData("XMLModelElement");
							if(element==null)
							{
								element=new ElementNode(context,(Element)that,emptyName,pm);
							}
							return element;
						}
						
						do
						{
							ElementDecl requestedType=schemaTypes[j];
							if(requestedType.inline? ref.hasAncestor(requestedType) : ref==requestedType)
							{
								element=(ElementNode)that.getUserData("XMLModelElement");
								if(element==null)
								{
									element=new ElementNode(context,(Element)that,emptyName,pm);
								}
								return element;
							}
						}
						while(--j>=0);
						continue;
					}
					if(!pd.recursive) continue;
				}
				
				if(decl.renamed)
				{
					if(!decl.useLocalName) continue;
					
					// look for another requested type matching this element that is not renamed
					while(--j>=0)
					{
						if(schemaTypes[j].inline)
						{
							decl=(ElementDecl)schemaTypes[j].refs.get(emptyName);
							if(decl==null || decl.renamed) continue;
						}
						else
						{
							if(!emptyName.equals(schemaTypes[j].qname) || schemaTypes[j].renamed) continue;
							decl=schemaTypes[j];
						}
						break;
					}
					if(j<0) continue;
				}
				
				element=(ElementNode)that.getUserData("XMLModelElement");
				if(element==null)
				{
					element=new ElementNode(context,(Element)that,emptyName,decl);
				}
				return element;
			}
			else
			{
				if(dLen==0) continue;
				
				j=dLen;
				do
				{
					decl=dataTypes[--j];
					if(nodeType==decl.index)
					{
						xml=(TagNode)that.getUserData("XMLModelElement");
						if(xml==null) xml=decl.createNode(context,that);
						if(xml!=null) return xml;
					}
				}
				while(j>0);
			}
		}
		return null;
	}
	
	@Override
	public final String getTypeName()
	{
		return qname.fullName;
	}

	@Override
	public final String getLocalName()
	{
		return qname.namespaceURI;
	}
	
	@Override
	public String getDisplayName()
	{
		return qname.fullName;
	}

	@Override
	public final Object getSelf()
	{
		return this;
	}

	/**
	 * A reference whose getNode() returns this wrapper counts as equal; otherwise only identity
	 * counts.
	 */
	@Override
	public final boolean equals(Object o)
	{
		if (o instanceof ElementRef)
		{
			if(((ElementRef)o).getNode()==this)
			{
				return true;
			}
			else return false;
		}
		else if (o==this) return true;
		return false;
	}

	/**
	 * Uses the DOM node's name and hash when there is a node, else the declaration's name and this
	 * wrapper's hash. Both hashes are written in base 16, so a node named item with hash 255
	 * prints as item@ff.
	 */
	@Override
	public String toString()
	{
		StringBuffer buf=new StringBuffer();
		if(node!=null)
		{
			buf.append(node.getNodeName()).append('@');
			buf.append(Integer.toString(node.hashCode(),16));
		}
		else
		{
			buf.append(elementType.getElementName()).append('@');
			buf.append(Integer.toString(hashCode(),16));
		}
		return buf.toString();
	}
	
	// shared scratch name, filled in by getNodeQName() for the node being examined
	private static QName emptyName=new QName();

	@Override
	public final void clear()
	{
	}
	
	/**
	 * Value accessors in this class have no value to report and return null.
	 */
	@Override
	public Object getValue() throws DSMException
	{
		return null;
	}
	
	@Override
	public Object[] getValues() throws DSMException
	{
		return null;
	}
	
	@Override
	public Object getRawValue() throws DSMException
	{
		return null;
	}
	
	@Override
	public final Object setValue(Object value)
	{
		return null;
	}

	@Override
	public String getTextContent() throws DSMException
	{
		return null;
	}
	
	@Override
	public DSMAttr getAttribute(String attrName)
	{
		return null;
	}
	
	@Override
	public DSMAttr getAttribute(ChildDefinition field)
	{
		return null;
	}
	
	@Override
	public boolean hasAttribute(String attrName)
	{
		return false;
	}
	
	@Override
	public boolean hasAttribute(ChildDefinition field)
	{
		return false;
	}
	
	@Override
	public boolean isAttributeSet(String attrName)
	{
		return false;
	}
	
	@Override
	public boolean isAttributeSet(ChildDefinition field)
	{
		return false;
	}
	
	@Override
	public boolean matchesAttribute(String attrName,Object value)
	{
		return false;
	}
	
	@Override
	public boolean matchesAttribute(ChildDefinition field,Object value)
	{
		return false;
	}
	
	@Override
	public Object getAttributeValue(String attrName)
	{
		return null;
	}
	
	@Override
	public Object getAttributeValue(ChildDefinition field)
	{
		return null;
	}
	
	@Override
	public Object[] getAttributeValues(String attrName)
	{
		return null;
	}
	
	@Override
	public Object[] getAttributeValues(ChildDefinition field)
	{
		return null;
	}
	
	@Override
	public Object getAttributeRaw(String attrName)
	{
		return null;
	}
	
	@Override
	public Object getAttributeRaw(ChildDefinition field)
	{
		return null;
	}
	
	@Override
	public Object setAttribute(String attrName, Object value)
	{
		return null;
	}
	
	@Override
	public Object setAttribute(ChildDefinition field,Object value)
	{
		return null;
	}
	
	/**
	 * An empty iterator rather than null, so callers can loop without a null check.
	 */
	@Override
	public Iterator getAttributes()
	{
		return DSMAttr.EMPTY_ITERATOR;
	}

	@Override
	public boolean removeAttribute(String attrName) throws DSMException
	{
		// Falls back to the document element type for the message when this wrapper has no
		// declaration; %1% and %2% are filled with the attribute name and the type's display name.
		DSMElementType e=elementType;
		if(e==null) e=model.documentElementType;
		throw new DSMException(StringUtil.format("Cannot remove attribute '%1%'.\nRemoving of attributes is not supported for '%2%' element type!",attrName,e.getDisplayName()));
	}
}
