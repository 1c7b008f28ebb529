package xyz.sellevia.expr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.EmptyIterator;
import xyz.sellevia.util.StringUtil;

/**
 * Represents a function signature: its parameter definitions, modifiers and the query that implements it.
 */
public final class FunctionSignature extends ItemBase implements Comparable {
	private BaseQuery query;
	private ArgDef[] params;
	private int paramCount;
	private int modifiers;
	private boolean varArgs = false;
	boolean hasOptional = false;

	// this is used for sorting functions with the same name by parameter types.
	// the order is:
	// 0. strings
	// 1. integers
	// 2. numbers
	// 3. booleans
	// 4. objects
	// 5. any type not listed here
	// 6. object arrays
	// 7. vectors
	// 8. enumerations
	private static final Class[] TYPE_ORDER = {
		ValueTypes.STRING,
		ValueTypes.INTEGER,
		ValueTypes.NUMBER,
		ValueTypes.BOOLEAN,
		ValueTypes.OBJECT,
		null,
		ValueTypes.OBJECT_ARRAY,
		ValueTypes.VECTOR,
		ValueTypes.ENUMERATION
	};

	private List categories = null;

	FunctionSignature (FlexQueryLibrary library, String name, ArgDef[] params, int modifiers, Class[] arguments, BaseQuery query) {
		super(library, name, arguments);
		this.query = query;
		varArgs = false;
		if (params != null) {
			this.params = params;
			paramCount = params.length;

			// varArgs keeps only the last parameter's flag 4, because each pass overwrites it;
			// hasOptional is set if any parameter has flag 8.
			for (ArgDef param : params) {
				int flags = param.flags;
				// flag 8: optional parameter
				if ((flags & 8) != 0)
					hasOptional = true;
				// flag 4: variable number of arguments
				varArgs = ((flags & 4) != 0);
			}
		} else {
			this.params = ArgDef.EMPTY;
			paramCount = 0;
		}
		this.modifiers = modifiers;
	}

	@Override
	public final boolean equals (Object o) {
		if (!(o instanceof FunctionSignature))
			return false;
		if (!super.equals(o))
			return false;

		FunctionSignature other = (FunctionSignature) o;

		//
		// consider two function signatures different if they have different
		// numbers of parameters, different parameter types, or different varargs.
		//
		if (paramCount != other.paramCount)
			return false;
		for (int i = paramCount; --i>=0; ) {
			if (params[i].type != other.params[i].type)
				return false;
		}

		if (varArgs != other.varArgs)
			return false;

		return true;
	}

	/**
	 * Unlisted types take the rank of the null slot (5). The loop keeps going past that slot, so
	 * types listed after it still get their own rank, e.g. VECTOR gets 7.
	 */
	private static int typeRank (Class type) {
		int rank = TYPE_ORDER.length;
		for (int i = 0; i < TYPE_ORDER.length; i++) {
			if (type == TYPE_ORDER[i]) {
				rank = i;
				break;
			}
			else if (TYPE_ORDER[i] == null) {
				rank = i;
			}
		}

		return rank;
	}

