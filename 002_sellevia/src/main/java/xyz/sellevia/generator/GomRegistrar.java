/*
 * Implements AttributeCalculator for one ChildDefinition: each instance accessor reads or writes
 * that child on the DSM element held by a GenElement, and none of them consults the
 * GeneratorContext argument. The static part fills a FunctionRegistry with the generator object
 * model, registering the property handlers of the model classes first, then the function classes,
 * and last any extra definitions from a classpath properties file. Further static helpers map
 * image file names, format names and leading content bytes to small integer image type codes, with
 * 0 for unknown, release lists of GenElement objects, evaluate compiled queries with
 * TemplateException wrapping, and resolve a target element type from a DSM schema.
 */
package xyz.sellevia.generator;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import xyz.sellevia.api.dsm.ChildDefinition;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.util.Binary;
import xyz.sellevia.core.generator.functions.collections.CollectItems;
import xyz.sellevia.core.generator.functions.collections.ContainsItem;
import xyz.sellevia.core.generator.functions.collections.CountItems;
import xyz.sellevia.core.generator.functions.collections.FilterItems;
import xyz.sellevia.core.generator.functions.collections.FindItem;
import xyz.sellevia.core.generator.functions.collections.FirstItem;
import xyz.sellevia.core.generator.functions.collections.LastItem;
import xyz.sellevia.core.generator.functions.collections.ReverseItems;
import xyz.sellevia.core.generator.functions.collections.SortItems;
import xyz.sellevia.conversion.ToArrayFunction;
import xyz.sellevia.conversion.ToVectorFunction;
import xyz.sellevia.core.generator.functions.common.ArrayFunctions;
import xyz.sellevia.core.generator.functions.common.BooleanFunctions;
import xyz.sellevia.core.generator.functions.common.ConversionFunctions;
import xyz.sellevia.core.generator.functions.common.FormatFunctions;
import xyz.sellevia.core.generator.functions.common.NumberFunctions;
import xyz.sellevia.core.generator.functions.common.StringFunctions;
import xyz.sellevia.core.generator.functions.common.SystemFunctions;
import xyz.sellevia.attrquery.functions.ElementByLinkAttrFunction;
import xyz.sellevia.attrquery.functions.ElementByLinkAttrNestedFunction;
import xyz.sellevia.attrquery.functions.ElementByLinkAttrScopedFunction;
import xyz.sellevia.attrquery.functions.ElementHasAttrValueFunction;
import xyz.sellevia.core.generator.functions.elements.attrs.FindAttrFunction;
import xyz.sellevia.core.generator.functions.elements.attrs.GetAttrFunction;
import xyz.sellevia.core.generator.functions.elements.attrs.GetAttrNamesFunction;
import xyz.sellevia.attrquery.functions.GetAttrValueFunction;
import xyz.sellevia.attrquery.functions.GetAttrValuesFunction;
import xyz.sellevia.core.generator.functions.elements.attrs.GetBooleanAttrFunction;
import xyz.sellevia.core.generator.functions.elements.attrs.GetDateAttrFunction;
import xyz.sellevia.core.generator.functions.elements.attrs.GetElementAttrFunction;
import xyz.sellevia.attrquery.functions.GetElementByLinkAttrFunction;
import xyz.sellevia.core.generator.functions.elements.attrs.GetElementsAttrFunction;
import xyz.sellevia.attrquery.functions.GetElementsByLinkAttrFunction;
import xyz.sellevia.core.generator.functions.elements.attrs.GetIntAttrFunction;
import xyz.sellevia.core.generator.functions.elements.attrs.GetNumberAttrFunction;
import xyz.sellevia.core.generator.functions.elements.attrs.GetStringAttrFunction;
import xyz.sellevia.attrquery.functions.HasAttrFunction;
import xyz.sellevia.attrquery.functions.HasAttrValueFunction;
import xyz.sellevia.attrquery.functions.RemoveAttrFunction;
import xyz.sellevia.attrquery.functions.SetAttrFunction;
import xyz.sellevia.lpath.axis.CountChildren;
import xyz.sellevia.lpath.axis.FindAncestor;
import xyz.sellevia.lpath.axis.FindChild;
import xyz.sellevia.lpath.axis.FindChildren;
import xyz.sellevia.lpath.axis.HasChild;
import xyz.sellevia.core.generator.functions.elements.axis.FindDescendants;
import xyz.sellevia.core.generator.functions.elements.axis.FindParent;
import xyz.sellevia.core.generator.functions.elements.axis.FindSiblings;
import xyz.sellevia.c.a.b.a.customelements.CustomClassElementQuery;
import xyz.sellevia.c.a.b.a.customelements.CustomElementQuery;
import xyz.sellevia.c.a.b.a.customelements.CustomElementsArrayQuery;
import xyz.sellevia.c.a.b.a.customelements.CustomElementsConverter;
import xyz.sellevia.c.a.b.a.customelements.CustomNamedElementQuery;
import xyz.sellevia.c.a.b.a.customelements.ToElementFunction;
import xyz.sellevia.core.generator.functions.elements.elementops.CheckMappedElementsQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.ClearElementMapQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.ContainsElementQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.CopyElementsQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.CreateElementMapQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.CreateElementMapsQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.ElementIndexQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.ElementMapKeysQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.ElementMapSizeQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.IntersectElementsQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.MappedElementQuery;
import xyz.sellevia.c.a.b.a.elementops.MappedElementsQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.MergeElementsQuery;
import xyz.sellevia.c.a.b.a.elementops.PrepareElementMapQuery;
import xyz.sellevia.c.a.b.a.elementops.PutElementByKeyQuery;
import xyz.sellevia.c.a.b.a.elementops.PutElementByKeysQuery;
import xyz.sellevia.c.a.b.a.elementops.PutElementsByKeyQuery;
import xyz.sellevia.c.a.b.a.elementops.PutElementsByKeysQuery;
import xyz.sellevia.c.a.b.a.elementops.PutMappedElementsQuery;
import xyz.sellevia.c.a.b.a.elementops.RemoveElementByKeyQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.RemoveElementsByKeyQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.ReverseElementsQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.SortElementsByKeyQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.SortElementsQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.SubtractElementsQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.UnionElementsQuery;
import xyz.sellevia.core.generator.functions.elements.elementops.UniqueElementsQuery;
import xyz.sellevia.c.a.b.a.elementquery.CheckElementType;
import xyz.sellevia.c.a.b.a.elementquery.CheckPredecessorByType;
import xyz.sellevia.c.a.b.a.elementquery.CheckPredecessorsByTypes;
import xyz.sellevia.c.a.b.a.elementquery.CheckPredecessorsByTypesSkipFirst;
import xyz.sellevia.c.a.b.a.elementquery.FindElementByType;
import xyz.sellevia.c.a.b.a.elementquery.FindElementType;
import xyz.sellevia.c.a.b.a.elementquery.FindPredecessorByType;
import xyz.sellevia.c.a.b.a.elementquery.FindPredecessorByTypeFromArray;
import xyz.sellevia.c.a.b.a.elementquery.GetElementTypes;
import xyz.sellevia.c.a.b.a.elementquery.InstanceOf;
import xyz.sellevia.c.a.b.a.elementquery.InstanceOfTypes;
import xyz.sellevia.c.a.b.a.elementquery.PredecessorsByType;
import xyz.sellevia.c.a.b.a.elementquery.PredecessorsUntilType;
import xyz.sellevia.c.a.b.a.elementquery.ResolveElementType;
import xyz.sellevia.c.a.b.a.elementquery.ToElementTypeArray;
import xyz.sellevia.query.elements.CollectValuesByElements;
import xyz.sellevia.query.elements.ConvertElements;
import xyz.sellevia.query.elements.FilterElementGroupsByKey;
import xyz.sellevia.query.elements.FilterElementsByExpression;
import xyz.sellevia.query.elements.FilterElementsByKey;
import xyz.sellevia.query.elements.FilterElementsByType;
import xyz.sellevia.query.elements.FindElementByFilter;
import xyz.sellevia.query.lookup.FindElementById;
import xyz.sellevia.query.lookup.FindElementsByIds;
import xyz.sellevia.query.lookup.GetElementIds;
import xyz.sellevia.query.lookup.GetPredecessorsUntilId;
import xyz.sellevia.lpath.query.CheckElementsByLPath;
import xyz.sellevia.lpath.query.CheckElementsByLRules;
import xyz.sellevia.lpath.query.CheckEnumeratedElementsByLPath;
import xyz.sellevia.lpath.query.CheckValueByLPath;
import xyz.sellevia.lpath.query.CollectValuesByLPath;
import xyz.sellevia.lpath.query.CountElementsByLPath;
import xyz.sellevia.lpath.query.CountElementsByLRules;
import xyz.sellevia.lpath.query.CountElementsInByLPath;
import xyz.sellevia.lpath.query.FindElementByLPath;
import xyz.sellevia.lpath.query.FindElementByRuleSets;
import xyz.sellevia.lpath.query.FindElementsByLPath;
import xyz.sellevia.lpath.query.FindElementsByLPathFrom;
import xyz.sellevia.lpath.query.FindElementsByRuleSets;
import xyz.sellevia.lpath.query.FindElementsByRuleSetsFiltered;
import xyz.sellevia.lpath.query.GetValueByLPath;
import xyz.sellevia.lpath.query.GetValuesByLPath;
import xyz.sellevia.lpath.query.LocationRuleFunction;
import xyz.sellevia.query.serviceattr.GetBooleanServiceAttr;
import xyz.sellevia.query.serviceattr.GetIntServiceAttr;
import xyz.sellevia.query.serviceattr.GetNumberServiceAttr;
import xyz.sellevia.query.serviceattr.GetServiceAttr;
import xyz.sellevia.query.serviceattr.GetStringServiceAttr;
import xyz.sellevia.query.serviceattr.HasServiceAttr;
import xyz.sellevia.query.serviceattr.RemoveServiceAttr;
import xyz.sellevia.query.serviceattr.SetServiceAttr;
import xyz.sellevia.c.a.b.iterator.ItemAt;
import xyz.sellevia.hypertarget.query.ImageMapAreasQuery;
import xyz.sellevia.hypertarget.query.NoKeyQuery;
import xyz.sellevia.stocksection.query.CallStockSection;
import xyz.sellevia.stocksection.query.CheckStockSectionOutput;
import xyz.sellevia.hypertarget.query.DocumentByTemplate;
import xyz.sellevia.hypertarget.query.HyperTargetArrayFinder;
import xyz.sellevia.hypertarget.query.HyperTargetQuery;
import xyz.sellevia.hypertarget.query.HyperTargetSingleFinder;
import xyz.sellevia.hypertarget.query.HyperTargetValuesQuery;
import xyz.sellevia.core.generator.functions.sections.GetStockSectionParam;
import xyz.sellevia.core.generator.functions.variable.CheckVarFunction;
import xyz.sellevia.core.generator.functions.variable.GetBooleanVarFunction;
import xyz.sellevia.core.generator.functions.variable.GetElementVarFunction;
import xyz.sellevia.core.generator.functions.variable.GetIntVarFunction;
import xyz.sellevia.core.generator.functions.variable.GetNumberVarFunction;
import xyz.sellevia.core.generator.functions.variable.GetStringVarFunction;
import xyz.sellevia.core.generator.functions.variable.GetVarFunction;
import xyz.sellevia.core.generator.functions.variable.GetVectorVarFunction;
import xyz.sellevia.core.generator.functions.variable.IncVarFunction;
import xyz.sellevia.core.generator.functions.variable.RemoveVarFunction;
import xyz.sellevia.core.generator.functions.variable.RemoveVarsFunction;
import xyz.sellevia.core.generator.functions.variable.SetVarFunction;
import xyz.sellevia.core.generator.functions.variable.TraceVarsFunction;
import xyz.sellevia.lpath.ElementTypeException;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

