package xyz.sellevia.expr;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQueryContext;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.MultiPropertyDef;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.array.ArrayContains;
import xyz.sellevia.array.ArrayContainsIgnoreCase;
import xyz.sellevia.array.ArrayElementAt;
import xyz.sellevia.array.ArrayIndexOf;
import xyz.sellevia.array.ArrayIsEmpty;
import xyz.sellevia.array.ArrayIterate;
import xyz.sellevia.array.ArrayLastIndexOf;
import xyz.sellevia.array.ArrayLength;
import xyz.sellevia.array.ArrayLiteral;
import xyz.sellevia.array.ArrayMaxElement;
import xyz.sellevia.array.ArrayMinElement;
import xyz.sellevia.array.ArraySearch;
import xyz.sellevia.conversion.NumberFormatFunction;
import xyz.sellevia.conversion.ToArrayFunction;
import xyz.sellevia.conversion.ToBinaryFunction;
import xyz.sellevia.conversion.ToBooleanFunction;
import xyz.sellevia.conversion.ToDateFunction;
import xyz.sellevia.conversion.ToEnumFunction;
import xyz.sellevia.conversion.ToIntFunction;
import xyz.sellevia.conversion.ToNumberFunction;
import xyz.sellevia.conversion.ToStringFunction;
import xyz.sellevia.conversion.ToVectorFunction;
import xyz.sellevia.datetime.DateFunction;
import xyz.sellevia.datetime.DateTimeFunction;
import xyz.sellevia.datetime.FormatDateFunction;
import xyz.sellevia.datetime.TimeFunction;
import xyz.sellevia.query.enumeration.EnumCount;
import xyz.sellevia.query.enumeration.EnumFactory;
import xyz.sellevia.query.enumeration.EnumerationToEnum;
import xyz.sellevia.query.enumeration.HasNext;
import xyz.sellevia.query.enumeration.IterateEnum;
import xyz.sellevia.query.enumeration.LastElement;
import xyz.sellevia.query.enumeration.NextElement;
import xyz.sellevia.expr.functions.logic.AndFunction;
import xyz.sellevia.expr.functions.logic.AssignFunction;
import xyz.sellevia.expr.functions.logic.CompareFunction;
import xyz.sellevia.expr.functions.logic.EqualsFunction;
import xyz.sellevia.query.ExecSubquery;
import xyz.sellevia.expr.functions.logic.IfFunction;
import xyz.sellevia.expr.functions.logic.IsEmptyFunction;
import xyz.sellevia.expr.functions.logic.IsNullFunction;
import xyz.sellevia.expr.functions.logic.NotFunction;
import xyz.sellevia.expr.functions.logic.OrFunction;
import xyz.sellevia.query.Switch;
import xyz.sellevia.query.SwitchCaseFunction;
import xyz.sellevia.expr.functions.map.HashMapContainsKey;
import xyz.sellevia.expr.functions.map.HashMapGet;
import xyz.sellevia.expr.functions.map.HashMapKeys;
import xyz.sellevia.expr.functions.map.HashMapLiteral;
import xyz.sellevia.expr.functions.map.HashMapPut;
import xyz.sellevia.expr.functions.map.HashMapRemove;
import xyz.sellevia.expr.functions.map.HashMapSize;
import xyz.sellevia.expr.functions.math.Abs;
import xyz.sellevia.expr.functions.math.Acos;
import xyz.sellevia.expr.functions.math.Asin;
import xyz.sellevia.expr.functions.math.Atan;
import xyz.sellevia.expr.functions.math.Ceil;
import xyz.sellevia.expr.functions.math.Cos;
import xyz.sellevia.expr.functions.math.Exp;
import xyz.sellevia.expr.functions.math.Floor;
import xyz.sellevia.expr.functions.math.Hypot;
import xyz.sellevia.expr.functions.math.Log;
import xyz.sellevia.expr.functions.math.Log10;
import xyz.sellevia.expr.functions.math.Max;
import xyz.sellevia.expr.functions.math.Min;
import xyz.sellevia.expr.functions.math.Mod;
import xyz.sellevia.expr.functions.math.Pow;
import xyz.sellevia.expr.functions.math.RandomNumber;
import xyz.sellevia.expr.functions.math.Round;
import xyz.sellevia.expr.functions.math.Sign;
import xyz.sellevia.expr.functions.math.Sin;
import xyz.sellevia.expr.functions.math.Sqrt;
import xyz.sellevia.expr.functions.math.Tan;
import xyz.sellevia.expr.functions.math.ToDegrees;
import xyz.sellevia.expr.functions.math.ToRadians;
import xyz.sellevia.expr.functions.math.Trunc;
import xyz.sellevia.expr.functions.string.Capitalize;
import xyz.sellevia.expr.functions.string.CharAt;
import xyz.sellevia.expr.functions.string.CompareStrings;
import xyz.sellevia.expr.functions.string.Concat;
import xyz.sellevia.functions.string.Contains;
import xyz.sellevia.expr.functions.string.EndsWith;
import xyz.sellevia.expr.functions.string.EqualsIgnoreCase;
import xyz.sellevia.expr.functions.string.FormatString;
import xyz.sellevia.functions.string.IndexOf;
import xyz.sellevia.expr.functions.string.Insert;
import xyz.sellevia.functions.string.LastIndexOf;
import xyz.sellevia.functions.string.Length;
import xyz.sellevia.functions.string.MergeArray;
import xyz.sellevia.functions.string.MergeList;
import xyz.sellevia.expr.functions.string.PadLeft;
import xyz.sellevia.expr.functions.string.PadRight;
import xyz.sellevia.functions.string.ParseStringList;
import xyz.sellevia.query.Repeat;
import xyz.sellevia.functions.string.ReplaceChars;
import xyz.sellevia.functions.string.ReplaceSubstring;
import xyz.sellevia.expr.functions.string.Reverse;
import xyz.sellevia.functions.string.StartsWith;
import xyz.sellevia.functions.string.Substring;
import xyz.sellevia.functions.string.ToLowerCase;
import xyz.sellevia.expr.functions.string.ToUpperCase;
import xyz.sellevia.expr.functions.string.Trim;
import xyz.sellevia.expr.functions.vector.VectorAdd;
import xyz.sellevia.expr.functions.vector.VectorAddAll;
import xyz.sellevia.expr.functions.vector.VectorContains;
import xyz.sellevia.expr.functions.vector.VectorElementAt;
import xyz.sellevia.expr.functions.vector.VectorIndexOf;
import xyz.sellevia.expr.functions.vector.VectorIsEmpty;
import xyz.sellevia.expr.functions.vector.VectorLiteral;
import xyz.sellevia.expr.functions.vector.VectorRemove;
import xyz.sellevia.expr.functions.vector.VectorSize;
import xyz.sellevia.expr.functions.vector.VectorSort;
import xyz.sellevia.util.HierarchicalNameMap;
import xyz.sellevia.util.StringUtil;

