/*
 * Hands target selection to a StockSectionSelector it owns. After each dispatched message the
 * selector re-resolves the target, and when this element is attached the selector attaches the
 * target. It also answers traversal events the superclass leaves unhandled, and it reads and
 * writes the selector attributes. The accepted element types follow the resolved target section.
 * The element counts as having an effective type only with a context and a resolved selector.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.StringUtil;

/**
	 *	<P>
	 *	Element that calls a stock-section.
	 *	</P><P>
	 *	The target section is given either by name, or by an expression
	 *  evaluated at run-time.
	 *  </P>
	 */

public class CallStockSection extends FallbackNode {

	// state...

	private StockSectionSelector selector;

	// construction...

	public CallStockSection() {
		this.selector = (new StockSectionSelector(this));
	}

	private CallStockSection(CallStockSection that) {
		super(that);
		// The copy gets its own selector owned by the copy, though a resolved target section is
		// shared with the original.
		this.selector = (new StockSectionSelector(this, that.selector));
	}

	@Override
	protected final String getTypeName() {
		return StringUtil.format("Call Stock-Section %1% Control", selector.toString());
	}

// access...

	public final StockSectionSelector getSelector() { return selector; }

	@Override
	public final int getType() { return 17; }

	@Override
	public final TemplateElement copy() { return (new CallStockSection(this)); }

// help...

	@Override
	public final boolean acceptsElementType(Element2 type) {
		return selector.matchesContext(type);
	}

	@Override
	public final boolean hasEffectiveElementType() {
		if (getContext() != null && selector.isResolved()) return true;
		return false;
	}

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

		// Selector attributes are tried before the superclass ones.
		if (selector.readAttribute(id, parser)) return true;
		return (super.readProperty(id, parser));
	}

	@Override
	protected final void writeBody(IndentWriter writer) {

		// The body consists only of the selector's attributes.
		selector.writeTo(writer);
	}
}
