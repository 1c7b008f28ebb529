package xyz.sellevia.expr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

/**
 *
 * Static type information.
 */
public final class TypeInfo extends ItemBase implements Comparable {

	private Class type;
	boolean allowsSubtypes;
	List methods = null;

	TypeInfo(FlexQueryLibrary parent, Class type, Class[] iface, boolean subtypes) {
		super(parent, TypeUtil.shortTypeName(type), iface);
		this.type = type;
		allowsSubtypes = subtypes;
	}

	/**
	 *
	 * Returns true if the argument represents the same native type.
	 */
	@Override
	public final boolean equals(Object o) {
		if(!(o instanceof TypeInfo))
			return false;
		// Only the native type is compared; name and library are ignored.
		if(type != ((TypeInfo) o).type)
			return false;
		return true;
	}

	/**
	 *
	 * Returns the native type represented by this instance.
	 */
	public final Class getType() {
		return type;
	}

	@Override
	protected final void loadDocs(List docs) {
		String fullName = "type." + MathUtil.className(type, false);
		List methods = new ArrayList();
		// Docs are walked from first to last, so earlier doc maps contribute their methods first.
		for(int i = 0, n = docs.size(); i < n; i++) {
			HashMap doc = (HashMap) docs.get(i);
			loadDocInfo(doc, fullName);
			List list;
			if((list = findMethods(type, doc)) != null)
				methods.addAll(list);
		}
		// methods stays null when no doc lists any.
		if(!methods.isEmpty())
			this.methods = methods;
	}

	/**
	 *
	 * Orders by name, ignoring case.
	 */
	@Override
	public final int compareTo(Object obj) {
		TypeInfo a = (TypeInfo) obj;
		TypeInfo b = this;
		return b.name.compareToIgnoreCase(a.name);
	}

	/**
	 *
	 * Returns the documented method names of the given native class,
	 * or null if there are none.
	 */
	static List findMethods(Class c, HashMap doc) {
		String docText;
		List list;
		// Every array type, whatever its element type, is looked up under the OBJECT_ARRAY key. An
		// empty list counts as none.
		if(((docText = (String) doc.get(
					StringUtil.format("type.%1%.methods",
					MathUtil.className((c.isArray())
						? ValueTypes.OBJECT_ARRAY
						: c, true))))
				!= null)
				&& !(list = StringUtil.split(docText, ';')).isEmpty())
		{
			return list;
		}
		return null;
	}

}