/**
	This class stores definitions of FlexQuery function signatures, property accessors,
	and constructor functions.
	<P>Class {@link QueryEngine QueryEngine} uses this registry to resolve types,
	function calls and property accessors of a FlexQuery expression.</P>
	<P>{@code FlexQueryLibrary} also holds the documentation loaded for these
	definitions.</P>
*/
public final class FlexQueryLibrary extends FunctionRegistry
{
//################################################################################
//	request classes
//################################################################################

	/** Request classes. */
	static Class[] contextClasses = { FlexQueryContext.class };

	/** Creates new FlexQueryLibrary object, populating it with supported
		built-in types and methods.
	*/
	public FlexQueryLibrary()
	{
		// Built-in types are keyed by their short type name; resolveType looks these up before any
		// registered constructor.
		for (int i = 0, l = builtinTypes.length; i < l; ++i)
		{
			Class type = builtinTypes[i];
			typesByName.put(TypeUtil.shortTypeName(type),type);
		}
		//---- built-in function signatures
		ToStringFunction.register(this);
		ToNumberFunction.register(this);
		ToIntFunction.register(this);
		ToBooleanFunction.register(this);
		ToDateFunction.register(this);
		ToBinaryFunction.register(this);
		ToEnumFunction.register(this);
		ToVectorFunction.register(this);
		ToArrayFunction.register(this);
		FormatDateFunction.register(this);
		NumberFormatFunction.register(this);
		Length.register(this);
		CharAt.register(this);
		Substring.register(this);
		Trim.register(this);
		ReplaceSubstring.register(this);
		ReplaceChars.register(this);
		Insert.register(this);
		Repeat.register(this);
		Reverse.register(this);
		Capitalize.register(this);
		Concat.register(this);
		EqualsIgnoreCase.register(this);
		ToLowerCase.register(this);
		ToUpperCase.register(this);
		CompareStrings.register(this);
		IndexOf.register(this);
		LastIndexOf.register(this);
		Contains.register(this);
		StartsWith.register(this);
		EndsWith.register(this);
		PadLeft.register(this);
		PadRight.register(this);
		MergeArray.register(this);
		MergeList.register(this);
		ParseStringList.register(this);
		FormatString.register(this);
		ArrayLiteral.register(this);
		ArrayLength.register(this);
		ArrayIsEmpty.register(this);
		ArrayElementAt.register(this);
		ArrayIndexOf.register(this);
		ArrayLastIndexOf.register(this);
		ArrayContains.register(this);
		ArrayContainsIgnoreCase.register(this);
		ArraySearch.register(this);
		ArrayIterate.register(this);
		ArrayMinElement.register(this);
		ArrayMaxElement.register(this);
		Abs.register(this);
		Min.register(this);
		Max.register(this);
		Round.register(this);
		Floor.register(this);
		Ceil.register(this);
		Sqrt.register(this);
		Pow.register(this);
		Exp.register(this);
		Log.register(this);
		Log10.register(this);
		Mod.register(this);
		Sign.register(this);
		RandomNumber.register(this);
		Sin.register(this);
		Cos.register(this);
		Tan.register(this);
		Asin.register(this);
		Acos.register(this);
		Atan.register(this);
		ToDegrees.register(this);
		ToRadians.register(this);
		Hypot.register(this);
		Trunc.register(this);
		VectorLiteral.register(this);
		VectorSize.register(this);
		VectorIsEmpty.register(this);
		VectorElementAt.register(this);
		VectorIndexOf.register(this);
		VectorContains.register(this);
		VectorAdd.register(this);
		VectorAddAll.register(this);
		VectorRemove.register(this);
		VectorSort.register(this);
		DateFunction.register(this);
		DateTimeFunction.register(this);
		TimeFunction.register(this);
		HashMapLiteral.register(this);
		HashMapGet.register(this);
		HashMapPut.register(this);
		EnumFactory.register(this);
		EnumCount.register(this);
		HasNext.register(this);
		NextElement.register(this);
		LastElement.register(this);
		IterateEnum.register(this);
		EnumerationToEnum.register(this);
		HashMapContainsKey.register(this);
		HashMapRemove.register(this);
		HashMapKeys.register(this);
		HashMapSize.register(this);
		IfFunction.register(this);
		Switch.register(this); SwitchCaseFunction.register(this);
		AndFunction.register(this);
		OrFunction.register(this);
		NotFunction.register(this);
		EqualsFunction.register(this);
		CompareFunction.register(this);
		IsNullFunction.register(this);
		IsEmptyFunction.register(this);
		AssignFunction.register(this);
		ExecSubquery.register(this);

		//---- load standard definitions from a properties file
		URL config;
		// The standard documentation is optional. A missing resource is skipped and an IOException
		// while reading it is ignored, so construction does not fail because of it.
		if ((config = getClass().getResource("/xyz/sellevia/resources/flexquery_basic.properties")) != null)
		try { loadDefinitions(config,null); }
		catch (IOException ex) {}
	}

//################################################################################
//	pre-defined built-in types
//################################################################################