/**
* Accesses the values of one child definition of generator elements.
* Also registers the GOM functions and properties and offers image type helpers.
*/
public class GomRegistrar
	implements AttributeCalculator
{
	/**
	 * The one child definition that every instance accessor works on; it is assigned only in the
	 * constructor, so one instance always serves the same child.
	 */
	private ChildDefinition target;

	/**
	 * Reading several children takes one GomRegistrar per ChildDefinition; the target is stored as
	 * given and only handed on to the DSM element calls.
	 */
	public GomRegistrar(ChildDefinition target) 
	{
		this.target = target;
	}
	
	/** @return True if the target child is set.*/
	@Override
	public final boolean isSet(GenElement g, GeneratorContext c)
	{
		// Delegates to hasAttribute on the GenElement's DSM element, so both g and g.dsmElement
		// must be non-null; c plays no part.
		return g.dsmElement.hasAttribute(target);
	}

	/**
	* Test the value of the target child against a value.
	* @param g Parent element.
	* @param c Generator context (unused).
	* @param value Value to compare with.
	*/
	@Override
	public final boolean matches(GenElement g, GeneratorContext c,
		Object value)
	{
		// Returns whatever matchesAttribute reports. The context is ignored, so the same value is
		// tested whatever generator state is current.
		return g.dsmElement.matchesAttribute(target, value);
	}
	
	/**
	* Get the value of the target child.
	*/
	@Override
	public final Object getValue(GenElement g, GeneratorContext c)
	{
		// Returns what getAttributeValue yields for the child; getRawValue reads the same child
		// through getAttributeRaw when the unconverted form is needed.
		return g.dsmElement.getAttributeValue(target);
	}
	
	/**
	* Get all values of the target child.
	* Result: A value array of 0 - N items, never null.
	*/
	@Override
	public final Object[] getValues(GenElement g, GeneratorContext c)
	{
		Object[] result;
		
		// A null from getAttributeValues is swapped for the MathUtil.EMPTY_ARRAY constant so
		// callers can loop without a null check; a non-null array is passed back as returned,
		// without a copy in this method.
		if ((result = g.dsmElement.getAttributeValues(target)) != null)
			return result;
		else return MathUtil.EMPTY_ARRAY;
	}

	/**
	* Get the raw (unconverted) value of the target child.
	*/
	@Override
	public final Object getRawValue(GenElement g, GeneratorContext c)
	{
		// The context is ignored; the value comes from the DSM element alone.
		return g.dsmElement.getAttributeRaw(target);
	}
	
	/**
	* Set the value of the target child.
	*/
	@Override
	public final Object setAttribute(GenElement g, Object value)
	{
		// The value is neither converted nor checked here; it goes to setAttribute unchanged.
		return g.dsmElement.setAttribute(target, value);
	}
	/**
	* Register the functions and properties of the generator object model.
	* Further definitions are loaded from flexquery_gom.properties, if present.
	*/
	public static void registerFunctions(FunctionRegistry r)
	{
		// Property handlers are registered before any function; each model class adds its own
		// handlers to the same registry r.
		GeneratorContext.registerProperties(r);
		AbstractGenerator.registerProperties(r);
		AbstractOutputFormat.registerProperties(r);
		GeneratorIterator.registerProperties(r);
		SectionBlock.registerProperties(r);
		StockSection.registerProperties(r);
		GenElement.registerProperties(r);
		AttrValue.registerProperties(r);
		ImageMapArea.registerProperties(r);
		Element2.registerProperties(r);
		HyperTargetNode.registerProperties(r);

		// Stock section functions come first here, then the hyper target finders and queries, with
		// DocumentByTemplate from the same hypertarget query package.
		CallStockSection.register(r);
		CheckStockSectionOutput.register(r);
		GetStockSectionParam.register(r);
		HyperTargetArrayFinder.register(r);
		HyperTargetSingleFinder.register(r);
		HyperTargetQuery.register(r);
		HyperTargetValuesQuery.register(r);
		DocumentByTemplate.register(r);

		// The variable functions are registered through per-class method names such as
		// registerSetVar instead of register, so a new class in this group needs its own named
		// call.
		SetVarFunction.registerSetVar(r);
		GetVarFunction.registerGetVar(r);
		GetStringVarFunction.registerGetStringVar(r);
		GetNumberVarFunction.registerGetNumberVar(r);
		GetIntVarFunction.registerGetIntVar(r);
		GetBooleanVarFunction.registerGetBooleanVar(r);
		GetVectorVarFunction.registerGetVectorVar(r);
		GetElementVarFunction.registerGetElementVar(r);
		IncVarFunction.registerIncVar(r);
		CheckVarFunction.registerCheckVar(r);
		RemoveVarFunction.registerRemoveVar(r);
		RemoveVarsFunction.registerRemoveVars(r);
		TraceVarsFunction.registerTraceVars(r);

		// Both classes come from the hypertarget query package, like the hyper target queries
		// above.
		NoKeyQuery.register(r);
		ImageMapAreasQuery.register(r);

		// Each common functions class registers a whole group in a single call on r.
		StringFunctions.register(r);
		NumberFunctions.register(r);
		BooleanFunctions.register(r);
		ArrayFunctions.register(r);
		ConversionFunctions.register(r);
		FormatFunctions.register(r);
		SystemFunctions.register(r);

		// Lookups from the query.lookup package come before the link attribute functions from
		// attrquery.functions.
		FindElementById.register(r);
		FindElementsByIds.register(r);
		GetElementIds.register(r);
		ElementByLinkAttrFunction.register(r);
		ElementByLinkAttrScopedFunction.register(r);
		ElementByLinkAttrNestedFunction.register(r);
		GetElementByLinkAttrFunction.register(r);
		GetElementsByLinkAttrFunction.register(r);

		// Filters and conversions over element arrays, all from the query.elements package.
		FilterElementsByType.register(r);
		FilterElementsByExpression.register(r);
		FilterElementsByKey.register(r);
		FilterElementGroupsByKey.register(r);
		FindElementByFilter.register(r);
		ConvertElements.register(r);
		CollectValuesByElements.register(r);

		// Element map operations, then the set-style operations on element arrays, then the
		// type-based lookups; the classes come from both the core elementops package and the
		// c.a.b.a packages.
		CreateElementMapQuery.register(r);
		CreateElementMapsQuery.register(r);
		PrepareElementMapQuery.register(r);
		ClearElementMapQuery.register(r);
		ElementMapSizeQuery.register(r);
		ElementMapKeysQuery.register(r);
		MappedElementQuery.register(r);
		MappedElementsQuery.register(r);
		PutMappedElementsQuery.register(r);
		CheckMappedElementsQuery.register(r);
		PutElementByKeyQuery.register(r);
		PutElementByKeysQuery.register(r);
		PutElementsByKeyQuery.register(r);
		PutElementsByKeysQuery.register(r);
		SortElementsQuery.register(r);
		SortElementsByKeyQuery.register(r);
		ReverseElementsQuery.register(r);
		UniqueElementsQuery.register(r);
		UnionElementsQuery.register(r);
		IntersectElementsQuery.register(r);
		SubtractElementsQuery.register(r);
		ContainsElementQuery.register(r);
		ElementIndexQuery.register(r);
		RemoveElementByKeyQuery.register(r);
		RemoveElementsByKeyQuery.register(r);
		MergeElementsQuery.register(r);
		CopyElementsQuery.register(r);
		GetElementTypes.register(r);
		ToElementTypeArray.register(r);
		FindElementType.register(r);
		FindElementByType.register(r);
		FindPredecessorByType.register(r);
		FindPredecessorByTypeFromArray.register(r);
		CheckPredecessorByType.register(r);
		CheckPredecessorsByTypes.register(r);
		CheckPredecessorsByTypesSkipFirst.register(r);

		// Predecessor walks: two by type, then one by id from query.lookup.
		PredecessorsByType.register(r);
		PredecessorsUntilType.register(r);
		GetPredecessorsUntilId.register(r);
		
		// The location rule function is registered ahead of the rule set finders, counters and
		// checks from lpath.query.
		LocationRuleFunction.register(r);
		FindElementByRuleSets.register(r);
		FindElementsByRuleSets.register(r);
		FindElementsByRuleSetsFiltered.register(r);
		CountElementsByLRules.register(r);
		CheckElementsByLRules.register(r);

		// Path-based finders and counters, then the lpath.axis and core axis functions, then the
		// value getters, all registered in this order.
		FindElementByLPath.register(r);
		FindElementsByLPath.register(r);
		FindElementsByLPathFrom.register(r);
		CountElementsByLPath.register(r);
		CountElementsInByLPath.register(r);
		CheckElementsByLPath.register(r);
		CheckEnumeratedElementsByLPath.register(r);
		FindChildren.register(r);
		FindChild.register(r);
		HasChild.register(r);
		FindAncestor.register(r);
		FindParent.register(r);
		FindSiblings.register(r);
		CountChildren.register(r);
		FindDescendants.register(r);
		GetValuesByLPath.register(r);
		GetValueByLPath.register(r);
		CheckValueByLPath.register(r);
		CollectValuesByLPath.register(r);

		// Type checks and conversions to elements, followed by the custom element queries from the
		// customelements package.
		ToElementFunction.register(r);
		InstanceOf.register(r);
		InstanceOfTypes.register(r);
		CheckElementType.register(r);
		ResolveElementType.register(r);
		CustomElementQuery.register(r);
		CustomNamedElementQuery.register(r);
		CustomClassElementQuery.register(r);
		CustomElementsArrayQuery.register(r);
		CustomElementsConverter.register(r);

		// Attribute access functions, mixing classes from the core attrs package and
		// attrquery.functions.
		GetAttrFunction.register(r);
		GetAttrNamesFunction.register(r);
		HasAttrFunction.register(r);
		FindAttrFunction.register(r);
		SetAttrFunction.register(r);
		RemoveAttrFunction.register(r);
		HasAttrValueFunction.register(r);
		ElementHasAttrValueFunction.register(r);
		GetAttrValueFunction.register(r);
		GetAttrValuesFunction.register(r);
		
		// Typed attribute getters, each class registering one getter on r.
		GetStringAttrFunction.register(r);
		GetBooleanAttrFunction.register(r);
		GetIntAttrFunction.register(r);
		GetNumberAttrFunction.register(r);
		GetDateAttrFunction.register(r);
		GetElementAttrFunction.register(r);
		GetElementsAttrFunction.register(r);

		// Service attribute functions: setters and removers alongside typed getters, all from
		// query.serviceattr.
		SetServiceAttr.register(r);
		GetServiceAttr.register(r);
		HasServiceAttr.register(r);
		RemoveServiceAttr.register(r);
		GetStringServiceAttr.register(r);
		GetNumberServiceAttr.register(r);
		GetIntServiceAttr.register(r);
		GetBooleanServiceAttr.register(r);

		// Collection helpers close the built-in list: the array and vector conversions, ItemAt,
		// and the item functions from core collections.
		ToArrayFunction.register(r);
		ToVectorFunction.register(r);
		ItemAt.register(r);
		FirstItem.register(r);
		LastItem.register(r);
		FindItem.register(r);
		ContainsItem.register(r);
		CountItems.register(r);
		FilterItems.register(r);
		SortItems.register(r);
		ReverseItems.register(r);
		CollectItems.register(r);

		// Stays null when the properties file is not on the classpath, and then the loading block
		// is skipped entirely.
		URL rScript;
		
		// The resource is looked up through GOMContext.CLASS; when it is found, its definitions
		// are loaded into the same registry after all the built-in registrations above.
		if ((rScript = GOMContext.CLASS.getResource(
			"/xyz/sellevia/resources/flexquery_gom.properties")) != null)
		{
			// An IOException while loading is caught and dropped without a message, so
			// registerFunctions returns normally and the registrations made above stay in r.
			try {
				r.loadDefinitions(rScript, 
					GOMContext.CLASS);
			}
			catch (IOException e) {
			}
		}
	}
	
	/**
	 * Releases every element, empties the list and returns how many there were; the size is read
	 * first because clear() sets it to 0. Example: a list of three GenElement objects gets three
	 * release() calls, ends empty, and 3 is returned; an empty list returns 0. Since the raw List
	 * is cast to List<GenElement>, a non-GenElement item throws ClassCastException inside the
	 * loop, leaving earlier items released and the list not cleared. A null list throws
	 * NullPointerException.
	 */
	static int releaseAll(List list)
	{
		int count;
		
		count = list.size();
		
		for (GenElement m : (List<GenElement>) list)
		{
			m.release();
		}
		list.clear();
		
		return count;
	}

	/**
	* Get image type by extension.
	* @return Image type code, or 0 if unknown.
	*/
	public static int imageTypeByExtension(String fileName)
	{
		String name;
		
		// A name for which StringUtil.hasText is false skips every suffix test and goes straight
		// to the final return of 0.
		if (StringUtil.hasText(fileName))
		{
			// Trimming and lower-casing make the suffix test ignore case and surrounding blanks: "
			// Logo.PNG " becomes "logo.png" and yields 5.
			name = fileName.trim().toLowerCase();
			
			// Only the end of the name counts, so "a.png.gif" yields 4, and a name with none of
			// the listed suffixes, such as "photo.tiff", falls through to 0.
			if (name.endsWith(".gif"))
				return 4;
			else if (name.endsWith(".png"))
				return 5;
			else if (name.endsWith(".wmf"))
				return 1;
			else if (name.endsWith(".emf"))
				return 2;
			else if (name.endsWith(".jpg") || 
				name.endsWith(".jpeg"))
			{
				// Both the ".jpg" and ".jpeg" spellings give the same code 3.
				return 3;
			}
			else if (name.endsWith(".bmp"))
			{
				return 6;
			}
			else if (name.endsWith(".svg"))
				return 7;
		}
		// Reached for an unmatched suffix and for names without text alike, so 0 covers both
		// cases.
		return 0;
	}

	/**
	* Get image type by format name.
	* @return Image type code, or 0 if unknown.
	*/
	public static int imageTypeByName(String name)
	{
		// Matching is exact and case-sensitive: only the six upper-case names listed match, so
		// "png" or "JPEG" gives 0. A null name also gives 0 without an exception, because equals
		// is called on the literal, not on name.
		if ("GIF".equals(name))
			return 4;
		else if ("PNG".equals(name))
			return 5;
		else if ("WMF".equals(name))
			return 1;
		else if ("EMF".equals(name))
			return 2;
		else if ("JPG".equals(name))
			return 3;
		else if ("SVG".equals(name))
			return 7;
		else return 0;
	}

	/**
	* Get image type from document start (not all types supported).
	* @return Image type code, or 0 if unknown.
	*/
	public static int imageTypeForContent(Binary content)
	{
		byte[] dStart;
		
		// A null content returns 0 at once, without reading any bytes.
		if (content != null)
		{
			// The whole byte array is fetched, but only its leading bytes are compared with each
			// signature.
			dStart = content.getBytes();

			// The signatures are tried in the order GIF, PNG, JPG, BMP, EMF and the first match
			// wins. The codes agree with imageTypeByExtension for each of these types, e.g. PNG
			// gives 5 either way and BMP gives 6.
			if (MathUtil.startsWith(dStart, ImageFormats.GIF_SIGNATURE)) 
				return 4;
			else if (MathUtil.startsWith(dStart, ImageFormats.PNG_SIGNATURE)) 
				return 5;
			else if (MathUtil.startsWith(dStart, ImageFormats.JPG_SIGNATURE)) 
				return 3;
			else if (MathUtil.startsWith(dStart, ImageFormats.BMP_SIGNATURE))
				return 6;
			else if (MathUtil.startsWith(dStart, ImageFormats.EMF_SIGNATURE))
				return 2;
			// WMF and SVG are not detected
		}
		// Also returned when no signature matches.
		return 0;
	}

	/**
	 * Evaluates a compiled query in the given state. A FlexQueryException is rethrown as a
	 * TemplateException carrying both the cause and the query's template, so callers only handle
	 * template errors; other runtime exceptions pass through unchanged.
	 */
	static Object evaluateQuery(QueryState state, FlexQuery compiled)
		throws TemplateException
	{
		try {
			return state.evaluate(compiled);
		}
		catch (FlexQueryException x) {
			throw new TemplateException(x, compiled.getTemplate());
		}
	}
	
	/**
	 * Asks the schema for the element types matched by resolveExpr and merges them into a single
	 * Element2 with DsmSchema.combine; an ElementTypeException from selectTypes is not caught here
	 * and reaches the caller.
	 */
	public static Element2 resolveTarget(DsmSchema dsm, String resolveExpr) 
		throws ElementTypeException
	{
		// The label is handed to selectTypes together with the expression.
		return DsmSchema.combine(dsm.selectTypes(
			resolveExpr, "Target Element Type(s)"));
	}
}
