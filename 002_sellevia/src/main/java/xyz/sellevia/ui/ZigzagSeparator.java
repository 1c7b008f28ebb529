/*
 * A separator row in an area row panel, 6 pixels high, that draws a grey zigzag line across its
 * inner width. Its properties dialog edits the underlying text element through component and
 * formatting tabs, and refresh selects the owning view; setting the height and describing it do
 * nothing.
 */
package xyz.sellevia.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import xyz.sellevia.element.TemplateNode;
import xyz.sellevia.element.TextBlockElement;
import xyz.sellevia.formatting.FormattingPage;
import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.util.StringUtil;

final class ZigzagSeparator extends AbstractRow {

	private TextBlockElement textElement;

	@Override
	protected final void init(AreaRowPanel owner, TemplateNode e) {
		super.init(owner, e);
		this.textElement = (TextBlockElement) element;
	}

	@Override
	public final Dimension getPreferredSize() {
		// Only the 6-pixel height matters here; the width is requested as 0.
		return new Dimension(0, 6);  
	}

	@Override
	public final Dimension getSizeAt(int pos) {
		return null;
	}

	@Override
	protected final void paintComponent(Graphics g) {
		Dimension size = getSize();
		Insets insets = getInsets();
		int width = size.width - insets.left - insets.right;
		int x = insets.left;
		int height = 6;
		// Centers the zigzag vertically; with a 6-pixel height and no insets y is 0.
		int y = insets.top + (size.height - insets.top - insets.bottom - height) / 2;

		// zigzag line, vertically centered
		g.setColor(Color.gray);
		int lineWidth = 4;
		// One point every 4 pixels, alternating 5 pixels down and back up; e.g. width 20 gives 6
		// points at x offsets 0 to 20 with y offsets 5,0,5,0,5,0.
		int count = (width / lineWidth) + 1;
		int[] xArray = new int[count];
		int[] yArray = new int[count];
		for(int i = 0; i < count; i++) {
			xArray[i] = x + (i << 2);
			yArray[i] = y + ((i % 2 == 0)? 5: 0);
		}
		g.drawPolyline(xArray, yArray, count);
	}

	@Override
	protected final TabbedDialog createPropertiesDialog(String title) {
		TabbedDialog propDialog = null;

		TemplateFrame ownerFrame = getContext();
		propDialog = new TabbedDialog(ownerFrame, title);
		propDialog.addTab(new ComponentPanel(ownerFrame, textElement, isNew));
		propDialog.addTabSelected(new FormattingPage(ownerFrame, textElement, isNew), isNew);

		return propDialog;
	}

	@Override
	public final void refresh() {
		getSelectionOwner().setSelected(view);
	}

	@Override
	public final String describeHeight(int lineHeight, Dimension row) {
		return StringUtil.EMPTY;
	}

	@Override
	public final void setHeight(int lineHeight, Dimension row) {}
}