	/** Predefined types. */
	private static final Class[] builtinTypes =
	{
		ValueTypes.STRING, ValueTypes.NUMBER, ValueTypes.INTEGER, ValueTypes.BOOLEAN,
		ValueTypes.COLOR, ValueTypes.DATE, ValueTypes.BINARY, ValueTypes.OBJECT,
		ValueTypes.VECTOR, ValueTypes.ENUMERATION, ValueTypes.FLEX_QUERY,
		ValueTypes.BOOLEAN_QUERY, ValueTypes.STRING_QUERY
	};

	/** Maps built-in type names to their class objects. */
	private HashMap typesByName = new HashMap();

//################################################################################
//	methods that provide access to info  retained in the registrar
//################################################################################

	/** Returns new query engine bound to this registrar. */
	@Override
	public final QueryState createState(Class[] requestTypes, Class resultType)
	{
		// Every call creates a new engine bound to this library.
		return new QueryEngine(this,requestTypes,resultType);
	}

	/**
		Resolves type name to its class object.
		@param token a token identifying a type
		@param requestTypes supported request classes
		@return resolved type
		@throws FlexQueryException unknown type
	*/
	final Class resolveType(Token token, Class[] requestTypes)
		throws FlexQueryException
	{
		String name = token.text;
		Class type;
		// Built-in names are checked first, so a registered constructor whose name equals a
		// built-in type name is never reached here.
		if ((type = (Class)typesByName.get(name)) != null) return type;
		// Null or empty request classes default to the base context class. findFunction,
		// findProperty and declareProperties apply the same rule.
		if (requestTypes == null || requestTypes.length == 0) requestTypes = contextClasses;
		TypeInfo info = null;
		Object key = name, item;
		// A name holds one descriptor or a List of them. With a list, the first descriptor
		// accepting the request classes wins, so registration order decides.
		if ((item = constructorsByName.get(key)) instanceof List)
		{
			//---- take the first descriptor accepting the request classes
			Iterator it = ((List)item).iterator();
			while (it.hasNext()) {
				TypeInfo candidate = (TypeInfo)it.next();
				if (candidate.acceptsArgs(requestTypes)) { info = candidate; break; }
			}
		}
		else if (item != null && ((TypeInfo)item).acceptsArgs(requestTypes))
			info = (TypeInfo)item;
		if (info == null) throw token.errorAt("Unknown type '%1%'",0x00000004);
		return info.getType();
	}

//################################################################################
//	registered function signatures
//################################################################################

