/*
 * Chooses the stock-section an owning element uses, either by a fixed name or, in mode 1, by a
 * name expression. It also holds optional expressions for a passed context element and for
 * parameters. In name mode it keeps either a resolved section or just its name. Message dispatch
 * drops the section and looks it up again by name in the owner's template, and resolve attaches
 * the section it found once. readAttribute sets the mode from whichever name attribute was read
 * last, and writeTo writes those attributes back.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.UnionType;
import xyz.sellevia.util.StringUtil;

/**
	 *	<P>
	 *	Selects the stock-section used by its owner element,
	 *  either by name or by an expression evaluated at run-time.
	 *  </P>
	 */

public final class StockSectionSelector implements TemplateOwner {

	private TemplateElement owner = null;

	// state...

	private int mode = 0;	// 0: by name; 1: by expression
	/**
	 * The clone constructor copies sectionName only when no section is set, and resolveSection and
	 * writeTo refresh the name from the section before using it.
	 */
	private AbstractStockSection section = null;	// (or null)
	private String sectionName = null;	// (or null)

	private TemplateQuery nameExpr = (new TemplateQuery(this,
			"Expression for Stock-Section Name", ValueTypes.STRING, true));

	private TemplateQuery contextExpr = (new TemplateQuery(this,
			"Expression for Passed Context Element", GOMElement.CLASS, true));
	private Element2 contextElement = null;		// (or null)

	private TemplateQuery paramsExpr = (new TemplateQuery(this,
			"Expression for Passed Parameters Array", ValueTypes.OBJECT_ARRAY));

	// construction...

	public StockSectionSelector(TemplateElement parent) { this.owner = parent; }

	StockSectionSelector(TemplateElement parent, StockSectionSelector orig) {	// clone
		this.owner = parent;
		this.mode = orig.mode;
		// The resolved section is shared with the original, not copied.
		if (orig.section != null) this.section = orig.section;
		else this.sectionName = orig.sectionName;
		this.nameExpr = (new TemplateQuery(this, orig.nameExpr));
		this.contextExpr = (new TemplateQuery(this, orig.contextExpr));
		this.contextElement = orig.contextElement;
		this.paramsExpr = (new TemplateQuery(this, orig.paramsExpr));
	}

// TemplateOwner...

	@Override
	public final TemplateNode getTemplate() { return owner; }

// access...

	/**
	 *	Returns the context element of the selector's owner.
	 */
	public final Element2 getOwnerElement() { return owner.getContext(); }

	public final int getMode() { return mode; }
	public final void setMode(int newMode) { this.mode = newMode; }

	public final AbstractStockSection getSection() { return section; }
	public final void setSection(AbstractStockSection section) {
		// An EmptyRenderContext is not kept as the target; only its name is stored, so isResolved
		// stays false in mode 0 until a later lookup finds a section.
		if (section instanceof EmptyRenderContext) {
			this.section = null;
			this.sectionName = section.getName();
		} else this.section = section;
	}

	public final String getSectionName() {
		if (section != null) return section.getName();
		else return sectionName;
	}

	public final TemplateQuery getNameExpr() { return nameExpr; }
	public final TemplateQuery getContextExpr() { return contextExpr; }

	public final void setContextElement(Element2 et) { contextElement = et; }
	public final Element2 getContextElement() { return contextElement; }

	public final TemplateQuery getParamsExpr() { return paramsExpr; }

// help...

	final boolean matchesContext(Element2 type) {
		// With no resolved section, any type is accepted.
		if (section != null) return (section.acceptsElementType(type));
		return true;
	}

	public final TemplateElement getOwner() { return owner; }

	public final boolean isResolved() {
		// Mode 0 needs a section with an effective type, mode 1 needs only a non-empty name
		// expression, and any other mode counts as resolved.
		switch (mode) {
			case 0:
				if (section != null && section.hasEffectiveElementType()) return true;
				return false;
			case 1:
				return nameExpr.isNotEmpty();
			default:
				return true;
		}
	}

	@Override
	public final String toString() {
		String result = null;
		// Any mode other than 0 or 1 yields null.
		switch (mode) {
			case 0:
				String name = getSectionName();
				result = StringUtil.format("'%1%'", (name != null) ? name : "???");
				break;
			case 1:
				result = "<by expr>";
				break;
		}
		return result;
	}

