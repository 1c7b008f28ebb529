package xyz.sellevia.expr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

public final class PropertyInfo extends ItemBase implements Comparable {

	PropertyDef property;
	Class targetType;
	private int index;       // sort order among properties of the same target type
	List methods = null;

	PropertyInfo(FlexQueryLibrary library, Class[] types, Class targetType,
			PropertyDef property, int index) {
		super(library, property.name, types);
		this.property = property;
		this.targetType = targetType;
		this.index = index;
	}

	/**
	 *
	 * Returns true if the argument is an equal property
	 * declared for the same target type.
	 */
	@Override
	public final boolean equals(Object o) {
		if(!(o instanceof PropertyInfo))
			return false;
		if(!super.equals(o))
			return false;
		if(targetType != ((PropertyInfo) o).targetType)
			return false;
		return true;
	}

	/**
	 * True for targetType itself and for any subclass or implementing type of it.
	 */
	final boolean accepts(Class type) {
		return targetType.isAssignableFrom(type);
	}

	/**
	 *
	 * Returns the property type.
	 */
	public final Class getType() {
		return property.type;
	}

	/**
	 *
	 * Returns whether this property is read-only.
	 */
	public final boolean isReadOnly() {
		// Bit 0x02 of property.flags marks the property as read-only; other bits are ignored here.
		if((property.flags & 0x02) != 0)
			return true;
		return false;
	}

	@Override
	protected final void loadDocs(List docs) {
		String fullName = StringUtil.format(
				"type.%1%.property.%2%",
				MathUtil.className(targetType, false),
				name);
		String next =  fullName + ".methods";
		List methods = new ArrayList();
		// Docs are walked from last to first, so method names from later doc maps come first in
		// the list.
		for(int i = docs.size(); --i >= 0;) {
			HashMap doc = (HashMap) docs.get(i);
			loadDocInfo(doc, fullName);
			String str;
			if((str = (String) doc.get(next)) != null) {
				methods.addAll(StringUtil.split(str, ';'));
			}
		}
		// No method names leaves methods null rather than an empty list, so readers test for null.
		this.methods = methods.isEmpty() ? null : methods;
	}

	/**
	 *
	 * Orders by target type name, then by index.
	 */
	@Override
	public final int compareTo(Object obj) {
		PropertyInfo a = (PropertyInfo) obj;
		PropertyInfo b = this;
		int diff;
		if((diff = MathUtil
			.className(b.targetType, true)
			.compareTo(MathUtil.className(a.targetType, true))) != 0)
		{
			return diff;
		}
		// Same target type name: ascending index order.
		return b.index - a.index;
	}

}