	/** Maps function names to their signatures. */
	private HashMap functionsByName = new HashMap();

	/**
		Defines function signature.
		@param name function name
		@param meta argument definitions
		@param requestTypes request classes for which the signature can be used
		@param implementor query for building actual function queries (see
			{@link xyz.sellevia.api.flexquery.BaseQuery BaseQuery})
	*/
	@Override
	public final void declareFunction(String name, ArgDef[] meta, int modifiers,
		Class[] requestTypes, BaseQuery implementor)
	{
		// Each name maps to either a single signature or a List of them. A signature equal to one
		// already held replaces it in place, so a later declaration overrides an earlier equal
		// one. A different signature turns a single entry into a list.
		FunctionSignature sig = new FunctionSignature
			(this,name,meta,modifiers,requestTypes,implementor);
		Object key = name, val;
		//---- add function to the database
		if ((val = functionsByName.get(key)) instanceof List)
		{
			List list = (List)val; int i;
			if ((i = list.indexOf(sig)) < 0) list.add(sig); else list.set(i,sig);
			return;
		}
		if (val != null && !val.equals(sig))
		{
			ArrayList list = new ArrayList();
			functionsByName.put(key,list);
			list.add((FunctionSignature)val);
			list.add(sig);
		}
		else functionsByName.put(key,sig);
	}

	/**
		Attempts to resolve function call by matching parameters and
		request types.
		@param exceptionSite location of the function name in the parsed expression
		@param arguments parameter expressions
		@param requestTypes supported request classes
		@param lenient if {@code true}, return {@code null} if not able to resolve
			the function, otherwise function not found throws exception
		@throws FlexQueryException unknown function or unmatched parameters
			and {@code lenient==false}
	*/
	final FunctionSignature findFunction(Token exceptionSite,
		Expression[] arguments, Class[] requestTypes, boolean lenient)
		throws FlexQueryException
	{
		//---- check supported request types
		if (requestTypes == null || requestTypes.length == 0) requestTypes = contextClasses;
		//---- build list of types of arguments
		Class[] argTypes = new Class[arguments.length];
		for (int i = 0; i < arguments.length; ++i)
			argTypes[i] = arguments[i].getType();
		//---- get the function signature
		ArrayList sigList = new ArrayList();
		// Counts signatures usable with the request classes regardless of argument types. This
		// separates "Unknown function" (no signature of this name for these classes) from "Cannot
		// match parameters" (the name is known but no signature takes these argument types).
		int requestMatchCount = 0;
		FunctionSignature signature;
		Object key = exceptionSite.text, item;
		if ((item = functionsByName.get(key)) instanceof List)
		{
			Iterator it = ((List)item).iterator();
			while (it.hasNext()) if ((signature = (FunctionSignature)it.next())
				.acceptsArgs(requestTypes)) {
				++requestMatchCount;
				if (signature.matches(argTypes)) sigList.add(signature);
			}
		}
		else if (item != null && (signature = (FunctionSignature)item)
			.acceptsArgs(requestTypes)) {
			++requestMatchCount; if (signature.matches(argTypes)) sigList.add(signature);
		}
		if (requestMatchCount == 0)
		{
			// Lenient callers get null in both failure cases; a non-lenient call throws the error
			// that matches the reason.
			if (lenient) return null;
			else throw exceptionSite.errorAt("Unknown function '%1%'",1);
		}
		int length;
		if ((length = sigList.size()) > 1)
		{
			signature = null;
			//---- ambiguous function call; choose the  most specific function
			FunctionSignature[] specSigs = (FunctionSignature[])sigList.toArray(new FunctionSignature[length]);
			int specCount = length;
			// Pairwise elimination. A remaining candidate i is removed as soon as it is less
			// specific than some remaining j. Otherwise every remaining j it is compared with is
			// removed. specCount tracks how many candidates are still present.
			for (int i = 0; i < length; ++i)
			{
				FunctionSignature si;
				if ((si = specSigs[i]) == null) continue;
				for (int j = 0; j < length; ++j)
				{
					if (i == j) continue;
					FunctionSignature sj;
					if ((sj = specSigs[j]) == null) continue;
					else if (si.isLessSpecificThan(sj)) {
						specSigs[i] = null; --specCount; break;
					}
					else { specSigs[j] = null; --specCount; }
				}
			}
			// The survivor is taken only when exactly one candidate is left. Any other count
			// leaves signature null, which is reported below as unmatched parameters unless the
			// call is lenient.
			if (specCount == 1) for (int i = length; --i >= 0;) {
				if ((signature = specSigs[i]) != null) break;
			}
		}
		else if (length == 1) { signature = (FunctionSignature)sigList.get(0); }
		else signature = null;
		if (signature == null && !lenient)
			throw exceptionSite.error("Cannot match parameters of function '%1%'");
		return signature;
	}

//################################################################################
//	registered constructor signatures required for assignment typecasting
//################################################################################

