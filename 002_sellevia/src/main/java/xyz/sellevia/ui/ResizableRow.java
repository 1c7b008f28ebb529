/*
 * Draws a vertical spacer as an empty row whose height is the spacer's spacing converted to
 * pixels. Dragging the bottom handle turns the new pixel height back into template units, stores
 * it, marks the template modified and relays out the row.
 */
package xyz.sellevia.ui;

import java.awt.Dimension;

import xyz.sellevia.element.TemplateNode;
import xyz.sellevia.element.VerticalSpacingElement;
import xyz.sellevia.formatting.FormattingPage;
import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.StringUtil;

/**
 * Row of a vertical spacer. It paints nothing; its height is the spacing, which the bottom handle
 * resizes.
 */
final class ResizableRow extends AbstractRow {

	private VerticalSpacingElement spacer;

	@Override
	protected final void init(AreaRowPanel owner, TemplateNode e) {
		super.init(owner, e);
		// The row must hold a vertical spacing element; any other element type fails here with a
		// ClassCastException.
		this.spacer = (VerticalSpacingElement) element;
		// Not opaque, so the parent's background shows through the empty row.
		setOpaque(false);
	}

	@Override
	public final Dimension getPreferredSize() {
		// Preferred width is 0; only the height carries meaning.
		return new Dimension(0, getContext().convertUnits(spacer.getSpacing()));
	}

	/**
	 * Only the bottom handle (1) is shown.
	 */
	@Override
	public final boolean isVisibleAt(int position) {
		return position == 1;
	}

	@Override
	public final String describeHeight(int position, Dimension newSize) {
		MeasureUnit c = getContext().getMeasureUnit();
		// Uses the same pixelsToUnitRounded as setHeight, so the value shown while dragging is the
		// one that gets stored.
		return StringUtil.format("Vertical Spacing:  %1% %2%",
			StringUtil.formatFloat(c.pixelsToUnitRounded(newSize.height)), c.toString());
	}

	@Override
	public final void setHeight(int position, Dimension newSize) {
		spacer.setSpacing(getContext().getMeasureUnit().pixelsToUnitRounded(newSize.height));
		getContext().markModified();
		// The preferred height changed with the spacing, so the layout is refreshed after the
		// template is marked modified.
		refreshLayout();
	}

	@Override
	protected final TabbedDialog createPropertiesDialog(String title) {
		TemplateFrame ownerFrame = getContext();
		TabbedDialog propDialog = new TabbedDialog(ownerFrame, title);
		propDialog.addTab(new ComponentPanel(ownerFrame, spacer, isNew));
		// The formatting tab opens first for a new spacer.
		propDialog.addTabSelected(new FormattingPage(ownerFrame, spacer, isNew), isNew);
		return propDialog;
	}
}
