/*
 * A section kind that also carries its own StockSectionSelector, combining the membership,
 * property routing and subtype rules of AbstractStockSection with a referenced target section.
 * Each lifecycle hook runs the superclass step first and then the selector's step. Those steps are
 * re-resolving by name after messages, attaching the target in attachToTemplate, and matching
 * traversal events. Allowed child types come from a fixed table indexed by primary kind.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;

/**
	 *	<P>
	 *	Stock-section element that refers to a stock-section
	 *  through its own selector.
	 *	</P>
	 */

public class StockSection extends AbstractStockSection {

	// state...

	private StockSectionSelector selector;

	// construction...

	public StockSection() {
		this.selector = (new StockSectionSelector(this));
	}

	private StockSection(StockSection that) {
		super(that);
		this.selector = (new StockSectionSelector(this, that.selector));
	}
	
// access...

	public final StockSectionSelector getSelector() { return selector; }

	@Override
	public final int getKind() { return 10; }

	@Override
	protected final String getTypeName() {
		return (super.getTypeName() + " " + selector.toString());
	}

	@Override
	public final int getType() { return 5; }

	@Override
	public final TemplateElement copy() { return (new StockSection(this)); }

	@Override
	public final boolean acceptsElementType(Element2 type) {
		// Both the base check and the selector's target must accept the type; with no resolved
		// target the selector accepts any type.
		if (!(super.acceptsElementType(type))) return false;
		if (!selector.matchesContext(type)) return false;
		return true;
	}

	@Override
	public final boolean hasEffectiveElementType() {
		if (getContext() != null && selector.isResolved()) return true;
		return false;
	}

	/**
	 * Holds 22 rows, for kinds 0 through 21; any other priKind makes getSubtypeIds throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[][] childTypeTable = new int[][] {
		ElementTypes.noneTypes,				/*  0 */
		ElementTypes.procTypes,				/*  1 */
		ElementTypes.parsTypes,				/*  2 */
		ElementTypes.noneTypes,				/*  3 */
		ElementTypes.noneTypes,				/*  4 */
		ElementTypes.noneTypes,				/*  5 */
		ElementTypes.noneTypes,				/*  6 */
		ElementTypes.noneTypes,				/*  7 */
		ElementTypes.textTypes,				/*  8 */
		ElementTypes.parsTypes,				/*  9 */
		ElementTypes.parsTypes,				/*  10 */
		ElementTypes.noneTypes,				/*  11 */
		ElementTypes.noneTypes,				/*  12 */
		ElementTypes.noneTypes,				/*  13 */
		ElementTypes.noneTypes,				/*  14 */
		ElementTypes.noneTypes,				/*  15 */
		ElementTypes.listItemTypes,			/*  16 */
		ElementTypes.noneTypes,				/*  17 */
		ElementTypes.listItemDelimitedTypes,/*  18 */
		ElementTypes.noneTypes,				/*  19 */
		ElementTypes.noneTypes,				/*  20 */
		ElementTypes.noneTypes				/*  21 */
	};

	@Override
	public final int[] getSubtypeIds(int priKind) { return childTypeTable[priKind]; }

// TemplateOwner...

	@Override
	public final void dispatchMessage(int msg, Object[] param) {
		super.dispatchMessage(msg, param);
		selector.resolveSection(msg);
	}

	@Override
	public void attachToTemplate() throws TemplateException {
		super.attachToTemplate();
		selector.resolve();
	}

	@Override
	protected final boolean handleEvent(TemplateTraversal info) {
		if (super.handleEvent(info)) return true;
		return (selector.visitEvent(info));
	}

// property management...

	@Override
	public final boolean readProperty(int id, TemplateParser parser)
			throws IOException, TemplateException {

		// The selector goes first, so an id that both handle, such as SS_NAME, sets the target
		// name rather than this section's own name.
		if (selector.readAttribute(id, parser)) return true;
		return (super.readProperty(id, parser));
	}

	@Override
	protected final void writeAttributes(IndentWriter writer) {
		// The selector's attributes are written after this section's own attributes.
		super.writeAttributes(writer);

		selector.writeTo(writer);
	}
}
