/*
 * Holds the state and behaviour shared by sections that sit either in a StockSections group or
 * under some other group element. Membership decides which settings count. Inside a StockSections
 * group the name is kept in the group's name map and is written out, and break depth is forced to
 * 0. Outside a group the name is cleared and the break depth is written instead. Property lookups
 * go either to the parent or to the body layout node, chosen by the id's masked high bits and the
 * effective subtype. StockSectionSelector moves the state field through attachment.
 */
package xyz.sellevia.element;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.EmptyIterator;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.Property;
import xyz.sellevia.util.property.ValueStore;

	/*
	 *	Base class of the stock-section elements.
	 */

public abstract class AbstractStockSection extends TemplateElement implements SectionElement {

	/**
	 * Set only by setParentSection. getIndex, moveTo and insertAfter dereference it, so they need
	 * a parent first.
	 */
	protected GroupElement container = null;	// StockSections parent (or null)

	/**
	 * While in a StockSections group this is the key in the group's sectionsByName map. It is
	 * cleared when the section moves under any other parent.
	 */
	private String name = StringUtil.EMPTY;		// lookup id
	/**
	 * Stays 0 inside a StockSections group: setBreakDepth ignores calls there, and
	 * setParentSection resets it on joining.
	 */
	private int breakDepth = 0;		// 0: no section-break

	/**
	 * When true, getSubtypeId returns 1 whatever the header setting says.
	 */
	private boolean noDirectOutput = false;
				/*
				 *	Only set when the parent is a StockSections group.
				 */

	// state...

	private TemplateQuery outputCheckerExpr = (new TemplateQuery(this,
			"Output Checker Expression", ValueTypes.INTEGER));

	/**
	 * Both expressions take this element as owner. They are matched against traversal events in
	 * handleEvent, and each is written only when non-empty.
	 */
	private TemplateQuery onOutputExpr = (new TemplateQuery(this,
			"Output Notification Expression"));

	/**
	 * Reported through isSpecial, and written as COLLAPSED by appendDisabledFlag only when true.
	 */
	private boolean collapsed = false;

// the atoms...

	public AbstractStockSection() {
		super();
		// The body must be a LayoutNode, because getSubtypeId and onAttached cast it to read
		// headerItem.
		this.body = (new LayoutNode(this));
	}

	/*
	 *	Creates an instance that carries only a name.
	 */
	protected AbstractStockSection(String name) {
		this.name = name;
	}

	/**
	 * Copies the settings but not container or state, so the copy starts detached with state 0.
	 * Both expressions are rebuilt with the copy as owner instead of being shared.
	 */
	protected AbstractStockSection(AbstractStockSection that) {	// clone
		super(that);
		this.name = that.name;
		this.noDirectOutput = that.noDirectOutput;
		this.breakDepth = that.breakDepth;
		this.outputCheckerExpr = (new TemplateQuery(this,
			that.outputCheckerExpr));
		this.onOutputExpr = (new TemplateQuery(this,
			that.onOutputExpr));
		this.collapsed = that.collapsed;
	}

// public operations (SectionElement)...

	/**
	 *	Returns the element's position in its parent group.
	 */
	public final int getIndex() {

		// Needs a parent; a detached element has a null container.
		return container.indexOfElement(this);
	}

	/**
	 *	Moves the element to the given position in its parent group,
	 *  if the group allows it.
	 */
	public final void moveTo(int index) {

		// The element is re-inserted only if the group agreed to remove it, and index is applied
		// to the list after that removal.
		if (container.removeElement(this)) container.insertElement(index, this);
	}

	/**
	 *	Inserts x into the parent group after this element.
	 */
	public final void insertAfter(AbstractStockSection x) {

		// Index + 1 places x directly behind this element in the same group.
		container.insertElement(container.indexOfElement(this) + 1, x);
	}

	/**
	 *	Returns <CODE>true</CODE> if the parent is a
	 *  <CODE>StockSections</CODE> container.
	 */
	public final boolean isInGroup() {
		return (container instanceof StockSections);
	}

	/**
	 * Static counterpart of isInGroup that accepts any node and returns false for anything that is
	 * not a section.
	 */
	public static boolean isStockSection(TemplateNode that) {
		if (that instanceof AbstractStockSection &&
			((AbstractStockSection) that).container instanceof
				StockSections) return true;
		return false;
	}

// access...

	/**
	 *	Returns the section's name.
	 */
	public String getName() { return this.name; }