	/** Maps registered type names to adequate construction descriptors. */
	private HashMap constructorsByName = new HashMap();

	/**
		Defines constructor(-s) of the given type.
		@param requestTypes supported request classes
	*/
	private void registerConstructor(Class type, Class[] requestTypes, boolean reflective)
	{
		// Unlike functions and properties, an equal constructor descriptor is not replaced. Its
		// request classes are merged into the existing descriptor instead.
		TypeInfo info = new TypeInfo(this,type,requestTypes,reflective);
		Object key = info.getName(), val;
		//---- add constructor to the database, merging request classes of an equal one
		if ((val = constructorsByName.get(key)) instanceof List)
		{
			List list = (List)val; int i;
			if ((i = list.indexOf(info)) < 0) list.add(info);
			else ((TypeInfo)list.get(i)).mergeParamTypes(requestTypes);
			return;
		}
		if (val != null)
		{
			if (val.equals(info))
				((TypeInfo)val).mergeParamTypes(requestTypes);
			else {
				ArrayList list = new ArrayList();
				constructorsByName.put(key,list);
				list.add((TypeInfo)val);
				list.add(info);
			}
		}
		else
		{
			constructorsByName.put(key,info);
		}
	}

	/** Defines constructor(-s) of the given type. */
	@Override
	public final void declareSignature(Class type, Class[] requestTypes)
	{
		registerConstructor(type,requestTypes,false);
	}

	/**
		Creates constructor definition of the given type.
		@param requestTypes supported request classes
	*/
	public final TypeInfo createConstructor(Class type, Class[] requestTypes)
	{
		return new TypeInfo(this,type,requestTypes,false);
	}

//################################################################################
//	registered types
//################################################################################

	/** Registered types, mapped to {@code null} values for quick search. */
	private HashMap registeredTypes = new HashMap();

	/** Registrars should register custom value types. */
	@Override
	public final void declareType(Class type) { registeredTypes.put(type, null); }

	/** Returns {@code true} if the given type has been registered. */
	@Override
	public final boolean hasType(Class type)
		{ return registeredTypes.containsKey(type); }

//################################################################################
//	registered property definitions
//################################################################################

	/** Maps property names to their signatures. */
	private HashMap propertiesByName = new HashMap();

	/**
		Defines property accessor(-s).
		@param requestTypes supported request classes
	*/
	@Override
	public final void declareProperties(Class[] requestTypes, Class type, PropertyDef[] defs)
	{
		if (requestTypes == null || requestTypes.length == 0)
		requestTypes = contextClasses;
		// Sequence numbers start at the number of names already in the map. They grow by one for
		// each definition, including each entry a MultiPropertyDef expands to.
		int sequence = propertiesByName.size();
		for (int i = 0, l = defs.length; i < l; ++i)
		{
			PropertyDef def = defs[i];
			if (def instanceof MultiPropertyDef)
			{
				MultiPropertyDef multi = (MultiPropertyDef)def;
				Iterator it = multi.expand().iterator();
				while (it.hasNext())
					registerProperty(new PropertyInfo(this,requestTypes,type,
						(PropertyDef)it.next(),sequence++));
			}
			else registerProperty(new PropertyInfo(this,requestTypes,type,def,sequence++));
		}
		// The holder type is also registered as a reflective constructor, so resolveType can find
		// it by name for these request classes.
		registerConstructor(type,requestTypes,true);
	}

	/** Adds property accessor definition with the given name. */
	private void registerProperty(PropertyInfo property)
	{
		Object key = property.name, val;
		if ((val = propertiesByName.get(key)) instanceof List)
		{
			List list = (List)val; int i;
			if ((i = list.indexOf(property)) < 0) list.add(property);
			else list.set(i,property);
			return;
		}
		if (val != null && !val.equals(property))
		{
			ArrayList list = new ArrayList();
			propertiesByName.put(key,list);
			list.add((PropertyInfo)val);
			list.add(property);
		}
		else propertiesByName.put(key,property);
	}

