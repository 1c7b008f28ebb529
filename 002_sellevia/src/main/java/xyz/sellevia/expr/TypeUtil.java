package xyz.sellevia.expr;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.util.Assertions;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

/**
 *
 * Basic type utility methods.
 */
public final class TypeUtil {

	/** Basic expression types */
	private static final Class[] basicTypes = {
		ValueTypes.NUMBER,
		ValueTypes.INTEGER,
		ValueTypes.STRING,
		ValueTypes.BOOLEAN,
	};

	/** Basic type names */
	private static final String[] basicTypeNames = {
		"Number",
		"Integer",
		"String",
		"Boolean"
	};

	/** Default type values for the above basic types */
	private static final Object[] defaultValues = {
		MathUtil.DEFAULT_NUMBER,
		MathUtil.DEFAULT_INTEGER,
		StringUtil.EMPTY,
		Boolean.FALSE,
	};

	/**
	 *
	 * Returns whether the argument is of basic type.
	 *
	 * @param a		the expression type.
	 *
	 * @return		true if the argument is assignable to a basic type.
	 */
	public static boolean isBasicType(Class a) {
		// The 4 is the length of the three parallel arrays above. The scan runs from the end, so a
		// type that is assignable to both INTEGER and NUMBER is reported as Integer.
		for(int i = 4; --i >= 0;) {
			if(basicTypes[i].isAssignableFrom(a)) {
				return true;
			}
		}
		return false;
	}

	/**
	 *
	 * Checks whether the given type is the null type.
	 *
	 * @param a			the type.
	 *
	 * @return			true if 'a' is the null type.
	 */
	public static boolean isNullType(Class a) {
		// The null literal's type, TypeHolder.nullType, stands for the null type.
		return (a == TypeHolder.nullType);
	}

	/**
	 *
	 * Returns type name.
	 */
	public static String typeName(Class a) {
		int i;
		// Both null and VOID are named "void".
		if(a == null || a == ValueTypes.VOID)
			return "void";
		i = 4;
		while(--i >= 0)
			if(basicTypes[i].isAssignableFrom(a))
				return basicTypeNames[i];
		if(a != TypeHolder.nullType)
			return MathUtil.className(a, true);
		else
			return "null";
	}

	public static String shortTypeName(Class type) {
		String typeName;
		int i, lastDot;
		if(type == null || type == ValueTypes.VOID)
			return "void";
		i = 4;
		while(--i >= 0)
			if(basicTypes[i].isAssignableFrom(type))
				return basicTypeNames[i];
		if(type != TypeHolder.nullType)
			typeName = MathUtil.className(type, true);
		else
			typeName = "null";
		// Keeps only the text after the last '.', e.g. "a.b.Date" gives "Date".
		if((lastDot = typeName.lastIndexOf('.')) >= 0)
			typeName = typeName.substring(lastDot + 1);
		return typeName;
	}

	/**
	 *
	 * Returns simple type name (not fully qualified).
	 * @param a			the type.
	 * @return			type name.
	 */
	public static String simpleName(Class a) {
		String name;
		int i;
		if((i = (name = MathUtil.className(a, true))
				.lastIndexOf('.')) >= 0)
		{
			return name.substring(i + 1);
		}
		return name;
	}

	/**
	 *
	 * Returns default value for the given type,
	 * or null if it is not a basic type.
	 */
	static Object defaultValue(Class a) {
		for(int i = 4; --i >= 0;) {
			if(basicTypes[i].isAssignableFrom(a)) {
				return defaultValues[i];
			}
		}
		return null;
	}

	/**
	 *
	 * Checks whether the query is compatible with the given type.
	 *
	 * @param expn		the query.
	 * @param type		the expected type.
	 *
	 * @throws FlexQueryException
	 */
	public static void checkReturnType(FlexQuery expn, Class type)
			throws FlexQueryException
	{
		Class a;
		// A null query or a null expected type accepts anything; a is read only when both are
		// present.
		if(expn == null || type == null || type.isAssignableFrom(a = expn.getType()))
			return;
		String message = StringUtil.format(
			"Wrong query type!"
			+"\nExpected returned type: %1%"
			+"\nFound returned type: %2%",
			shortTypeName(type),
			shortTypeName(a));
		throw new FlexQueryException(message);
	}

