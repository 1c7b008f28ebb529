/*
 * Builds the call-settings tabs for one stock-section selector: passed context element, called
 * stock-section and passed parameters. The middle tab is added under the showSectionSettings flag.
 */
package xyz.sellevia.callsettings;

import xyz.sellevia.element.StockSectionSelector;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.TabPanel;

public final class CallSettingsPanel extends TabPanel {

	public CallSettingsPanel(TemplateFrame app, StockSectionSelector item, boolean showSectionSettings) {
		super(app, "Call Settings");
		addTab(new ContextElementPanel(app, item));
		addTab(new CalledStockSectionPanel(app, item), showSectionSettings);
		addTab(new PassedParametersPanel(app, item));
	}

	@Override
	public final String getTabName() { return "03101512"; }

}