	/**
	 *	Sets the section's name; inside a group, the group's
	 *  name map is updated as well.
	 */
	public final void setName(String newName) {
		// An equal name is a no-op, so neither the group map nor the modified mark is touched.
		if (!name.equals(newName)) {
			if (container instanceof StockSections) {
				// Re-keys the map: the entry under the old name is dropped first, and any other
				// section already stored under newName is replaced by this one.
				HashMap sectionMap;
				(sectionMap = ((StockSections)container).sectionsByName)
					.remove(this.name);
				sectionMap.put(newName, this);
				this.name = newName;
				// Only renames inside a group mark the template as modified.
				getTemplateContext().markModified(1);
			} else this.name = newName;
		}
	}

	/**
	 *	Returns the element's resolution state.
	 */
	public final int getState() { return state; } int state = 0;

	/**
	 * Returns <CODE>true</CODE> if direct output of this section is suppressed.
	 */
	public final boolean isNoDirectOutput() { return noDirectOutput; }
	/**
	 * Unlike readProperty, this setter does not check whether the parent is a StockSections group.
	 */
	public final void setNoDirectOutput(boolean value) { noDirectOutput = value; }

	/**
	 *	Returns true iff a section-break was requested.
	 */
	public final boolean hasBreak() {
		// Any non-zero depth counts, negative values included.
		if (breakDepth != 0) return true;
		return false;
	}

	/**
	 *	Returns the section's break depth (0: no section-break required).
	 */
	public final int getBreakDepth() { return breakDepth; }

	public final void setBreakDepth(int depth) {
		// Calls are ignored while the parent is a StockSections group, which keeps breakDepth at 0
		// there.
		if (!(container instanceof StockSections)) breakDepth = depth;
	}

	public final TemplateQuery getOutputCheckerExpr() { return outputCheckerExpr; }
	public final TemplateQuery getOnOutputExpr() { return onOutputExpr; }

	/**
	 * Sections hold no child sections: iterateChildren is empty and removeSection always refuses.
	 */
	boolean allowsChildren() { return false; }

	@Override
	public final boolean isSpecial() {
		return collapsed;
	}

	@Override
	public final void setCollapsed(boolean value) {
		collapsed = value;
	}

	@Override
	public Iterator iterateChildren() { return (new EmptyIterator()); }

	@Override
	public boolean removeSection(SectionElement child) { return false; }

// Cloneable...

	@Override
	public Object clone() { return copy(); }

// tree data access...

	@Override
	public final Object getPropertyValue(int lid) {

		// Only the masked high bits choose the route. Ids outside the listed groups, and cases
		// that leave the switch through break, are answered by the body.
		switch (lid & 0x7f000000) {
			case 0x03000000:
			case 0x04000000:
				// Subtypes 18 and 19 read these groups from the parent; every other subtype reads
				// its own body.
				switch (getSubtypeId()) {
					case 18:
					case 19:
						return (parent.getPropertyValue(lid));
					default:
						return (body.getPropertyValue(lid));
				}
			case 0x06000000:
				// This group comes from the parent for every subtype except 4, which falls through
				// to the body.
				if (getSubtypeId() != 4)
					return (parent.getPropertyValue(lid));
				break;
			case 0x07000000:
				// For subtype 4 this group is read as the body's parent value; other subtypes fall
				// through to the body.
				if (getSubtypeId() == 4)
					return (body.getParentValue(lid));
				break;
			case 0x09000000:
				switch (getSubtypeId()) {
					case 5:
					case 6:
						return (body.getPropertyValue(lid));
					case 17:
						// getDepth is not final. With the base version, subtype 17 yields 2, so it
						// breaks out here and reaches the id check below.
						if (getDepth() != 5) break;
						return (body.getPropertyValue(lid));
				}
				// Apart from subtypes 5, 6 and a qualifying 17, this group comes from the parent,
				// except for this single id, which stays with the body.
				if (lid != 157286400)
					return (parent.getPropertyValue(lid));
				break;
		}
		return (body.getPropertyValue(lid));
	}

	@Override
	public final boolean isSetLocally(int lid) {

		// Follows getPropertyValue's routing, with two differences: subtype 4 never counts the
		// 0x07000000 group as set locally, and the 0x09000000 group goes to the parent with no
		// single-id exception.
		switch (lid & 0x7f000000) {
			case 0x03000000:
			case 0x04000000:
				switch (getSubtypeId()) {
					case 18:
					case 19:
						return (parent.isSetLocally(lid));
					default:
						return (body.isSetLocally(lid));
				}
			case 0x06000000:
				if (getSubtypeId() != 4)
					return (parent.isSetLocally(lid));
				break;
			case 0x07000000:
				if (getSubtypeId() == 4)
					return false;
				break;
			case 0x09000000:
				switch (getSubtypeId()) {
					case 5:
					case 6:
						return (body.isSetLocally(lid));
					case 17:
						if (getDepth() != 5) break;
						return (body.isSetLocally(lid));
				}
				return (parent.isSetLocally(lid));
		}
		return (body.isSetLocally(lid));
	}