	public static void checkReturnTypes(FlexQuery expn, Class type, Class type2)
			throws FlexQueryException
	{
		Class a;
		if(expn == null)
			return;
		// type and type2 must be non-null; only expn is checked for null.
		a = expn.getType();
		if(type.isAssignableFrom(a)) {
			return;
		}
		if(type2.isAssignableFrom(a)) {
			return;
		}
		String message = StringUtil.format(
			"Wrong query type!"
			+"\nExpected returned type: %1% or %2%"
			+"\nFound returned type: %3%",
			new String[] {
			shortTypeName(type),
			shortTypeName(type2),
			shortTypeName(a),
		});
		throw new FlexQueryException(message);
	}

	public static String toText(Object obj) {
		String text;
		if(obj instanceof String) {
			text = (String) obj;
		} else if(obj == null) {
			text = StringUtil.EMPTY;
		} else if(obj instanceof Number) {
			text = obj.toString();
			// Drops a trailing ".0" only: 2.0 gives "2", while 2.5 stays "2.5".
			if(text.endsWith(".0")) {
				text = text.substring(0, text.length() - 2);
			}
		} else if(obj instanceof Object[]) {
			StringBuffer b = new StringBuffer();
			int n = 0;
			// Null items and items that print as "" are skipped, and the rest are joined by single
			// spaces, e.g. {1.0, null, "", "x"} gives "1 x".
			for(Object item : (Object[]) obj) {
				if(item == null) {
					continue;
				}
				String s = item.toString();
				if(item instanceof Number
						&& s.endsWith(".0"))
				{
					s = s.substring(0, s.length() - 2);
				}
				if(s.length() > 0) {
					if(n > 0) {
						b.append(' ');
					}
					b.append(s);
					n ++;
				}
			}
			text = b.toString();
		} else
			text = obj.toString();
		return text;
	}

	static boolean isEmpty(Object text) {
		if(text == null) {
			return true;
		}
		// An array is empty when every item is null or prints as "".
		if(text instanceof Object[]) {
			for(Object item : (Object[]) text) {
				if(item == null) {
					continue;
				}
				String s = item.toString();
				if(s.length() > 0) {
					return false;
				}
			}
			return true;
		}
		return (text.toString().length() == 0);
	}

	public static Vector toVector(Object o) {
		Vector list;
		if(o instanceof Vector) {
			// A Vector argument is returned as the same instance, not a copy.
			list = (Vector) o;
		} else if(o instanceof Object[]) {
			Object[] args = (Object[]) o;
			// Presized only above 10 elements, the default Vector capacity.
			list = (args.length > 10)
				? new Vector(args.length)
				: new Vector();
			for(Object obj : args) {
				// Items from arrays and Enumerations go through Assertions.pinAny; Iterator,
				// Collection and Map items do not.
				Assertions.pinAny(obj);
				list.add(obj);
			}
		} else if(o instanceof Enumeration) {
			list = new Vector();
			Enumeration enu = ((Enumeration) o);
			Object obj;
			while(enu.hasMoreElements()) {
				obj = enu.nextElement();
				Assertions.pinAny(obj);
				list.add(obj);
			}
		} else if(o instanceof Iterator) {
			list = MathUtil.toVector((Iterator) o);
		} else if(o instanceof Collection) {
			list = new Vector((Collection) o);
		} else if(o instanceof Map) {
			// For a Map only the values are kept.
			list = new Vector(((Map) o).values());
		} else {
			list = new Vector();
			// A null argument yields an empty Vector.
			if(o != null) {
				if(o instanceof Assertions)
					((Assertions) o).pin();
				list.add(o);
			}
		}
		return list;
	}

	public static Object[] toArray(Object o) {
		Object[] args;
		if(o instanceof Object[]) {
			// An Object[] is returned as is. Primitive arrays are not Object[] and end up wrapped
			// as a single element.
			args = (Object[]) o;
		} else if(o instanceof Collection) {
			args = ((Collection) o).toArray();
		} else if(o instanceof Enumeration) {
			args = MathUtil
				.toArray((Enumeration) o);
		} else if(o instanceof Iterator) {
			args = MathUtil
				.toArray((Iterator) o);
		} else if(o instanceof Map) {
			args = ((Map) o).values().toArray();
		} else {
			if(o != null)
				args = new Object[] {
					o
				};
			else
				args = MathUtil.EMPTY_ARRAY;
		}
		return args;
	}

	public static int indexOfValue(String name,
			String text, String[] options)
			throws FlexQueryException
	{
		// Case-sensitive exact match; with duplicate options the last index wins. text must be
		// non-null, and no match throws an error naming the parameter.
		for(int n = options.length; --n >= 0;) {
			if(text.equals(options[n])) {
				return n;
			}
		}
		// Incoming value does not match any predefined options
		throw new FlexQueryException(
				StringUtil.format(
				"Illegal '%1%' parameter value: \"%2%\"",
				name, text));
	}

}