	/**
		Attempts to resolve property name by matching property target type and
		request types.
		@param exceptionSite token containing the name of the property
		@param targetType property holder type of an expression, from which the
			property is entitled
	*/
	final PropertyInfo findProperty(Token exceptionSite, Class targetType, Class[] requestTypes)
	{
		//---- we need the target type to search for a property
		if (targetType == null) return null;
		if (requestTypes == null || requestTypes.length == 0) requestTypes = contextClasses;
		ArrayList propList = new ArrayList();
		Object key = exceptionSite.text, val;
		if ((val = propertiesByName.get(key)) instanceof List)
		{
			Iterator it = ((List)val).iterator();
			while (it.hasNext()) {
				PropertyInfo pi = (PropertyInfo)it.next();
				if (pi.acceptsArgs(requestTypes) && pi.accepts(targetType))
					propList.add(pi);
			}
		}
		else if (val != null) {
			PropertyInfo pi = (PropertyInfo)val;
			if (pi.acceptsArgs(requestTypes) && pi.accepts(targetType))
				propList.add(pi);
		}
		PropertyInfo property = null;
		int length;
		if ((length = propList.size()) > 1)
		{
			//---- ambiguous property; choose the most specific one
			PropertyInfo[] specProps = (PropertyInfo[])propList.toArray(new PropertyInfo[length]);
			// The most specific target type wins. A property is discarded when its target type is
			// a strict supertype of another candidate's target type. Otherwise the other candidate
			// is discarded, including when the two types are equal or unrelated.
			for (int i = 0; i < length; ++i)
			{
				PropertyInfo si;
				if ((si = specProps[i]) == null) continue;
				for (int j = 0; j < length; ++j) {
					PropertyInfo sj;
					if (i == j || (sj = specProps[j]) == null) continue;
					if (si.targetType.isAssignableFrom(sj.targetType)
						&& !sj.targetType.isAssignableFrom(si.targetType)) {
						specProps[i] = null; break;
					}
					specProps[j] = null;
				}
			}
			// The first entry still present, in list order, is returned. With no candidate the
			// result is null rather than an exception, and a null targetType also yields null.
			for (int i = 0; i < length; ++i) if ((property = specProps[i]) != null) break;
		}
		else property = (length == 1) ? (PropertyInfo)propList.get(0) : null;
		return property;
	}

//################################################################################
//	documentation
//################################################################################

	/** Maps request types to localized documentation database for the type. */
	private HashMap documentationByClass = new HashMap();
	/** Cached set of localized documentation databases. */
	private List cachedDocMaps;
	/** Request array that generated the {@code cachedDocMaps} list. */
	private Class[] lastClasses = null;