	@Override
	public final boolean isSpecified(int lid) {

		// Same routing again, but with no case for the 0x07000000 group, so that group always goes
		// to the body.
		switch (lid & 0x7f000000) {
			case 0x03000000:
			case 0x04000000:
				switch (getSubtypeId()) {
					case 18:
					case 19:
						return (parent.isSpecified(lid));
					default:
						return (body.isSpecified(lid));
				}
			case 0x06000000:
				if (getSubtypeId() != 4)
					return (parent.isSpecified(lid));
				break;
			case 0x09000000:
				switch (getSubtypeId()) {
					case 5:
					case 6:
						return (body.isSpecified(lid));
					case 17:
						if (getDepth() != 5) break;
						return (body.isSpecified(lid));
				}
				return (parent.isSpecified(lid));
		}
		return (body.isSpecified(lid));
	}

	@Override
	public final boolean hasEntry(int lid) {

		switch (lid & 0x7f000000) {
			case 0x03000000:
			case 0x04000000:
				switch (getSubtypeId()) {
					case 18:
					case 19:
						return (parent.hasEntry(lid));
					default:
						return (body.hasEntry(lid));
				}
			case 0x06000000:
				if (getSubtypeId() != 4)
					return (parent.hasEntry(lid));
				break;
			case 0x07000000:
				// For subtype 4 this asks whether the body has a parent value, matching the
				// getParentValue read in getPropertyValue.
				if (getSubtypeId() == 4)
					return (body.hasParentValue(lid));
				break;
			case 0x09000000:
				switch (getSubtypeId()) {
					case 5:
					case 6:
						return (body.hasEntry(lid));
					case 17:
						if (getDepth() != 5) break;
						return (body.hasEntry(lid));
				}
				return (parent.hasEntry(lid));
		}
		return (body.hasEntry(lid));
	}

	@Override
	public final ValueStore getChild(int lid) {

		// Routed the same way as isSpecified.
		switch (lid & 0x7f000000) {
			case 0x03000000:
			case 0x04000000:
				switch (getSubtypeId()) {
					case 18:
					case 19:
						return (parent.getChild(lid));
					default:
						return (body.getChild(lid));
				}
			case 0x06000000:
				if (getSubtypeId() != 4)
					return (parent.getChild(lid));
				break;
			case 0x09000000:
				switch (getSubtypeId()) {
					case 5:
					case 6:
						return (body.getChild(lid));
					case 17:
						if (getDepth() != 5) break;
						return (body.getChild(lid));
				}
				return (parent.getChild(lid));
		}
		return (body.getChild(lid));
	}

	/**
	 * Each id maps only to itself.
	 */
	public int[] childTypesFor(int lid) { return (new int[] { lid }); }

	@Override
	public int getDepth() {

		int s;
		// Example: subtype 3 or 19 gives depth 8, subtype 17 gives 2, and subtype 5 gives 5.
		switch (s = getSubtypeId()) {
			case 3:
			case 19:
				return (8);
			case 17:
				return (2);
		}
		return (s);
	}

	@Override
	public final String getKey() {
		String value = super.getKey();
		// Inside a group the base key gets the section name as a prefix, so name X and key K give
		// Stock-Section 'X' / K.
		if (container instanceof StockSections)
			return (StringUtil.format(
				"Stock-Section '%1%' / %2%", this.name, value));
		return value;
	}

	@Override
	public abstract int getType();

	@Override
	public abstract TemplateElement copy();

	@Override
	public Section getParentSection() { return container; }
	@Override
	public void setParentSection(Section parent) {
		// Throws ClassCastException unless parent is null or a GroupElement.
		container = (GroupElement)(parent);
		setParentContext(parent);
		// Joining a group clears breakDepth, and any other parent, null included, clears the name,
		// so each setting survives only where it is used.
		if (parent instanceof StockSections) breakDepth = 0;
		else this.name = StringUtil.EMPTY;
	}


	@Override
	public int getCategory() {

		// Without a parent the category defaults to 2.
		return (parent != null) ? parent.getDepth() : 2;
	}