	final void resolveSection(int msg) {
		if (mode == 1) return;	// user-expr skips all resolution
		switch (msg) {
			// Message kinds 3 and 4 trigger a fresh lookup: the current name is remembered, the
			// section is dropped, and it is looked up again. Without a name or a template context
			// it stays null.
			case 3:
			case 4:
				if (section != null) sectionName = section.getName();
				section = null;
				DocTemplate doc;
				if (sectionName != null &&
						(doc = owner.getTemplateContext()) != null)
					section = doc.getStockSections().getSectionByName(sectionName);
				break;
		}
	}

	final void resolve() throws TemplateException {
		// state guards attachment: it is set to 1 before attachToTemplate and to 2 after. A
		// section reached again while it is being attached is therefore skipped, and if
		// attachToTemplate throws, state stays 1 and later calls skip it as well.
		if (section != null && section.state == 0) {
			section.state = 1;
			section.attachToTemplate();
			section.state = 2;
		}
	}

	final boolean visitEvent(TemplateTraversal info) {
		Element2 context = owner.getContext();
		// Kinds not listed return false at once without trying the expressions. Listed kinds do
		// their extra step, if any, and then let the expressions try.
		switch (info.kind) {
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 9:
			case 11:
			case 15:
			case 16:
				break;
			case 1:
				if (contextElement != null)
					contextElement.emitTemplate(info, owner);
				break;
			case 7:
				// Name mode reports the target name with index 0 when resolved and -1 when only a
				// name is known, using ??? when there is neither. A non-null info.value limits
				// this to that name.
				if (mode == 0) {
					String name;	int index;
					if (section != null) {
						name = section.getName();
						index = 0;
					} else {
						name = (sectionName != null) ? sectionName : "???";
						index = -1;
					}
					String take = (String) info.value;
					if (take == null || take.equals(name)) {
						info.addNodeIndexed(owner, name, index);
					}
				}
				break;
			default: return false;
		}
		// nameExpr is matched only in expression mode.
		if ((mode == 1 && nameExpr.matchEvent(info, context)) ||
				contextExpr.matchEvent(info, context) ||
				paramsExpr.matchEvent(info, context))
			return true;
		return false;
	}

// property management...

	final boolean readAttribute(
			int id, TemplateParser parser)
			throws IOException, TemplateException {

		// The last name attribute read decides the mode, since SS_NAME and SS_NAME_EXPR each
		// overwrite it.
		switch (id) {
			case -1180263158:	// SS_NAME
				this.sectionName = parser.readText();
				this.mode = 0;
				return true;
			case 1566532618:	// SS_NAME_EXPR
				parser.readTextBinding(nameExpr);
				this.mode = 1;
				return true;
			case -1694194457:	// PASSED_ELEMENT_EXPR
				parser.readTextBinding(contextExpr);
				return true;
			case 110505215:	// PASSED_ELEMENT_MATCHING_ET
				this.contextElement = parser.readValue();
				return true;
			case -869305548:	// PASSED_ELEMENT_MATCHING_ETS
				this.contextElement = parser.readValueList();
				return true;
			case -395116274:	// PARAMS_EXPR
				parser.readTextBinding(paramsExpr);
				return true;
		}
		return false;
	}

	final void writeTo(IndentWriter writer) {

		switch (mode) {
			case 0:
				// sectionName is refreshed from the section so a rename is written. Mode 1 writes
				// the name expression without checking whether it is empty.
				if (section != null) sectionName = section.getName();
				if (sectionName != null)
					writer.writeAttributeRef(sectionName, "SS_NAME");
				break;
			case 1:
				writer.writeTemplateAttribute(
					nameExpr, "SS_NAME_EXPR");
				break;
		}

		if (contextExpr.isNotEmpty()) {
			writer.writeTemplateAttribute(
				contextExpr, "PASSED_ELEMENT_EXPR");
			// The context element is written only together with a non-empty contextExpr. A hidden
			// one is cast to UnionType and written as a list of global names.
			if (contextElement != null) {
				if (contextElement.isHidden())
					writer.writeStringList(
						((UnionType) contextElement).getGlobalNames(),
						"PASSED_ELEMENT_MATCHING_ETS");
				else writer.writeAttribute(
						contextElement.getGlobalName(),
						"PASSED_ELEMENT_MATCHING_ET");
			}
		}

		if (paramsExpr.isNotEmpty()) {
			writer.writeTemplateAttribute(
				paramsExpr, "PARAMS_EXPR");
		}
	}
}
