/*
 * Stands in for a schema element type as an Element2 that may or may not have a real
 * SchemaElementType behind it. With a delegate, nearly every query is passed straight to it;
 * without one, the proxy answers from its own name and fixed defaults such as false, null, a
 * shared empty collection or the input itself. The name and global name are copied into the
 * inherited fields once, in the constructor, so those fields do not consult the delegate later.
 * The ordering flags are the exception to forwarding: they report only whether a delegate exists.
 */
package xyz.sellevia.dsm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.dsm.DSMElementType;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.generator.AttributeCalculator;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.util.IntHashMap;

public final class ProxyElement extends Element2
{

	// --------------------------------------------- state

	private SchemaElementType delegate = null;

	// --------------------------------------------- create

	ProxyElement(DsmSchema schema, int uid, String name)
	{
		super(schema, uid);

		// A proxy built from a bare name has no delegate for its whole life, so this name serves
		// as both the local and the global name.
		this.name		=name;
		this.globalName	=name;
	}

	/**
	 * The delegate must be non-null here, since its name is read at once; a null would throw a
	 * NullPointerException before the proxy is built.
	 */
	ProxyElement(DsmSchema schema, int uid, SchemaElementType delegate)
	{
		super(schema, uid);

		// delegate state
		this.delegate	=delegate;
		// These copies are taken once here and are not refreshed from the delegate by this class.
		this.name		=delegate.getName();
		this.globalName	=delegate.getGlobalName();
	}

	// --------------------------------------------- interface

	@Override
	public final String buildDisplayName(boolean usePrefixes)
	{
		if(delegate != null)
			return delegate.buildDisplayName(usePrefixes);

		// Without a delegate the usePrefixes flag has no effect and the plain name is returned.
		return name;
	}

	@Override
	public final String getPrintName()
	{
		if(delegate != null) return delegate.getPrintName();
		return name;
	}

	/**
	 * Unlike the other forwarded boolean queries, a proxy without a delegate counts as visible.
	 */
	@Override
	public final boolean isVisible()
	{return delegate != null ? delegate.isVisible() : true;}

	@Override
	public final boolean isLocal()
	{return delegate != null ? delegate.isLocal() : false;}

	@Override
	public final boolean isAbstract()
	{return delegate != null ? delegate.isAbstract() : false;}

	@Override
	public final boolean isExpandable()
	{return delegate != null ? delegate.isExpandable() : false;}

	@Override
	public final boolean isSynthetic()
	{return delegate != null ? delegate.isSynthetic() : false;}

	@Override
	public final DSMElementType getDSMElementType()
	{
		if(delegate != null) return delegate.getDSMElementType();
		return null;
	}

	@Override
	public final GOMElementType[] getBaseTypes()
	{
		if(delegate != null) return delegate.getBaseTypes();
		// The empty-array constant is returned instead of null, so callers can loop over base
		// types without a null check.
		return EMPTY_ELEMENTS;
	}

	@Override
	public final String describeRelation(Element2 source, Element2 target)
	{
		if(delegate != null) return delegate.describeRelation(source, target);
		return null;
	}

	@Override
	final boolean accepts(GenElement ge) throws DSMException
	{return delegate != null ? delegate.accepts(ge) : false;}

	@Override
	public final Element2 resolve(GenElement ge) throws DSMException
	{
		if(delegate != null) return delegate.resolve(ge);
		return null;
	}

	@Override
	public final boolean isStatic()
	{return delegate != null ? delegate.isStatic() : false;}

	@Override
	public final AttributeMap getModifiers()
	{
		if(delegate != null) return delegate.getModifiers();
		return AttributeMap.EMPTY_MAP;
	}

	@Override
	public final List getChildren()
	{
		if(delegate != null) return delegate.getChildren();
		// The fallback is the shared static empty list EMPTY_CHILDREN, not a new one, so any
		// change a caller makes to it is seen everywhere.
		return AttributeDef.EMPTY_CHILDREN;
	}

	@Override
	public final boolean hasAttrDef(String key)
	{return delegate != null ? delegate.hasAttrDef(key) : false;}

	@Override
	public final AttributeDef getAttribute(String key)
	{
		if(delegate != null) return delegate.getAttribute(key);
		return (AttributeDef)null;
	}

	@Override
	public final boolean isContainer()
	{return delegate != null ? delegate.isContainer() : false;}

	@Override
	public final boolean isGeneric()
	{return delegate != null ? delegate.isGeneric() : false;}

	@Override
	final Collection getReferences()
	{
		if(delegate != null) return delegate.getReferences();
		return ElementEntry.EMPTY_LIST;
	}

	@Override
	final ElementEntry findMember(String name)
	{
		if(delegate != null) return delegate.findMember(name);
		return (ElementEntry)null;
	}

	@Override
	public final List getMembers(boolean opDfn)
	{
		if(delegate != null) return delegate.getMembers(opDfn);
		// EMPTY_LIST here and in the other member and sub-element queries is one shared list, not
		// a fresh one per call.
		return EMPTY_LIST;
	}

	@Override
	public final List getMembersFiltered(boolean table, boolean zeroLen)
	{
		if(delegate != null) return delegate.getMembersFiltered(table, zeroLen);
		return EMPTY_LIST;
	}

	@Override
	public final void writeContent(IntHashMap lut, boolean breakOnDup)
	{
		// Without a delegate nothing is written into lut, so the proxy contributes no content.
		if(delegate != null) delegate.writeContent(lut, breakOnDup);
	}

	@Override
	public final boolean isInterface()
	{return delegate != null ? delegate.isInterface() : false;}

	@Override
	public final boolean isEnum()
	{return delegate != null ? delegate.isEnum() : false;}