	/*
	 *	Effective kind: taken from the body's header setting if it
	 *  is one of the allowed kinds, else the first allowed kind.
	 */
	@Override
	public int getSubtypeId() {

		int resultType;
		// noDirectOutput takes precedence over the header and forces subtype 1.
		if (noDirectOutput)
			resultType = 1;
		else {
			// Needs at least one allowed id, since typeIds[0] is the fallback.
			int[] typeIds = getCategorySubtypeIds();
			Property pi = ((LayoutNode) body). headerItem;
			if (pi.hasValue()) {
				resultType = ((Integer)pi.getValue()).intValue();
				// Example with allowed ids {2, 5}: a header of 7 yields 2. A header of 5 yields 6
				// when the body's int at that id is 2, and 5 otherwise.
				if (MathUtil.indexOf(typeIds, resultType) < 0)
					resultType = typeIds[0];
				else if (resultType == 5 &&
				         body.getInt(150994945) == 2
)
					resultType = 6;
			} else
				resultType = typeIds[0];
		}

		return resultType;
	}

	@Override
	public final void onAttached() {
		// Clears a header value the category does not allow, so getSubtypeId then falls back to
		// the first allowed id.
		Property pi = ((LayoutNode) body). headerItem;
		if (pi.hasValue()) {
			int value = ((Integer)pi.getValue()).intValue();
			if (MathUtil.indexOf(getCategorySubtypeIds(), value) < 0)
				pi.clearValue();
		}
	}

// TemplateOwner...

	@Override
	protected boolean handleEvent(TemplateTraversal info) {
		if (super.handleEvent(info)) return true;
		// For the listed kinds both expressions try to match the event. The check short-circuits,
		// so onOutputExpr is not consulted once outputCheckerExpr matches. Other kinds report
		// false.
		switch (info.kind) {
			case 0:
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
			case 16:
				Element2 context = getContext();
				if (outputCheckerExpr.matchEvent(info, context) ||
				    onOutputExpr.matchEvent(info, context))
					return true;
				break;
		}
		return false;
	}

// property management...

	@Override
	public boolean readProperty(int lid, TemplateParser parser)
			throws IOException, TemplateException {

		switch (lid) {

			case -227915043:	// OUTPUT_CHECKER_EXPR
				parser.readTextBinding(outputCheckerExpr);
				return true;
			case -1959401453:	// ON_OUTPUT_EXPR
				parser.readTextBinding(onOutputExpr);
				return true;

			case -1180263158:	// SS_NAME
				// Sets the field directly rather than through setName, so reading neither updates
				// the group map nor marks the template modified.
				this.name = (parser.readText());
				return true;
			case -482594824:	// BREAK_PARENT_BLOCK
				// Goes through setBreakDepth, so the value is dropped if container is already a
				// StockSections group.
				setBreakDepth(parser.readEnum(Constants.evalModes));
				return true;
			case 1826072601:	// NO_DIRECT_OUTPUT
				// Reads no value. The flag is turned on only if the container was set before
				// reading and is a StockSections group.
				if (container instanceof StockSections)
					noDirectOutput = true;
				return true;
			case 371810871:	// COLLAPSED
				collapsed = parser.readBoolean();
				return true;
		}
		return (super.readProperty(lid, parser));
	}

	@Override
	protected void writeAttributes(IndentWriter writer) {
		// Attribute order depends on membership. In a group the name comes before the base
		// attributes; outside one, the break depth follows them, and only when non-zero.
		if (container instanceof StockSections) {
			writer.writeAttributeRef(this.name, "SS_NAME");
			super.writeAttributes(writer);
		} else {
			super.writeAttributes(writer);
			if (breakDepth != 0)
				writer.writeIndexedAttribute(
					breakDepth, Constants.evalModes,
					"BREAK_PARENT_BLOCK");
		}
		if (noDirectOutput && container instanceof StockSections)
			writer.writeFlagAttribute(noDirectOutput, "NO_DIRECT_OUTPUT");
		if (outputCheckerExpr.isNotEmpty())
			writer.writeTemplateAttribute(outputCheckerExpr,
				"OUTPUT_CHECKER_EXPR");
		if (onOutputExpr.isNotEmpty())
			writer.writeTemplateAttribute(onOutputExpr,
				"ON_OUTPUT_EXPR");
	}

	@Override
	public final boolean setStringProperty(int nameId,  String value) {
		if (nameId == 371810871) {	// COLLAPSED
			// Only the exact strings true and false are handled here; other values, and other ids,
			// go to the superclass. A null value throws NullPointerException.
			if (value.equals("true")) {
				collapsed = true;
				return true;
			} else if (value.equals("false")) {
				collapsed = false;
				return true;
			}
		}
		return super.setStringProperty(nameId, value);
	}

	@Override
	public final void appendDisabledFlag(
		IndentWriter writer, StringBuffer buffer) {
		super.appendDisabledFlag(writer, buffer);
		// Adds COLLAPSED only when set, so a section that is not collapsed writes nothing extra.
		if (collapsed)
			writer.appendBoolAttribute(
				buffer, "COLLAPSED", collapsed);
	}
}
