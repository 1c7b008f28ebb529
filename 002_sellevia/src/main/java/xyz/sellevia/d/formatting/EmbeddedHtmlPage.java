/*
 * Shows the template's root properties in a two-column table relabelled as tags and their
 * rendering styles, under the "Embedded HTML" group. When a "styles" event delivers a StyleSheet,
 * handleEvent empties the table, binds the new sheet, toggles the row of each of the first eight
 * ids in HtmlStyleTable.TAG_IDS and refreshes the view; other event types are ignored.
 */
package xyz.sellevia.d.formatting;

import xyz.sellevia.element.HtmlStyleTable;
import xyz.sellevia.element.StyleSheet;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.contextmenu.StyledElementPanel;

public final class EmbeddedHtmlPage extends StyledElementPanel {

	public EmbeddedHtmlPage(TemplateFrame frame) {

		super(
			frame, frame.getTemplate().getRootProperties(),
			new int[] { 536870912 }, null
		);

		setGroup("Embedded HTML");

		this.content.setNameColumnTitle("Tag");
		this.content.setValueColumnTitle("Rendering Style");
	}
	
	@Override
	public final String getTabName() {
		return "03042101";
	}
	
	@Override
	protected final void handleEvent(String type, Object value, Object data) {

		if (type == "styles") {
			
			// Clearing first keeps rows from an earlier style sheet out of the new view.
			this.content.clearModel();
			StyleSheet styles = (StyleSheet) value;
			this.content.setStyleSet(styles);

			int[] tags = HtmlStyleTable.TAG_IDS;
			
			for (int i = 0; i < 8; i++) {
				int tag = tags[i];
				this.content.toggleRow(this.content.getRowAt(tag));
			}
			
			this.content.refresh();
		}
	}
}
