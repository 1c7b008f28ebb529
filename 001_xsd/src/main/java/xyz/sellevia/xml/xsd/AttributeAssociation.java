/*
 * Maps a GOM element to one attribute-like member per owner, so repeated queries for the same
 * element and owner return the same object. Three query functions are declared, and each is
 * overloaded for a type owner or an attribute group owner. All of them share evaluate, and
 * subclasses supply only createAssociated, which builds the member on first request. The lookup
 * table is the owner's own attrMap, so one element can have separate members under different
 * owners.
 */
package xyz.sellevia.xml.xsd;

import java.util.HashMap;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.xml.XMLDomain;

abstract class AttributeAssociation extends BaseQuery
	{
	AttributeAssociation(Class resultClass)
		{
		super(resultClass);
		}
	
	/**
	 * Called only when the owner's attrMap has no entry for elementId; evaluate stores the result
	 * there.
	 */
	abstract XSDGroupMember createAssociated(DiagramKit session, Object elementId);
	
    final static void registerAttributeFunctions(FunctionRegistry registry)
		{
		final ArgDef argA = new ArgDef("attr", GOMElement.CLASS);  
		final ArgDef argAW = new ArgDef("attrWildcard", GOMElement.CLASS);
		final ArgDef argG = new ArgDef("attrGroup", GOMElement.CLASS);
		final ArgDef argTpO = new ArgDef("owner", XSDType.typeClass);
		final ArgDef argGpO = new ArgDef("owner", XSDAttributeGroup.runtimeClass);
		// Each name gets two signatures whose second argument is either an XSDType or an
		// XSDAttributeGroup; evaluate relies on this when it casts any owner that is not a type to
		// XSDAttributeGroup.
		registry.declareFunctionSets("XSDAttribute",
				new ArgDef[][] { new ArgDef[] { argA, argTpO}, new ArgDef[] { argA, argGpO }}, XMLDomain.DOMAIN,
				new XSDAttributeAssociation(XSDAttribute.runtimeClass));
		registry.declareFunctionSets("XSDAttributeWildcard",
				new ArgDef[][] { new ArgDef[] { argAW, argTpO}, new ArgDef[] { argAW, argGpO }}, XMLDomain.DOMAIN,
				new XSDAttributeWildcardAssociation(XSDAttributeWildcard.runtimeClass));
		registry.declareFunctionSets("XSDAttributeGroupAbnormality",
				new ArgDef[][] { new ArgDef[] { argG, argTpO}, new ArgDef[] { argG, argGpO }}, XMLDomain.DOMAIN,
				new XSDAttributeGroupAbnormalityAssociation(XSDAttributeGroupAbnormality.runtimeClass));
		}

	public final Object evaluate(QueryState context) throws SelleViaException
		{
		final DiagramKit session = DiagramKit.fromContext((GOMContext)context.currentContext());
		XSDGroupMember result = null;
		final GOMElement senior = (GOMElement)args[0].evaluate(context);
		final Object owner = args[1].evaluate(context);
		// A null element or owner returns null without touching any map.
		if (senior != null && owner != null)
			{
			final Object seniorElementId = senior.getId();
			final HashMap attrMap;
			if (owner instanceof XSDType)
				attrMap = ((XSDType)owner).attrMap;
			else
				attrMap = ((XSDAttributeGroup)owner).attrMap;
			// An existing entry must be an instance of this query's type; one of another class
			// throws a DiagramKitException naming the element and that class, rather than being
			// replaced.
			if ((result = (XSDGroupMember)attrMap.get(seniorElementId)) != null)
				{
				if (!type.isInstance(result))
					throw new DiagramKitException(StringUtil.format("Invalid XSD component association:\nPassed element '%1%' is already " +
							"associated with '%2%'", senior.getDSMElement().getDisplayName(), MathUtil.className(result.getClass(), true)));
				}
			else
				{
				result = createAssociated(session, seniorElementId);
				attrMap.put(seniorElementId, result);
				}
			}
		return result;
		}
	}
