package xyz.sellevia.element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.property.ElementListener;
import xyz.sellevia.util.property.Option;
import xyz.sellevia.util.property.Property;
import xyz.sellevia.util.property.PropertyTable;
import xyz.sellevia.util.property.ValueStore;

/**
	Property table of a template node that resolves values
	through its attached styles.
*/
public abstract class PropertyNode extends PropertyTable implements ElementListener
{


/**
	The document template this node belongs to.
*/
protected DocTemplate document;

private StyleAttribute localValue;
private StyleAttribute inheritedValue;
private xyz.sellevia.element.Property numericValue;
protected StyleAttribute defaultValue;
protected StyleAttribute parentValue;
int firstLine;
int lastLine;


/**
	Construct a new empty property node.
*/
public PropertyNode()
{
	super();
	document = null;
	localValue = inheritedValue = null;
	numericValue = null;
	defaultValue = parentValue = null;
}


/**
	Construct a new property node populated with the
	specified property prototypes.
*/
public PropertyNode(xyz.sellevia.element.Property[] prototypes)
{
	super(prototypes);
	document = null;
	localValue = inheritedValue = null;
	numericValue = null;
	defaultValue = parentValue = null;
}


/**
	Construct a new property node populated with the
	specified property prototypes and options.
*/
public PropertyNode(xyz.sellevia.element.Property[][] prototypes, Option[][] options)
{
	super(prototypes, options);
	document = null;
	localValue = inheritedValue = null;
	numericValue = null;
	defaultValue = parentValue = null;
}


/**
	Construct a copy of the specified property node.
*/
protected PropertyNode(PropertyNode src)
{
	super(src);
	// The copy does not take the document or the cached style references. They stay null until
	// init and later notifications or document attachment set them.
	document = null;
	localValue = inheritedValue = null;
	numericValue = null;
	defaultValue = parentValue = null;
}


/**
	Make a copy associated with the specified template owner.
*/
abstract protected PropertyNode withTemplate(TemplateOwner owner);


/**
	Return the template node this property node is associated with.
*/
abstract protected TemplateNode getTemplate();


/**
	True only for the page layout properties of a template.
*/
public boolean isPageLayout()
{
	return false;
}


/**
	Attach this node to the properties whose values it tracks.
*/
@Override
protected void init()
{
	Property e;
	// Attaching makes this node receive visit(Property) calls for these three ids, which keep
	// localValue, inheritedValue and numericValue current. An id missing from the table leaves its
	// field null.
	if ((e = getEntryById(16777216)) != null) {
		e.setListener(this);
	}
	if ((e = getEntryById(50331648)) != null) {
		e.setListener(this);
	}
	if ((e = getEntryById(34668546)) != null) {
		e.setListener(this);
	}
}


/**
	Receive notifications regarding properties.
*/
@Override
public void visit(Property prop)
{
	switch (prop.getFlags()) {
		case 16777216:
			// A field is held only while its property has a value, so a non-null field always
			// yields a style (or a number for numericValue) from getValue().
			localValue = (prop.hasValue()) ? (StyleAttribute) prop : null;
			break;
		case 50331648:
			inheritedValue = (prop.hasValue()) ? (StyleAttribute) prop : null;
			break;
		case 34668546:
			numericValue = (prop.hasValue()) ? (xyz.sellevia.element.Property) prop : null;
			break;
	}
}


// the first mask group covering all bits of mask decides
// whether the masked bits of i equal mask.
@Override
public final boolean matchesIndex(int i, int mask)
{
	if (mask != 0) {
		int[] thr = ElementProperties.fontSizeThresholds;
		// Only the first six thresholds are tried, in order. If no group covers every bit of mask,
		// the result is false. For example, with a group of 0xF0, a mask of 0x30 and i of 0x3A, i
		// & 0xF0 is 0x30, so the result is true.
		for (int j = 0; j < 6; ++j) {
			if ((mask & thr[j]) == mask) {
				return (i & thr[j]) == mask;
			}
		}
	}
	return false;
}


/**
	Return the value of the specified property if it is a
	style or <code>null</code> otherwise.
*/
public final Style getHolder(int key)
{
	Object ref = getPropertyValue(key);
	return (ref instanceof Style) ? (Style) ref : null;
}


/**
	Determine if <code>desc</code> can be resolved through the
	styles and the enclosing scope of this node.
*/
@Override
public boolean hasParentValue(int desc)
{
	// The group is taken from bits 24 to 30, and the sign bit is ignored. Each group here must
	// stay in step with the same group in getParentValue and getParentAt.
	switch (desc & 0x7f000000) {
		case 33554432:
			switch (desc) {
				case 34668545:
					if (numericValue != null) {
						return true;
					}
					break;
				case 34668546:
					// 34668546 always reports a value because getParentValue derives it from
					// 34668545.
					return true;
			}
			if (localValue != null) {
				Style local = (Style) localValue.getValue();
				// an enabled local style defers to the style held
				// by property 50331648 if there is one.
				if (local.isEnabled()) {
					Style holder = getHolder(50331648);
					if (holder != null) {
						return holder.hasEntry(desc);
					}
					else if (local.hasEntry(desc)) {
						return true;
					}
				}
				else if (local.hasEntry(desc)) {
					return true;
				}
			}
			// The inherited style is skipped when the type bits of 1879048192 equal 8.
			if (inheritedValue != null && getInt(1879048192) != 8) {
				Style inherit = (Style) inheritedValue.getValue();
				if (inherit.hasEntry(desc)) {
					return true;
				}
			}
			break;
		case 67108864: {
			Style inherit;
			// An id with any of the bits 0xf00 set is satisfied when the same id with those bits
			// cleared is set locally. For example, 69206016 | 0x100 checks 69206016.
			if ((desc & 0x7ff00000) == 69206016
				&& (desc & 0xf00) != 0
				&& isSetLocally(desc & ~0xf00)) {
				return true;
			}
			if (inheritedValue != null
				&& (inherit = (Style) inheritedValue.getValue()).hasEntry(desc)) {
				return true;
			}
			break;
		}
		case 117440512: {
			Style inherit;
			ValueStore scope;
			if ((desc & 0x7ff00000) == 120586240
				&& (desc & 0xf00) != 0
				&& isSetLocally(desc & ~0xf00)) {
				return true;
			}
			if (parentValue != null
				&& (inherit = (Style) parentValue.getValue()).hasEntry(desc)) {
				return true;
			}
			else if ((scope = getParent()) != null
				&& scope.hasEntry(desc)) {
				return true;
			}
			// This group never falls back to the parent field below. The enclosing store comes
			// only from getParent(), which subclasses may override.
			return false;
		}
	}
	// Groups that break out of the switch fall back to the enclosing store.
	if (parent != null && parent.hasEntry(desc)) {
		return true;
	}
	return false;
}


/**
	Return the value of <code>desc</code> as resolved through
	the styles and the enclosing scope of this node.
*/
@Override
public Object getParentValue(int desc)
{
	switch (desc & 0x7f000000) {
		case 16777216:
			if (inheritedValue != null && getInt(1879048192) != 8) {
				// document is dereferenced without a null check here, so it must have been set by
				// visit op 2 or 4 first.
				return document.getPageStyle();
			}
			break;
		case 33554432: {
			switch (desc) {
				case 34668545:
					if (numericValue != null) {
						float n = ((Number) numericValue.getValue()).floatValue();
						// Without a document the base is 10, so n = 150 gives 15.
						float base = (document != null) ?
							document.getRootExtent() : 10f;
						return MathUtil.round(base * n / 100f);
					}
					break;
				case 34668546:
					// This is the inverse of 34668545, as a percentage of the base. For example,
					// 15 / 10 * 100 gives 150.
					return MathUtil.toValue(getFloat(34668545) /
						((document != null) ? document.getRootExtent() : 10f) * 100f);
			}
			if (localValue != null) {
				Style local = (Style) localValue.getValue();
				// an enabled local style defers to the style held
				// by property 50331648 if there is one.
				if (local.isEnabled()) {
					Style holder = getHolder(50331648);
					if (holder != null) {
						return holder.getPropertyValue(desc);
					}
					else if (local.hasEntry(desc)) {
						return local.getPropertyValue(desc);
					}
				}
				else if (local.hasEntry(desc)) {
					return local.getPropertyValue(desc);
				}
			}
			Style inherit;
			if (inheritedValue != null && getInt(1879048192) != 8
				&& (inherit = (Style) inheritedValue.getValue()).hasEntry(desc)) {
				return inherit.getPropertyValue(desc);
			}
			break;
		}
		case 67108864: {
			Style inherit;
			if ((desc & 0x7ff00000) == 69206016
				&& (desc & 0xf00) != 0) {
				int key = desc & ~0xf00;
				if (isSetLocally(key)) {
					return this.getPropertyValue(key);
				}
			}
			if (inheritedValue != null
				&& (inherit = (Style) inheritedValue.getValue()).hasEntry(desc)) {
				return inherit.getPropertyValue(desc);
			}
			break;
		}
		case 117440512: {
			Style inherit;
			ValueStore scope;
			if ((desc & 0x7ff00000) == 120586240
				&& (desc & 0xf00) != 0) {
				int key = desc & ~0xf00;
				if (isSetLocally(key)) {
					return this.getPropertyValue(key);
				}
			}
			if (parentValue != null
				&& (inherit = (Style) parentValue.getValue()).hasEntry(desc)) {
				return inherit.getPropertyValue(desc);
			}
			else if ((scope = getParent()) != null) {
				// This returns the scope's value even when the scope has no entry, whereas
				// hasParentValue checks hasEntry first.
				return scope.getPropertyValue(desc);
			}
			return null;
		}
	}
	if (parent != null) {
		return parent.getPropertyValue(desc);
	}
	return null;
}


/**
	Return the value store that supplies <code>desc</code>
	for this node or <code>null</code> if there is none.
*/
@Override
protected ValueStore getParentAt(int desc)
{
	switch (desc & 0x7f000000) {
		case 16777216:
			if (inheritedValue != null && getInt(1879048192) != 8) {
				return this;
			}
			break;
		case 33554432:
			// Every branch of this inner switch returns, so the group never falls through to the
			// next case.
			switch (desc) {
				case 34668545: {
					if (numericValue != null) {
						return this;
					}
					ValueStore inherit;
					// When the scope style locks 34668546, this node answers for itself only if it
					// holds a style of the matching type: type 0 needs a local style and type 1
					// needs an inherited one. Otherwise the lookup goes to the superclass.
					if ((inherit = findInScope(desc)) instanceof Style
						&& inherit.isSetLocally(34668546)) {
						switch (((Style) inherit).getType()) {
							case 0:
								if (localValue != null) {
									return this;
								}
								break;
							case 1:
								if (inheritedValue != null) {
									return this;
								}
								break;
						}
						return super.getParentAt(desc);
					}
					return inherit;
				}
				case 34668546:
					return this;
				default:
					return findInScope(desc);
			}
		case 67108864:
			if ((desc & 0x7ff00000) == 69206016
				&& (desc & 0xf00) != 0
				&& isSetLocally(desc & ~0xf00)) {
				return this;
			}
			else {
				Style inherit;
				ValueStore child;
				if (inheritedValue != null
					&& (child = (inherit = (Style) inheritedValue.getValue()).getChild(desc)) != null) {
					return child;
				}
			}
			break;
		case 117440512:
			if ((desc & 0x7ff00000) == 120586240
				&& (desc & 0xf00) != 0
				&& isSetLocally(desc & ~0xf00)) {
				return this;
			}
			else {
				Style inherit;
				ValueStore child;
				ValueStore scope;
				if (parentValue != null
					&& (child = (inherit = (Style) parentValue.getValue()).getChild(desc)) != null) {
					return child;
				}
				else if ((scope = getParent()) != null) {
					// The scope's child is returned even when it is null; the parent field is not
					// tried.
					return scope.getChild(desc);
				}
				return null;
			}
	}
	if (parent != null) {
		return parent.getChild(desc);
	}
	return null;
}


/**
	Property 34603009 takes its value from property 252706817.
*/
public Object getValueOf(xyz.sellevia.element.Property prop)
{
	if (prop.getFlags() == 34603009) {
		return getPropertyValue(252706817);
	}
	return super.computeValue(prop);
}


/**
	Find the value store for <code>desc</code> among the local
	and inherited styles and the enclosing scope.
*/
private ValueStore findInScope(int desc)
{
	if (localValue != null) {
		Style local = (Style) localValue.getValue();
		Style holder;
		// An enabled local style with a holder at 50331648 returns that holder's child even when
		// it is null. In that case neither the inherited style nor the parent is tried.
		if (local.isEnabled() && (holder = getHolder(50331648)) != null) {
			return holder.getChild(desc);
		}
		ValueStore child;
		if ((child = local.getChild(desc)) != null) {
			return child;
		}
	}
	Style inherit;
	ValueStore child;
	if (inheritedValue != null && getInt(1879048192) != 8
		&& (child = (inherit = (Style) inheritedValue.getValue()).getChild(desc)) != null) {
		return child;
	}
	if (parent != null) {
		return parent.getChild(desc);
	}
	return null;
}


/**
	Return the value store supplying the default for
	<code>id</code> or <code>null</code> if there is none.
*/
final protected ValueStore resolveDefault(int id)
{
	Style style = (defaultValue != null) ?
		(Style) defaultValue.getValue() : null;

	// 101720066 and 101720067 follow 101720065 while it is set locally. 101724161 answers itself when
	// the default style lacks it. 101724162 and 101724163 use the default style only while
	// 101724161 is not set locally.
	switch (id & 0x7ff00000) {
		case 101711872:
			switch (id) {
				case 101720066:
				case 101720067:
					if (isSetLocally(101720065)) {
						return this;
					}
					break;
				case 101724161:
					if (style != null && style.hasEntry(id)) {
						return style;
					}
					return this;
				case 101724162:
				case 101724163:
					if (!isSetLocally(101724161) && style != null
						&& style.hasEntry(id)) {
						return style;
					}
					return this;
			}
			break;
		case 103809024:
			if ((id & 0xf00) != 0) {
				int key = id & ~0xf00;
				if (isSetLocally(key)) {
					return this;
				}
			}
			else if (id == 103813122) {
				// A specified entry in the default style wins. Otherwise the first of 101720066 and
				// 101720067 that is positive supplies the value, and 103813121 supplies it last.
				// This matches the rule in getDefaultValue.
				if (style != null && style.isSpecified(id)) {
					return style;
				}
				if (getNonNegativeFloat(101720066) > 0f) {
					return getChild(101720066);
				}
				if (getNonNegativeFloat(101720067) > 0f) {
					return getChild(101720067);
				}
				return getChild(103813121);
			}
			break;
	}
	if (style != null && style.hasEntry(id)) {
		return style;
	}
	return null;
}


/**
	Determine if a default is available for <code>id</code>.
*/
final protected boolean isDefaultSet(int id)
{
	// This must agree with resolveDefault and getDefaultValue. The 101724161 to 101724163 ids and
	// 103813122 always have a default because getDefaultValue computes one.
	switch (id & 0x7ff00000) {
		case 101711872:
			switch (id) {
				case 101720066:
				case 101720067:
					if (isSetLocally(101720065)) {
						return true;
					}
					break;
				case 101724161:
				case 101724162:
				case 101724163:
					return true;
			}
			break;
		case 103809024:
			if ((id & 0xf00) != 0) {
				int key = id & ~0xf00;
				if (isSetLocally(key)) {
					return true;
				}
			}
			else if (id == 103813122) {
				return true;
			}
			break;
	}
	Style style;
	if (defaultValue != null
		&& (style = (Style) defaultValue.getValue()).hasEntry(id)) {
		return true;
	}
	return false;
}


/**
	Return the default value for <code>id</code> or
	<code>null</code> if there is none.
*/
final protected Object getDefaultValue(int id)
{
	Style style = (defaultValue != null) ?
		(Style) defaultValue.getValue() : null;

	switch (id & 0x7ff00000) {
		case 101711872:
			switch (id) {
				case 101720066:
				case 101720067: {
					int key = 101720065;
					// A locally set key takes precedence over the default style.
					return (!isSetLocally(key) && style != null && style.hasEntry(id)) ?
						style.getPropertyValue(id) :
						getPropertyValue(key);
				}
				case 101724161:
					if (style != null && style.hasEntry(id)) {
						return style.getPropertyValue(id);
					}
					// The fallback is 2 points converted to the document unit and rounded. It
					// needs a non-null document.
					return document.unit.roundToUnit(
						document.unit.fromPoints(2f));
				case 101724162:
				case 101724163: {
					int key = 101724161;
					return (!isSetLocally(key) && style != null && style.hasEntry(id)) ?
						style.getPropertyValue(id) :
						getPropertyValue(key);
				}
			}
			break;
		case 103809024:
			if ((id & 0xf00) != 0) {
				int key = id & ~0xf00;
				if (isSetLocally(key)) {
					return getPropertyValue(key);
				}
			}
			else if (id == 103813122) {
				if (style != null && style.isSpecified(id)) {
					return style.getPropertyValue(id);
				}
				if (getBoolean(103813121)
					&& getNonNegativeFloat(101720066) == 0f
					&& getNonNegativeFloat(101720067) == 0f) {
					// True only when 103813121 is set and both 101720066 and 101720067 are zero.
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}
			break;
	}
	if (style != null && style.hasEntry(id)) {
		return style.getPropertyValue(id);
	}
	return null;
}


/**
	Determine if the property with the specified descriptor
	is set locally, in the parent style, or reported by the
	enclosing value store.
*/
final boolean hasValueOrDefault(int desc)
{
	Style style;
	style = (parentValue != null) ?
		(Style) parentValue.getValue() : null;
	// Each of the six ids in this group pairs with the id one higher; for example, 120586752 pairs
	// with 120586753. Setting 120586241 locally counts as set for all six.
	if ((desc & 0x7ff00000) == 120586240) {
		boolean override = isSetLocally(120586241);
		switch (desc) {
			case 120586496:
				if (override || isSetLocally(120586497) ||
					(style != null && style.hasEntry(120586497))) {
					return true;
				}
				break;
			case 120586752:
				if (override || isSetLocally(120586753) ||
					(style != null && style.hasEntry(120586753))) {
					return true;
				}
				break;
			case 120587008:
				if (override || isSetLocally(120587009) ||
					(style != null && style.hasEntry(120587009))) {
					return true;
				}
				break;
			case 120587264:
				if (override || isSetLocally(120587265) ||
					(style != null && style.hasEntry(120587265))) {
					return true;
				}
				break;
			case 120587520:
				if (override || isSetLocally(120587521) ||
					(style != null && style.hasEntry(120587521))) {
					return true;
				}
				break;
			case 120587776:
				if (override || isSetLocally(120587777) ||
					(style != null && style.hasEntry(120587777))) {
					return true;
				}
				break;
		}
		if (isSetLocally(desc)) {
			return true;
		}
	}
	else if (isSetLocally(desc) || (style != null && style.hasEntry(desc))) {
		return true;
	}
	ValueStore scope;
	// As a last resort, an id specified in the enclosing store counts as set.
	if ((scope = getParent()) != null && scope.isSpecified(desc)) {
		return true;
	}
	return false;
}


/**
	Return the enclosing value store of this node.
*/
public ValueStore getParent()
{
	return parent;
}


/**
	Visitor-style operation against all properties of this node.
*/
public void performAction(int op, Object[] args)
{
	Style style, node;
	String key;
	switch (op) {
		case 0: // change unit...
			this.remapFloats(
				(MeasureUnit) args[0], (MeasureUnit) args[1]);
			break;
		case 1: { // sheet attached...
			StyleSheet sheet = (StyleSheet) args[0];
			for (xyz.sellevia.element.Property prop : (Collection<xyz.sellevia.element.Property>) this.getEntries()) {
				if (prop.getType() != 101) continue;
				StyleAttribute sa = (StyleAttribute) prop;
				if (sa.hasValue()) {
					style = (Style) prop.getValue();
					String name = style.getName();
					// The lookup is by name first and then by the style's key data, both with the
					// type that applyPending returns.
					int type = sa.applyPending();
					if ((node = sheet.findStyleOfType(name, type)) == null) {
						node = sheet.getStyleByKeyAndType(style.getData(), type);
					}
					if (node != null) {
						sa.setValue(node);
						// Clearing the name after binding leaves only one form stored. The else
						// branch does the reverse, keeping the name so that a later sheet can
						// rebind it through the branch below.
						sa.setValue((String) null);
					}
					else {
						// clear the value and keep the name...
						sa.clearValue();
						sa.setValue(name);
					}
				}
				else if ((key = sa.getStyleName()) != null
					&& (style = sheet.findStyleOfType(key, sa.applyPending())) != null) {
					sa.setValue(style);
					sa.setValue((String) null);
				}
			}
			break;
		}
		case 2: { // document attached, resolve pending styles...
			document = (DocTemplate) args[0];
			// The style sheet is used without a null check, so the document must supply one.
			StyleSheet sheet = document.getStyleSheet();
			for (xyz.sellevia.element.Property prop : (Collection<xyz.sellevia.element.Property>) this.getEntries()) {
				if (prop.getType() != 101) continue;
				Object keyObject = prop.getPendingValue();
				if (keyObject != null && (node =
					sheet.getStyleByKeyAndType(keyObject, ((StyleAttribute) prop).applyPending())) != null) {
					prop.setValue(node);
				}
			}
			break;
		}
		case 4: { // document attached, rebind styles by name...
			document = (DocTemplate) args[0];
			StyleSheet sheet = document.getStyleSheet();
			for (xyz.sellevia.element.Property prop : (Collection<xyz.sellevia.element.Property>) this.getEntries()) {
				if (prop.getType() != 101) continue;
				StyleAttribute sa = (StyleAttribute) prop;
				if (sa.hasValue()) {
					key = ((style = (Style) sa.getValue()).getName());
					if ((node = sheet.findStyleOfType(key, style.getType())) != null) {
						sa.setValue(node);
						sa.setValue((String) null);
					}
					else {
						// clear the value and keep the name...
						sa.clearValue();
						sa.setValue(key);
					}
				}
			}
			break;
		}
		case 8: { // migrate values from older versions...
			int version = ((Integer) args[0]).intValue();
			// Checks are cumulative, so a version up to 274 also gets the 275 migration. The
			// listed groups are divided by 1.2 and rounded to the unit; for example, 12 becomes
			// 10.
			if (version <= 274) {
				MeasureUnit u = ((DocTemplate) args[1]).unit;
				for (xyz.sellevia.element.Property prop : (Collection<xyz.sellevia.element.Property>) this.getEntries()) {
					if (prop.getSubtype() != 2 || !prop.hasValue()) {
						continue;
					}
					switch (prop.getFlags() & 0x7ff00000) {
						case 70254592:
						case 71303168:
						case 101711872:
						case 104857600:
						case 118489088:
						case 137363456:
						case 156237824:
						case 157286400:
						case 168820736:
						case 184549376:
						case 185597952:
						case 202375168:
						case 221249536:
						case 269484032:
						case 270532608:
							prop.setValue(Float.valueOf(u.roundToUnit(((Number) prop.getValue()).floatValue()
								/ 1.2F)));
							break;
					}
				}
			}
			if (version <= 275) {
				// A locally set 150994946 is copied to 152043521 for type bits 0, or to 153092097 for
				// type bits 1. Other type values copy nothing.
				if (isSetLocally(150994946)) {
					Object value = getPropertyValue(150994946);
					switch (getInt(150994945)) {
						case 0:
							setValueAt(152043521, value);
							break;
						case 1:
							setValueAt(153092097, value);
							break;
					}
				}
			}
			break;
		}
	}
}


/**
	Collect the editable properties selected by the
	specified pair of codes.
*/
final List collectAffected(int styleId, int styleValue)
{
	// Non-editable properties are never collected. Ids outside the listed groups are always
	// selected.
	List affected = new ArrayList(this.getCount());
	for (xyz.sellevia.element.Property prop : (Collection<xyz.sellevia.element.Property>) this.getEntries()) {
		if (prop.isEditable() == false) {
			continue;
		}
		boolean select = true;
		int id = prop.getFlags();
		switch (id & 0x7f000000) {
			case 50331648:
			case 67108864:
				switch (styleId) {
					case 8:
					case 18:
					case 19:
						select = false;
						break;
				}
				break;
			case 100663296:
				select = (styleId == 4 || styleValue == 4);
				break;
			case 117440512:
				switch (styleId) {
					case 9:
					case 10:
					case 12:
					case 13:
						select = true;
						break;
					default:
						select = false;
						break;
				}
				break;
			case 134217728:
				select = (styleId == 15);
				break;
			case 150994944: {
				if (styleId != 5 && styleId != 6 && styleValue != 5 && styleValue != 6) {
					select = false;
					break;
				}
				int bit = getInt(150994945);
				switch (id & 0x7ff00000) {
					case 152043520:
						select = (bit == 0);
						break;
					case 153092096:
						select = (bit == 1);
						break;
					case 154140672:
						select = (bit == 2);
						break;
					case 155189248:
						// 155189252 is selected only for type bits 2, and the rest of this group
						// only for other type bits.
						select = (id == 155189252) == (bit == 2);
						break;
					case 157286400:
						select = (bit == 0 || bit == 1);
						break;
				}
				break;
			}
			case 167772160:
				select = (styleId == 16 || styleId == 17);
				break;
			case 268435456:
			case 285212672: {
				int sub = id & 0x7ff00000;
				// 270532609 and 270532610 are dropped while 270532611 holds Boolean.TRUE. The
				// check compares identity with the shared TRUE instance.
				if (sub == 270532608 && (id == 270532609 || id == 270532610)
					&& getPropertyValue(270532611) == Boolean.TRUE) {
					select = false;
				}
				else if (sub == 269484032 || sub == 270532608 || sub == 287309824) {
					switch (styleId) {
						case 8:
						case 12:
						case 13:
						case 16:
						case 17:
						case 18:
						case 19:
							select = false;
							break;
					}
				}
				break;
			}
		}
		if (select) {
			affected.add(prop);
		}
	}
	return affected;
}


@Override
public final String getDefaultText()
{
	if (document != null) {
		return document.getName();
	}
	else {
		return super.getDefaultText();
	}
}


/**
	Pass the properties of this node to the specified traversal
	(<code>condition</code>).  Return <code>true</code> only if
	an element index query has been answered by this node.
*/
final boolean processTemplate(TemplateTraversal condition, GOMElementType type)
{
	switch (condition.kind) {
		
		case 0: {
			int index = ((Integer) condition.value).intValue();
			// An index outside firstLine..lastLine skips the scan entirely.
			if (index < firstLine || index > lastLine) {
				break;
			}
			for (xyz.sellevia.element.Property prop : (Collection<xyz.sellevia.element.Property>) this.getEntries()) {
				// Only the first property whose range from index to line contains the query index
				// is considered. Both paths below return true.
				if (index > prop.line || index < prop.index) continue;
				if (prop.getType() == 100
					&& prop.hasValue() && ((TemplateQuery) prop.getValue()).
					matchEvent(condition, type)) {
					return true;
				}
				condition.addNode(prop);
				return true;
			}
			break;
		}
			
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 11:
		case 15:
		case 16: {
			for (xyz.sellevia.element.Property prop : (Collection<xyz.sellevia.element.Property>) this.getEntries()) {
				if (prop.getType() == 100 && prop.hasValue()) {
					((TemplateQuery) prop.getValue()).matchEvent(condition, type);
				}
			}
			break;
		}
		
		case 8: {
			String label = null;
			int    styleType = -1;
			Object o = condition.value;
			if (o instanceof Style) {
				label = ((Style) o).getName();
				styleType = ((Style) o).getType();
			}
			else if (o instanceof String) {
				label = (String) o;
			}
			for (xyz.sellevia.element.Property prop : (Collection<xyz.sellevia.element.Property>) this.getEntries()) {
				if (prop.getType() != 101) continue;
				StyleAttribute sa = (StyleAttribute) prop;
				String name;
				if (prop.hasValue()) {
					Style style = ((Style) prop.getValue());
					name = style.getName();
					// With a type filter, name-only attributes are never reported. Without one,
					// they are added with index -1.
					if ((label != null && label.equals(name) == false)
						|| (styleType >= 0 && styleType != style.getType())) {
						continue;
					}
					condition.addNodeLabel(prop, name);
				}
				else if (styleType < 0 && (name = sa.getStyleName()) != null
					&& (label == null || label.equals(name))) {
					condition.addNodeIndexed(prop, name, -1);
				}
			}
			break;
		}
		
		case 14: {
			// Properties without a value and the six listed ids are left out. Sorting uses the
			// natural ordering of the properties.
			List prop = new ArrayList(); // sort properties...
			for (xyz.sellevia.element.Property p : (Collection<xyz.sellevia.element.Property>) this.getEntries()) {
				if (!p.hasValue()) continue;
				switch (p.getFlags()) {
					case 234881025:
					case 234881026:
					case 234881027:
					case 234881029:
					case 303038465:
					case 303038466:
						break;
					default:
						prop.add(p);
						break;
				}
			}
			Collections.sort(prop);
			for (Object o : prop) {
				PropertyKind typeKey = null;
				int id = ((xyz.sellevia.element.Property) o).getFlags();
				switch (id) {
					case 16777216:
						typeKey = PropertyKind.text;
						break;
					case 50331648:
						typeKey = PropertyKind.paragraph;
						break;
					default:
						switch (id & 0x7f000000) {
							case 33554432:
								typeKey = PropertyKind.text;
								break;
							case 67108864:
								typeKey = PropertyKind.paragraph;
								break;
							case 83886080:
								typeKey = PropertyKind.textFlow;
								break;
							case 100663296:
							case 117440512:
							case 134217728:
								typeKey = PropertyKind.table;
								break;
							case 150994944:
							case 167772160:
								typeKey = PropertyKind.list;
								break;
							case 218103808:
								typeKey = PropertyKind.image;
								break;
						}
						break;
				}
				if (typeKey != null) {
					condition.addNodeKey((xyz.sellevia.element.Property) o, typeKey);
				}
				// further keys depend on the kind of template node
				TemplateNode node = this.getTemplate();
				if (node instanceof TemplateElement) {
					condition.addNodeKey((xyz.sellevia.element.Property) o, PropertyKind.component);
				}
				PropertyKind nodeKey;
				// The first match decides, so ElementBase takes precedence. A property can get up
				// to four keys: its group, TEMPLATE_ELEMENT, its node kind and GENERIC.
				if (node instanceof ElementBase) {
					nodeKey = PropertyKind.control;
				}
				else if (node instanceof AbstractStockSection) {
					nodeKey = PropertyKind.section;
				}
				else if (node instanceof FlexContainer) {
					nodeKey = PropertyKind.controlGroup;
				}
				else if (node instanceof HorizontalRule) {
					nodeKey = PropertyKind.horizontalRule;
				}
				else if (node instanceof VerticalSpacingElement) {
					nodeKey = PropertyKind.spacer;
				}
				else if (node instanceof Style) {
					nodeKey = PropertyKind.style;
				}
				else if (node instanceof DocTemplate) {
					nodeKey = PropertyKind.template;
				}
				else {
					nodeKey = null;
				}
				if (nodeKey != null) {
					condition.addNodeKey((xyz.sellevia.element.Property) o, nodeKey);
				}
				// every collected property gets the generic key
				condition.addNodeKey((xyz.sellevia.element.Property) o, PropertyKind.allProperties);
			}
			break;
		}
		
		case 17: {
			xyz.sellevia.element.Property nameProp;
			if ((nameProp = (xyz.sellevia.element.Property) this.getEntryById(84934658)) != null
				&& nameProp.hasValue()) {
				condition.addNodeLabel(nameProp, nameProp.getValue().toString());
			}
			break;
		}
	}
	// Only case 0 can answer true.
	return false;
}


/**
	Compute the value of the specified property.
*/
@Override
public Object computeValue(Property prop)
{
	xyz.sellevia.element.Property entry = (xyz.sellevia.element.Property) prop;
	// Routing through getValueOf lets 34603009 take the value of 252706817.
	return getValueOf(entry);
}

}
