/*
 * Builds an in-memory schema from a DSM type definition and resolves element types against it. The
 * constructor loads the DSMType and registers a wildcard global type plus one SchemaElementType
 * per declared element type, each under a unique global name. It then links types that share a
 * short name into parent and sibling chains, resolves children and, if any type has bases,
 * inheritance, and finally looks up the default root. Lookups go through two name maps. The
 * resolve methods pick the most specific accepting type for a generated element by walking direct
 * heirs. The parse and select methods turn text into element types or location paths through three
 * parsers bound to this schema.
 */
package xyz.sellevia.dsm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.dsm.DSMElementType;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.lpath.ElementTypeException;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.lpath.LocationPathException;
import xyz.sellevia.lpath.ElementTypeListParser;
import xyz.sellevia.lpath.LocationPathParser;
import xyz.sellevia.lpath.LocationRule;
import xyz.sellevia.lpath.LocationRuleException;
import xyz.sellevia.lpath.LocationRuleParser;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

public final class DsmSchema
{
	//--- внутренние поля

	DsmTypeDefinition definition;
	/**
	 * Loaded and initialized through the definition; the constructor reads the element types, the
	 * versioning flag and the default root name from it.
	 */
	DSMType dsmType;

	/**
	 * Mirrors whether the DSM type is versioned.
	 */
	boolean customAllowed;

	/**
	 * Holds the wildcard global type and every declared type once each. It is filled from the
	 * global-name map, so its order is the HashMap's iteration order, not declaration order, and
	 * that order decides which type wins in the resolve scans.
	 */
	private SchemaElementType[] elementTypes;
	private int elementTypeCount;

	/**
	 * Global names are unique keys; after construction the map also holds a '#STUB' alias pointing
	 * at the '#CUSTOM' type when that type exists.
	 */
	private HashMap typesByGlobalName = new HashMap();
	/**
	 * Only one type per short name sits here; other types with the same short name are reached
	 * through the parent and sibling links of that type.
	 */
	private HashMap typesByName = new HashMap();
	/**
	 * Stays null when the DSM type names no default root.
	 */
	private SchemaElementType defaultRoot = null;
	private AnyElementType globalElement;
	/**
	 * Start point for the select methods; it is put in neither name map nor in elementTypes.
	 */
	private DsmTypeElement anyElement;
	/**
	 * Shared id counter: 0 goes to the global element, 1 to the any element, then the declared
	 * types in turn, and proxies made later continue the sequence.
	 */
	private int nextId;

	public DsmSchema(DsmTypeDefinition def)
		throws DSMException
	{
	  SchemaElementType e;
	  boolean hasInheritance = false;

		this.definition = def;
		this.dsmType = def.loadDsmType();

		pathParser = new ElementTypeListParser(this); 
		queryParser = new LocationPathParser(this);
		ruleParser = new LocationRuleParser(this); 

		customAllowed = dsmType.isVersioned();

		nextId = 0;
		// The wildcard type is put in the global-name map like any other type, so it also ends up
		// in elementTypes.
		globalElement = new AnyElementType(this, nextId++, (WildcardElementType) def.getElementType());
		typesByGlobalName.put(globalElement.getGlobalName(), globalElement);
		anyElement = new DsmTypeElement(this, nextId++);

		for (DSMElementType type : dsmType.getElementTypes())
		{
			e = new SchemaElementType(this, nextId++, type);
			// Map.put returns the previous value, so a non-null result means two types share a
			// global name; the wildcard's global name takes part in this check too.
			if (typesByGlobalName.put(e.getGlobalName(), e) != null)
				throw newInvalidDefinitionError(
					StringUtil.substitute("Repeating Element Type global name: %1%", e.getGlobalName()));
		}

		// Sized and filled before the '#STUB' alias is added, so the alias does not put the
		// '#CUSTOM' type into the array twice.
		elementTypes = new SchemaElementType[typesByGlobalName.size()];
		elementTypeCount = 0;

		for (Iterator it = typesByGlobalName.values().iterator(); it.hasNext(); )
		{
			e = (SchemaElementType) it.next();

			elementTypes[elementTypeCount++] = e;
		}

		// тип #CUSTOM доступен также под именем #STUB
		e = (SchemaElementType) typesByGlobalName.get("#CUSTOM");
		if (e != null)
			typesByGlobalName.put("#STUB", e);

		for (SchemaElementType aET : elementTypes)
		{
			// Children are resolved for every type in this loop, before any inheritance is
			// resolved.
			aET.resolveChildren();

			if (aET.hasBases())
				hasInheritance = true;

			// When a short name repeats, a non-local previous holder is put back, so a non-local
			// type keeps the name slot. In both cases the old type gets the new one as parent, and
			// the new one points to the old as sibling. Example: non-local A then local B under
			// one name leaves A mapped, A.parent = B, B.sibling = A, so collectByName yields A
			// then B. With two local types, B is mapped and the result is B then A.
			SchemaElementType old = (SchemaElementType) typesByName.put(aET.getName(), aET);

			if (old != null)
			{
				if (!old.isLocal())
				{
					typesByName.put(old.getName(), old);  // восстанавливаем, перетер локальным
					aET.parent = old.parent;
				}

				old.parent = aET;
				aET.sibling = old;
			}
		}

		// A second pass, so every type's children are resolved first; it is skipped entirely when
		// no type has bases.
		if (hasInheritance)
			for (SchemaElementType aET : elementTypes)
				aET.resolveInheritance();

		String rootName = dsmType.getDefaultRootName();
		if (rootName != null)
		{
			// Looked up by global name, so the '#STUB' alias is also accepted here.
			defaultRoot = (SchemaElementType) typesByGlobalName.get(rootName);

			if (defaultRoot == null)
				throw newInvalidDefinitionError(
					StringUtil.substitute("Unknown Default Root Element Type '%1%'", rootName));
		}
	}