	@Override
	public final SchemaElementType findChildType(String name)
	{
		if(delegate != null) return delegate.findChildType(name);
		return null;
	}

	@Override
	public final boolean hasChildType(Element2 targetType)
	{return delegate != null ? delegate.hasChildType(targetType) : false;}

	@Override
	public final boolean isSupertypeOf(Element2 targetType)
	{return delegate != null ? delegate.isSupertypeOf(targetType) : false;}

	@Override
	public final boolean canInline(Element2 targetType)
	{return delegate != null ? delegate.canInline(targetType) : false;}

	@Override
	public final boolean isTypeElement()
	{return delegate != null ? delegate.isTypeElement() : false;}

	@Override
	public final SchemaElementType[] getFields()
	{
		if(delegate != null) return delegate.getFields();
		return SchemaElementType.EMPTY;
	}

	@Override
	public final Iterator iterateChildren(Element2 rootMatch)
	{
		if(delegate != null) return delegate.iterateChildren(rootMatch);
		return ValueKey.EMPTY_ITERATOR;
	}

	@Override
	public final boolean matchesName(List list, String key)
	{return delegate != null ? delegate.matchesName(list, key) : false;}

	@Override
	public final boolean matchesAny(Element2[] all, IntHashMap context)
	{return delegate != null ? delegate.matchesAny(all, context) : false;}

	@Override
	public final boolean isCompatibleWith(Element2 gomContext)
	{return delegate != null ? delegate.isCompatibleWith(gomContext) : false;}

	@Override
	public final List getSubElements(boolean expanded, boolean clean)
	{
		if(delegate != null) return delegate.getSubElements(expanded, clean);
		return EMPTY_LIST;
	}

	@Override
	public final void writeTo(IntHashMap lut, boolean expand, boolean flatten)
	{
		// writeTo and writeBody likewise leave lut untouched when there is no delegate.
		if(delegate != null) delegate.writeTo(lut, expand, flatten);
	}

	@Override
	public final void writeBody(IntHashMap lut, boolean otherUid)
	{
		if(delegate != null) delegate.writeBody(lut, otherUid);
	}

	@Override
	public final boolean isSameAs(Element2 other, boolean deepParents)
	{return delegate != null ? delegate.isSameAs(other, deepParents) : false;}

	@Override
	public final boolean writeIfNeeded(IntHashMap lut, boolean expand)
	{return delegate != null ? delegate.writeIfNeeded(lut, expand) : false;}

	@Override
	public final int countMatches(Element2[] all, List list, IntHashMap context)
	{
		if(delegate != null) return delegate.countMatches(all, list, context);
		// With no delegate every entry of list counts as a match regardless of all and context: a
		// list of three gives 3. A null list throws here.
		return list.size();
	}

	@Override
	public final boolean isSealed()
	{return delegate != null ? delegate.isSealed() : false;}

	@Override
	final List filterList(List list)
	{
		if(delegate != null) return delegate.filterList(list);
		// The very list passed in is returned, not a copy, so this acts as an identity filter when
		// there is no delegate.
		return list;
	}

	@Override
	public final List mapList(List parts)
	{
		if(delegate != null) return delegate.mapList(parts);
		// As with filterList, the parts list is handed back as the same instance.
		return parts;
	}

	@Override
	public final List getAllChildren()
	{
		if(delegate != null) return delegate.getAllChildren();
		// Unlike the other list fallbacks, a new ArrayList is created on each call, so callers may
		// add to it without affecting other proxies.
		return new ArrayList();
	}

	@Override
	public final boolean isDirectHeirOf(Element2 other)
	{return delegate != null ? delegate.isDirectHeirOf(other) : false;}

	@Override
	public final boolean isBaseOf(Element2 other)
	{return delegate != null ? delegate.isBaseOf(other) : false;}

	@Override
	public final boolean isHeirOf(Element2 other)
	{return delegate != null ? delegate.isHeirOf(other) : false;}

	@Override
	public final boolean isFinal()
	{return delegate != null ? delegate.isFinal() : false;}

	@Override
	public final boolean isAccessibleFrom(Element2 gomContext)
	{return delegate != null ? delegate.isAccessibleFrom(gomContext) : false;}

	@Override
	public final List getNestedElements(boolean localOnly)
	{
		if(delegate != null) return delegate.getNestedElements(localOnly);
		return EMPTY_LIST;
	}

	@Override
	public final boolean isSameElement(Element2 other)
	{
		if(delegate != null) return delegate.isSameElement(other);
		// Without a delegate, sameness is reference identity: only this very proxy matches.
		return other == this;
	}

	@Override
	public final boolean isVarargs()
	{return delegate != null ? delegate.isVarargs() : false;}

	@Override
	public final AttributeCalculator getDocumentation()
	{
		if(delegate != null) return delegate.getDocumentation();
		return null;
	}

	/**
	 * Not forwarded: a proxy reports ordered exactly when it has no delegate, whatever the
	 * delegate itself would say.
	 */
	@Override
	public final boolean isOrdered()
	{return delegate == null;}

	/**
	 * The reverse of isOrdered, so for any proxy exactly one of the two flags is true.
	 */
	@Override
	public final boolean isReversed()
	{return delegate != null;}

	// ------------------------------------------------------------------------

	@Override
	public final ValueSpec getVisibility()
	{
		if(delegate != null) return delegate.getVisibility();
		// UNTYPED is the fallback visibility spec for a proxy with no delegate.
		return ValueSpec.UNTYPED;
	}

	@Override
	public final int getArity()
	{
		if(delegate != null) return delegate.getArity();
		// A proxy with no delegate reports an arity of one.
		return 1;
	}

	// ------------------------------------------------------------------------

}