	/**
	 * Returns true if the given types match this function's parameter types.
	 */
	final boolean matches (Class[] classes) {
		// first check the argument count
		int argCount = classes.length;
		if (varArgs) {
			// With varargs the last parameter may take no argument, so 3 params accept 2 or more
			// arguments.
			if (argCount < paramCount - 1)
				return false;
		} else {
			if (argCount != paramCount)
				return false;
		}

		// Past paramCount this keeps the last ArgDef, so extra variable arguments are checked
		// against the last parameter's type.
		ArgDef param = null;
		for (int i = 0; i < argCount; i++) {
			if (i < paramCount) {
				param = this.params[i];
			}

			// optional parameters are not checked
			if ((param.flags & 8) != 0) {
				continue;
			}

			Class paramType = param.type;
			Class type = classes[i];
			// An argument typed as TypeHolder.nullType fits any parameter that is not a basic
			// type.
			if (type == TypeHolder.nullType) {
				if (TypeUtil.isBasicType(paramType)) {
					return false;
				}
			} else {
				// An integer parameter is widened to NUMBER, so any number argument passes this
				// check.
				if (paramType == ValueTypes.INTEGER)
					paramType = ValueTypes.NUMBER;
				if (!paramType.isAssignableFrom(type)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Fewer parameters means less specific. With equal counts, the first position where this type
	 * is strictly wider returns true; the remaining positions are not looked at.
	 */
	final boolean isLessSpecificThan (FunctionSignature other) {
		// have fewer params?
		if (paramCount == other.paramCount) {
			for (int i = 0; i < paramCount; i++) {
				// if this (type a) is a superclass of the other (type b) then
				// this is less specific than the other, so return true.
				Class classA = params[i].type;
				Class classB = other.params[i].type;

				if (classA.isAssignableFrom(classB)) {
					// classA = Object
					// classB = Integer
					if (!classB.isAssignableFrom(classA)) {
						// classA is a superclass of classB, but classB is not a
						// superclass of classA (they are not equal)
						return true;
					}
				}
			}
		} else if (paramCount < other.paramCount)
			return true;

		return false;
	}

	/**
	 * Returns true if the given class matches the first parameter of this signature.
	 */
	final boolean acceptsType (Class forClass) {
		if (paramCount == 0) {
			return false;
		}

		Class paramClass = params[0].type;
		if (forClass.isArray()) {
			if (paramClass.isArray() && paramClass.isAssignableFrom(forClass)) {
				return true;
			}
			return false;
		}
		// A plain type, like an array, must be assignable to the first parameter.
		return paramClass.isAssignableFrom(forClass);
	}

	final FlexQuery createQuery(String objectName, FlexQuery[] args, ComponentUtil rc, TemplateNode node) throws FlexQueryException {
		return query.withArgs(objectName, args, rc, node);
	}

	public final ArgDef[] getParams() {
		return params;
	}

	public final Class getQueryClass() {
		return query.getType();
	}

	@Override
	protected final void loadDocs(List docs) {
		String uniqueId = this.name;
		StringBuffer argTypes = new StringBuffer();
		argTypes.append('(');
		for (int i = 0; i < this.paramCount; i++) {
			if (i > 0) {
				argTypes.append(',');
			}
			argTypes.append(TypeUtil.shortTypeName(this.params[i].type));
		}
		if (this.varArgs) {
			argTypes.append("...");
		}
		argTypes.append(')');
		// The key is name, then short type names, then "..." if varArgs, e.g.
		// "function.f(A,B...)".
		String key = "function." + uniqueId + argTypes.toString();
		String categoryKey = key + ".category";

		// Maps are read from last to first, so a category from a lower index wins.
		for (int i = docs.size(); --i>=0; ) {
			HashMap m = (HashMap) docs.get(i);
			if (m.containsKey(categoryKey)) {
				String categories = (String) m.get(categoryKey);
				this.categories = StringUtil.split(categories, ';');
			}
			loadDocInfo(m, key);
		}
		if (categories == null) {
			categories = new ArrayList();
		}
		// Every loaded signature ends up in at least the "default" category.
		if (categories.isEmpty())
			categories.add("default");
	}

	public final Iterator iterateCategories(Class[] types) {
		updateTypes(types);
		// Stays null until loadDocs has run.
		if (categories != null)
			return categories.iterator();
		return new EmptyIterator();
	}

	public final boolean hasModifiers (int include, int exclude) {
		// Every include bit must be set and no exclude bit may be set.
		if ((modifiers & include) != include)
			return false;
		return (modifiers & exclude) == 0;
	}

	//
	// compares function signatures by name, then by parameter types, then by parameter count
	//
	@Override
	public final int compareTo(Object o) {
		FunctionSignature other = (FunctionSignature) o;
		int result = super.getName().compareToIgnoreCase(other.getName());

		if (result == 0) {
			// compare the parameters both signatures have
			int paramCount = Math.min(this.paramCount, other.paramCount);
			for (int i = 0; i < paramCount; i++) {
				Class type1 = this.params[i].type;
				Class type2 = other.params[i].type;

				// parameters of the same type are sorted by name
				if ((type1 == type2) && 
					(result = this.params[i].name.compareToIgnoreCase(other.params[i].name)) != 0) {
					break;
				}

				// sort objects of different types
				else if ((result = typeRank(type1) - typeRank(type2)) != 0) {
					break;
				}

				// then sort by short type name
				else {
					result = TypeUtil.shortTypeName(type1).compareToIgnoreCase(TypeUtil.shortTypeName(type2));
					if (result != 0) {
						break;
					}
				}

				// Clears any zero left by the checks above before moving to the next parameter.
				result = 0;
			}

			// finally sort by total number of parameters
			if (result == 0)
				result = this.paramCount - other.paramCount;
		}

		return result;
	}
}
