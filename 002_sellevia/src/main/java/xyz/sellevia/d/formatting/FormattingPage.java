/*
 * Groups the formatting settings into one tabbed page titled "Formatting": general options, page
 * settings, embedded HTML and styles, the styles tab being added with a true flag.
 */
package xyz.sellevia.d.formatting;

import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.TabPanel;

public final class FormattingPage extends TabPanel {

	private GeneralOptionsPanel formatPage;

	public FormattingPage(TemplateFrame frame) {
		super(frame, "Formatting");

		formatPage = new GeneralOptionsPanel(frame);
		addTab(formatPage);
		addTab(new PageSettingsPanel(frame));
		addTab(new EmbeddedHtmlPage(frame));
		addTab(new StylesSettingsPage(frame), true);
	}

	@Override
	public final String getTabName() {
		return "03101503";
	}
}