	public final DsmTypeDefinition getDefinition()
	{
		return definition;
	}

	public final DSMType getDsmType()
	{
		return dsmType;
	}

	public final String getId()
	{
		return definition.getId();  // identifier
	}

	public final String getName()
	{
		return definition.getName();  // name
	}

	public final boolean isCustomAllowed()
	{
		return customAllowed;
	}

	public final Element2 getDefaultRoot()
	{
		return defaultRoot;
	}

	public final int getElementTypeCount()
	{
		return elementTypeCount;
	}

	public final SchemaElementType[] getElementTypes()
	{
		return elementTypes;
	}

	public final SchemaElementType getGlobalElement()
	{
		return globalElement;
	}

	public final Element2 getAnyElement()
	{
		return anyElement;
	}

	public final LocationPathParser getQueryParser()
	{
		return queryParser;
	}

	public final Class[] getContextClasses()
	{
		return dsmType.getSupportedClasses(GOMContext.CLASS);
	}

// Access -----------------------------------------------------

	public final SchemaElementType findByGlobalName(String gname)
	{
		// A null name gives null without touching the map.
		return gname != null
			? (SchemaElementType) typesByGlobalName.get(gname)
			: null;
	}

	public final SchemaElementType findByName(String name)
	{
		return name != null
			? (SchemaElementType) typesByName.get(name)
			: null;
	}

	/**
	 * Adds the type mapped under the short name, then its parent chain, then its sibling chain. If
	 * no short name matches, an exact global-name match adds just that one type. The return value
	 * tells whether anything was added.
	 */
	public final boolean collectByName(
		final List accum,
		final String name)
	{
	  SchemaElementType SOME;

		if ((SOME = (SchemaElementType) typesByName.get(name)) != null)
		{
			accum.add(SOME);
			
		  SchemaElementType one;

			for (one = SOME.parent; one != null; one = one.parent)
				accum.add(one);

			for (one = SOME.sibling; one != null; one = one.sibling)
				accum.add(one);

			return true;
		}

		if ((SOME = (SchemaElementType) typesByGlobalName.get(name)) != null)
		{
			accum.add(SOME);

			return true;
		}

		return false;
	}

	/**
	 * Excludes the wildcard global element unless asked; the result is a new list sorted by
	 * display order.
	 */
	public final List getAllTypes(boolean includeGlobal)
	{
		List result = new ArrayList(elementTypeCount);

		for (SchemaElementType elem : elementTypes)
			if (elem != globalElement || includeGlobal)
				result.add(elem);

		Collections.sort(result, Element2.DISPLAY_ORDER);
		return result;
	}

	/**
	 * Leaves out local types and the global element; the list is sorted by display order.
	 */
	public final List getNonLocalTypes(boolean includeCustom)
	{
		List result = new ArrayList(elementTypeCount);
		SchemaElementType elem;

		for (SchemaElementType anElementType : elementTypes)
			if (!(elem = anElementType).isLocal() && elem != globalElement)
			{
				result.add(elem);
			}

		Collections.sort(result, Element2.DISPLAY_ORDER);
		return result;
	}