	/**
		Returns list of documentation maps, which are applicable with the given
		request classes, or {@code null}.
	*/
	final List collectDocMaps(Class[] requestTypes) {
		if (requestTypes == null) return null;
		// The cache is keyed by array identity, not contents. A new array holding the same classes
		// rebuilds the list, while the same array object returns the cached list even if its
		// elements were changed.
		if (lastClasses != requestTypes)
		{
			//---- the search key has changed
			//---- collect documentation relevant to the request classes
			ArrayList localeMaps = new ArrayList(documentationByClass.size());
			Set entries = documentationByClass.entrySet();
			// Request classes are scanned from last to first, so maps matching later request
			// classes come first in the result. Each map is added once, compared by identity.
			for (int i = requestTypes.length; --i >= 0;) {
				Class reqCls = requestTypes[i];
				nextEntry: for (Iterator it = entries.iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry)it.next();
					Class docCls = (Class)e.getKey();
					//---- request class is a subclass of documented class?
					if (docCls.isAssignableFrom(reqCls))
					{
						HashMap docsByName = (HashMap)e.getValue();
						//---- add the documentation database unless it's already in
						for (int j = localeMaps.size(); --j >= 0;)
						if (localeMaps.get(j) == docsByName) continue nextEntry;
						localeMaps.add(docsByName);
					}
				}
			}
			cachedDocMaps = localeMaps;
			lastClasses = requestTypes;
		}
		return cachedDocMaps;
	}

	/**
		Loads documentation definitions from the given properties file.
		@param defs URL of the properties file
		@param requestType request class the definitions apply to;
			if {@code null}, the base request class is used
	*/
	@Override
	public final void loadDefinitions(URL defs, Class requestType) throws IOException
	{
		DocumentSink props = new DocumentSink();
		props.loadUrl(defs);
		// A null request type files the definitions under the base context class. From here on
		// requestType is never null, so the category extension below always has a list to work on.
		if (requestType == null) requestType = contextClasses[0];
		HashMap docMap;
		if ((docMap = (HashMap)documentationByClass.get(requestType)) == null)
		{
			docMap = new HashMap(); documentationByClass.put(requestType,docMap);
		}
		String key, val, oldVal; List docMapList; int k;
		if (requestType != null) docMapList = collectDocMaps(contextClasses);
		else docMapList = null;
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
		{
			key = (String)e.nextElement();
			val = props.getResolvedProperty(key,(Properties)props).trim();
			//---- extend categories already defined in the context documentation
			if (docMapList != null && key.endsWith(".category"))
			for (k = docMapList.size(); --k >= 0;)
			{
				// A ".category" value is appended after a ';' to an existing entry of the same key
				// in each context documentation map. Maps without that key are skipped. The value
				// then also reaches the default put into docMap.
				HashMap map = (HashMap)docMapList.get(k);
				if ((oldVal = (String)map.get(key)) == null) continue;
				StringBuffer buf = new StringBuffer(oldVal);
				buf.append(';').append(val); map.put(key,buf.toString());
			}
			//---- allow multiple method lists
			if (key.endsWith(".methods") && (oldVal = (String)docMap.get(key)) != null)
			{
				// Repeated ".methods" entries accumulate as a ';'-separated list instead of
				// replacing each other, so several files can contribute methods to one type.
				StringBuffer buf = new StringBuffer(oldVal);
				buf.append(';').append(val);
				docMap.put(key,buf.toString()); continue;
			}
			//---- document location
			if (key.endsWith(".doc.url") && val.length() > 0)
			{
				//---- key of the documentation text: the same key without ".url"
				String docKey = key.substring(0,key.length() - 8 + 4);
				// The docKey above drops only the trailing ".url": length - 8 + 4 cuts four
				// characters, so "abs.doc.url" (11 chars) gives "abs.doc" (7 chars). That is the
				// key under which the documentation text for the same item is stored.
				List locations = StringUtil.split(val,';');
				if (!locations.isEmpty()) {
					//---- store URL list
					try { URL[] urls = new URL[locations.size()];
						// Each ';'-separated location is resolved relative to the URL of the
						// properties file. One malformed location discards the whole list, and its
						// message is added to the documentation text after a "<p>" separator.
						for (int i = 0; i < urls.length; ++i)
							urls[i] = new URL(defs,(String)locations.get(i));
						docMap.put(key,urls); }
					catch (MalformedURLException ex) {
						//---- append the error to the documentation text
						docMap.put(docKey,(oldVal=(String)docMap.get(docKey)) != null
							&& oldVal.length() > 0 ? oldVal+"<p>"+ex.toString()
							: ex.toString()); }
				}
				// Skipping the default put keeps the URL array, not the raw string, under the
				// ".url" key. An empty ".doc.url" value never enters this branch and is stored as
				// an empty string by the default put.
				continue;
			}
			if (key.endsWith(".doc"))
			{
				//---- allow multiple documentation texts; the new one goes first
				if (val.length() > 0)
					docMap.put(key,(oldVal=(String)docMap.get(key)) != null
						&& oldVal.length() > 0 ? val+"<p>"+oldVal : val);
				// An empty ".doc" value never overwrites existing text. A non-empty one is placed
				// before the earlier text, separated by "<p>".
				continue;
			}
			//---- default behavior: replace old value with the new one
			docMap.put(key,val);
		}
	}