	/**
	 * An empty list gives null. A list that resolveTypes reduces to nothing, because a primary
	 * type is present, gives the global element. A single type is returned as is, and several
	 * types are wrapped in a UnionType.
	 */
	public final Element2 combineList(List typeList)
	{
	  Element2[] result;

		if (typeList.isEmpty())
			return null;

		switch ((result = resolveTypes(typeList, false)).length)
		{
			case 0:
				return globalElement;

			case 1:
				return result[0];

			default:
				return new UnionType(result);
		}
	}

	/**
	 * Turns a list into an ordered array without repeats. A primary type overrides everything: it
	 * comes back alone when addPrimaryNode is set, otherwise an empty array. A single element
	 * returns its own selfArray and is not checked for being primary. Two elements are ordered by
	 * compareGlobalName, with identical references collapsing to one.
	 */
	public static Element2[] resolveTypes(List typeList, boolean addPrimaryNode)
	{
		switch (typeList.size())
		{
			case 0:
				return Element2.EMPTY_ELEMENTS;

			case 1:
				return ((Element2) typeList.get(0)).selfArray;

			case 2:
			{
			  Element2 e1 = (Element2) typeList.get(0),
				e2 = (Element2) typeList.get(1);

				// первичный тип перекрывает все остальные
				if (e1.isPrimary())
					return addPrimaryNode ? e1.selfArray : Element2.EMPTY_ELEMENTS;

				else if (e2.isPrimary())
					return addPrimaryNode ? e2.selfArray : Element2.EMPTY_ELEMENTS;

				else if (e1 == e2)
					return e1.selfArray;

				else if (e1.compareGlobalName(e2) <= 0)
					return new Element2[] {e1, e2};

				else
					return new Element2[] {e2, e1};
			}
		}

		// many types

	  Element2[] eArr = (Element2[]) typeList.toArray(new Element2[typeList.size()]);
	  Element2 prev = null;
	  Element2 e;
	  int j = 0;

		// Sorting puts identical references next to each other, so the pass below drops repeats by
		// comparing only with the last kept element; for example [B, A, B] sorts to [A, B, B] and
		// keeps j = 2.
		Arrays.sort(eArr);

		for (int len = eArr.length, i = 0; i < len; i++)
		{
			if ((e = eArr[i]).isPrimary())
				// первичный тип перекрывает все остальные
				return addPrimaryNode ? e.selfArray : Element2.EMPTY_ELEMENTS;

			else if (e != prev)
				eArr[j++] = prev = e;
		}

		// A new shorter array is made only when repeats were dropped.
		return j == eArr.length
			? eArr
			: MathUtil.truncate(eArr, j);
	}

	/**
	 * Unlike combineList, an empty array gives null and no primary filtering is done.
	 */
	public static Element2 combine(final Element2[] arr)
	{
		switch (arr.length)
		{
			case 0:
				return null;

			case 1:
				return arr[0];

			default:
				return new UnionType(arr);
		}
	}

	/**
	 * Moves to ever more specific types: each match that is not synthetic becomes the new start
	 * and the scan restarts. A synthetic match ends the search at once. The search ends when no
	 * type that is a direct heir of first accepts e.
	 */
	private Element2 refineType(final GenElement e, Element2 first)
		throws DSMException
	{
		// находим первый, если он один ставим, если несколько - тогда
		// дальше начинаем искать - если нашли до конца -- результат,
		// иначе снова поиск

		restart: for (;;)
		{
			// Scans in elementTypes order, so when two direct heirs both accept e, the earlier one
			// in the array is taken.
			for (SchemaElementType et : elementTypes)
				if (et.isDirectHeirOf(first) && et.accepts(e))
				{
					if (et.isSynthetic())
						return et;

					else
					{
						first = et;
						continue restart;
					}
				}

			// завершаем
			return first;
		}
	}

	/**
	 * Tries the earlier candidates in order, skipping nulls. The first that accepts g is returned
	 * as is if synthetic, or refined from there. With no accepting candidate, or a null array, a
	 * full resolveType runs.
	 */
	public final Element2 resolveFirstMatch(final GenElement g, final Element2[] possibles)
		throws DSMException
	{
		// ищем на основании предыдущих результатов
		if (possibles != null)
			for (Element2 cur : possibles)
				if (cur != null && cur.accepts(g))
				{
					if (cur.isSynthetic())
						return cur;
					else
						return refineType(g, cur);
				}

		return resolveType(g);
	}
	
	/**
	 * Names are looked up by global name, and names with no matching type are skipped. The first
	 * listed type that accepts g wins; otherwise a full resolveType runs.
	 */
	public final Element2 resolveFromNames(final GenElement g, final List list)
		throws DSMException
	{
	  Element2 SOME;

		// ищем среди типов из списка, по порядку
		if (list != null)
			for (Iterator it = list.iterator(); it.hasNext(); )
				if ((SOME = (Element2) typesByGlobalName.get((String) it.next())) != null)
				{
					if (SOME.accepts(g))
					{
						if (SOME.isSynthetic())
							return SOME;
						else
							return refineType(g, SOME);
					}
				}

		return resolveType(g);
	}

	public final Element2 resolveByName(final GenElement g, final String typeName)
		throws DSMException
	{
	  SchemaElementType SOME;

		// A null, empty or unknown name, or a type that does not accept g, falls back to
		// resolveType.
		if (typeName != null && typeName.length() > 0
			&& (SOME = (SchemaElementType) typesByGlobalName.get(typeName)) != null)
		{
			if (SOME.accepts(g))
			{
				if (SOME.isSynthetic())
					return SOME;
				else
					return refineType(g, SOME);
			}
		}

		return resolveType(g);
	}

	public final Element2 resolveType(final GenElement g)
		throws DSMException
	{
	  Element2 SOME;
	  DSMElementType menh;

		// A generated element that already carries a DSM element type starts from that type's GOM
		// type without an accepts check.
		if ((menh = g.getDSMElementType()) != null)
		{
			SOME = (Element2) menh.getGomType();

			if (SOME.isSynthetic())
				return SOME;
			else
				return refineType(g, SOME);
		}

		// Otherwise the first base-less type in array order that accepts g is the start. When none
		// matches, the global element is returned.
		for (SchemaElementType et : elementTypes)
			if (!et.hasBases() && et.accepts(g))
			{
				if (et.isSynthetic())
					return et;
				else
					return refineType(g, et);
			}

		return globalElement;
	}

// Query ------------------------------------------------------

	public final QueryState createQuery(Class ctx)
	{
	  QueryState state;
	  FunctionRegistry reg = definition.getContext().getQueryEngine();

		// The state gets the classes the DSM type supports for ctx, and it keeps this schema as
		// its scratch object.
		state = reg.createState(dsmType.getSupportedClasses(ctx), ctx);
		state.setScratch(this);
		return state;
	}

	/**
	 * Keeps one type per index; a later entry with the same index replaces an earlier one. The
	 * list is refilled from map.values(), so the input order is not kept, and every entry must be
	 * a SchemaElementType or the cast fails.
	 */
	public static void dedupeByKey(List list)
	{
	  IntHashMap map = new IntHashMap();

		for (Iterator it = list.iterator(); it.hasNext(); )
		{
		  SchemaElementType element = (SchemaElementType) it.next();

			map.put(element.index, element);
		}

		list.clear();
		list.addAll(map.values());
	}

	/**
	 * Creates the unknownTypes map on first use, and one ProxyElement per name with the next id;
	 * repeated calls return the same proxy. This map is shared with wrapperFor, which keys by
	 * global name, so both methods return the same proxy for the same key.
	 */
	public final ProxyElement getOrCreateUnknown(String name)
	{
	  ProxyElement proxy = null;

		if (unknownTypes != null)
			proxy = (ProxyElement) unknownTypes.get(name);
		else
			unknownTypes = new HashMap();

		if (proxy == null)
		{
			proxy = new ProxyElement(this, nextId++, name);
			unknownTypes.put(name, proxy);
		}

		return proxy;
	}

	private ProxyElement wrapperFor(SchemaElementType elem)
	{
	  ProxyElement proxy = null;
	  String key = elem.getGlobalName();

		if (unknownTypes != null)
			proxy = (ProxyElement) unknownTypes.get(key);
		else
			unknownTypes = new HashMap();

		if (proxy == null)
		{
			proxy = new ProxyElement(this, nextId++, elem);
			unknownTypes.put(key, proxy);
		}

		return proxy;
	}

	/**
	 * Same order as collectByName (the type, its parent chain, then its sibling chain), but each
	 * entry is a proxy from wrapperFor.
	 */
	public final void addWithRelatives(SchemaElementType elem, List accum)
	{
		accum.add(wrapperFor(elem));

		for (SchemaElementType aux = elem.parent; aux != null; aux = aux.parent)
			accum.add(wrapperFor(aux));

		for (SchemaElementType aux = elem.sibling; aux != null; aux = aux.sibling)
			accum.add(wrapperFor(aux));
	}

	/**
	 * When set, the parse and select methods return proxies for unknown names instead of failing.
	 */
	private boolean allowUnknown = false;

	public final void setAllowUnknown(boolean yes)
	{
		allowUnknown = yes;
	}