//################################################################################
//	built-in interface repository query functions for prefetching meta data
//################################################################################

	/** Lists all function signatures accepting the given request classes. */
	public final List listFunctions(Class[] requestTypes)
	{
		ArrayList list = new ArrayList();
		for (Iterator it = new NodeIterator(functionsByName); it.hasNext();) {
			FunctionSignature sig = (FunctionSignature)it.next();
			if (sig.acceptsArgs(requestTypes)) list.add(sig);
		}
		Collections.sort(list);
		return list;
	}

	/** Finds all methods that allow given context and can operate on given property. */
	public final List findPropertyFunctions(PropertyInfo info, Class[] requestTypes)
	{
		info.updateTypes(requestTypes);
		ArrayList docsFunctions = new ArrayList();
		List mfsValues = new ArrayList();
		//---- add methods listed by the property itself
		if (info.methods != null) mfsValues.addAll(info.methods);
		//---- add methods listed for the data type in the documentation
		List tmpList;
		// Methods named in every documentation map applicable to the request classes are added to
		// those listed on the property itself.
		for (Iterator it = collectDocMaps(requestTypes).iterator(); it.hasNext();)
		{
			if ((tmpList = TypeInfo.findMethods(info.property.type,
				(HashMap)it.next())) != null) mfsValues.addAll(tmpList);
		}
		// A "*" entry admits every function name. Only signatures that also accept the request
		// classes and the property's type, with the required modifiers, are kept.
		if (!mfsValues.isEmpty())
		{
			//---- the data type is compatible with these methods
			boolean anyMethod = mfsValues.contains("*");
			for (Iterator it = new NodeIterator(functionsByName); it.hasNext();)
			{
				FunctionSignature sig = (FunctionSignature)it.next();
				//---- function is listed and suitable in this context?
				if ((anyMethod || mfsValues.contains(sig.getName()))
					&& sig.acceptsArgs(requestTypes)) {
					if (sig.acceptsType(info.property.type)
						&& sig.hasModifiers(0,3))
						//---- it is legal - add this function
						docsFunctions.add(sig);
				}
			}
			Collections.sort(docsFunctions);
		}
		return docsFunctions;
	}

	/** Finds all methods that allow given context and can yield instances of type info. */
	public final List findMatchingFunctions(TypeInfo info, Class[] requestTypes)
	{
		info.updateTypes(requestTypes);
		ArrayList objectFunctions = new ArrayList();
		// A type without a method list yields an empty result.
		if (info.methods != null)
		{
			List mfsValues = info.methods;
			//---- collect functions that can yield values of type info
			boolean anyMethod = mfsValues.contains("*");
			for (Iterator it = new NodeIterator(functionsByName); it.hasNext();)
			{
				FunctionSignature sig = (FunctionSignature)it.next();
				//---- function is listed and suitable in this context?
				if ((anyMethod || mfsValues.contains(sig.getName()))
					&& sig.acceptsArgs(requestTypes)) {
					if (sig.acceptsType(info.getType())
						&& sig.hasModifiers(0,3))
						//---- it is legal - add this function
						objectFunctions.add(sig);
				}
			}
			Collections.sort(objectFunctions);
		}
		return objectFunctions;
	}

	/** Lists all predefined properties allowed in the context  and matching the given type. */
	public final List listProperties(Class targetType, Class[] requestTypes, boolean includeWriteOnly)
	{
		ArrayList list = new ArrayList();
		for (Iterator it = new NodeIterator(propertiesByName); it.hasNext();) {
			PropertyInfo info = (PropertyInfo)it.next();
			if (info.acceptsArgs(requestTypes) && info.accepts(targetType)
				&& (includeWriteOnly || (info.property.flags & 1) == 0))
				list.add(info);
		}
		Collections.sort(list);
		return list;
	}

	/**
		Builds hierarchy of categories containing all functions allowed with the
		given request classes.
		A category node is created only if some applicable documentation map
		contains a title for it ({@code category.<name>.title}).
	*/
	public final CategoryNode buildCategoryTree(Class[] requestTypes, int sortKey, int sortOrder)
	{
		//---- collect documentation for the request classes
		List localeMaps = collectDocMaps(requestTypes);
		//---- compile categories
		HierarchicalNameMap registeredCategories = new HierarchicalNameMap();
		CategoryNode rootNode = new CategoryNode(this,StringUtil.EMPTY,requestTypes);
		for (Iterator it = new NodeIterator(functionsByName); it.hasNext();)
		{
			FunctionSignature sig = (FunctionSignature)it.next();
			if (sig.hasModifiers(0,1) && sig.acceptsArgs(requestTypes))
			{
				//---- assign category;
				//---- if the category was not found in localized documentation, don't create it
				for (Iterator categories = sig.iterateCategories(requestTypes); categories.hasNext();)
				{
					CategoryNode node;
					String categoryName = (String)categories.next(),
						objKey = "category."+ categoryName, docKey = objKey+".title";
				// A category node is created on its first use only, then reused for later
				// signatures of the same category. The labeled break ends the search at the first
				// map that has the title, and a signature whose category has no title is still
				// added to the root below.
				nextLocale:
					if ((node = (CategoryNode)registeredCategories.get(categoryName)) == null)
					for (int i = localeMaps.size(); --i >= 0;)
					{
						if (((HashMap)localeMaps.get(i)).containsKey(docKey))
						{
							node = new CategoryNode(this,categoryName,requestTypes);
							registeredCategories.put(categoryName,node);
							break 	nextLocale;
						}
					}
					if (node != null) node.addItem(sig);
				}
				//---- the root node holds every listed function
				rootNode.addItem(sig);
			}
		}
		//---- attach categories to the root node
		rootNode.populate(registeredCategories,requestTypes);
		return rootNode;
	}

	/** Lists defined data types allowing subtypes and accepting the request classes. */
	public final List listConstructors(Class[] requestTypes)
	{
		ArrayList list = new ArrayList(constructorsByName.size());
		for (Iterator it = new NodeIterator(constructorsByName); it.hasNext();) {
			TypeInfo info = (TypeInfo)it.next();
			if (info.allowsSubtypes && info.acceptsArgs(requestTypes))
				list.add(info);
		}
		Collections.sort(list);
		return list;
	}

//################################################################################

}