	/**
	 * Pieces are looked up by global name as split, and the result keeps one slot per piece in
	 * order; an unknown piece is a proxy or an error depending on allowUnknown.
	 */
	public final Element2[] parseTypeList(String text)
		throws DSMException
	{
	  List names = StringUtil.split(text, ';');
	  Element2[] result = new Element2[names.size()];
	  Element2 e;
	  String name;
	  int i = 0;

		for (Iterator it = names.iterator(); it.hasNext(); )
		{
			name = (String) it.next();

			if ((e = (Element2) typesByGlobalName.get(name)) == null)
			{
				if (allowUnknown)
					e = getOrCreateUnknown(name);
				else
					throw new DSMException(StringUtil.substitute("Unknown Element Type '%1%'", name));
			}

			result[i++] = e;
		}

		return result;
	}

	public final Element2 parseType(String name)
		throws DSMException
	{
	  Element2 e;
	  String text;

		// Null or blank input gives null; the name is trimmed before lookup.
		if (name != null && (text = name.trim()).length() > 0)
		{
			if ((e = (Element2) typesByGlobalName.get(text)) == null)
			{
				if (allowUnknown)
					e = getOrCreateUnknown(text);
				else
					throw new DSMException(StringUtil.substitute("Unknown Element Type '%1%'", text));
			}
			else if (!e.isExpandable() && !allowUnknown)
				throw new DSMException(StringUtil.substitute("Not custom Element Type: '%1%'", text));

			return e;
		}
		else
			return null;
	}

	/**
	 * All select methods parse from anyElement through pathParser. selectFromType parses from the
	 * given start instead.
	 */
	public final Element2[] selectTypes(String text, String prop)
		throws ElementTypeException
	{
		return(pathParser.parse(anyElement,
			text, prop, false, allowUnknown));
	}

	public final Element2[] selectElementTypes(String text)
		throws ElementTypeException
	{
		return(pathParser.parse(anyElement,
			text, "Element Type(s)", false, allowUnknown));
	}

	public final Element2[] selectTypesQuery(String text, boolean b)
		throws ElementTypeException
	{
		return(pathParser.parse(anyElement,
			text, "Element Type(s)", true, allowUnknown));
	}

	public final Element2[] selectTypesUnchecked(
		String text, boolean act, boolean allowUnknownTypes)
		throws ElementTypeException
	{
		return(pathParser.parse(anyElement,
			text, "Element Type(s)", false, true));
	}

	public final Element2[] selectFromType(GOMElementType start, String text)
		throws ElementTypeException
	{
		return(pathParser.parse((Element2) start,
			text, "Element Type(s)", false, allowUnknown));
	}

	public final LocationPath[] locateItems(GOMElementType start, String text)
		throws LocationPathException
	{
		// The start type is cast to Element2, so it must come from this schema's type family.
		return(queryParser.parseAll((Element2) start,
			text, allowUnknown, null));
	}

	public final LocationPath[] locateItemsAll(
		GOMElementType start, String text, boolean query)
		throws LocationPathException
	{
		return(queryParser.parseAll((Element2) start, text, true, null));
	}

	public final LocationPath[] locateItemsWith(
		GOMElementType start, String text, FlexQuery scratch)
		throws LocationPathException
	{
		return(queryParser.parseAll((Element2) start,
			text, allowUnknown, scratch));
	}

	public final LocationRule locationRule(
		String text, boolean query)
		throws LocationRuleException
	{
		return ruleParser.parseRule(text, true, null);
	}

	public final LocationRule locationRuleWith(
		String text, FlexQuery scratch)
		throws LocationRuleException
	{
		return ruleParser.parseRule(text, allowUnknown, scratch);
	}

// private ----------------------------------------------------

	private HashMap unknownTypes = null;
	private ElementTypeListParser pathParser;
	private LocationPathParser queryParser;
	private LocationRuleParser ruleParser;

	private QueryState cachedQuery = null;

	/**
	 * The query state for GOMContext.CLASS is built on the first call and reused by later calls.
	 */
	final FlexQuery getFlexQuery(String expr) throws FlexQueryException
	{
		if (cachedQuery == null)
			cachedQuery = createQuery(GOMContext.CLASS);

		return cachedQuery.createQuery(expr);
	}

	/**
	 * Prefixes the message with the definition's name; the constructor uses it for errors found
	 * while building the schema.
	 */
	final DSMException newInvalidDefinitionError(String message)
	{
		return new DSMException(StringUtil.format(
			"Invalid DSM Type '%1%' definition:\n%2%",
			definition.getName(), message));
	}
}
