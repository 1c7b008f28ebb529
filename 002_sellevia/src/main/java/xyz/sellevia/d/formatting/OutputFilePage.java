package xyz.sellevia.d.formatting;

import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.ui.assistant.OutputPathPanel;
import xyz.sellevia.renderer.TabPanel;

public final class OutputFilePage extends TabPanel {

	public OutputFilePage(TemplateFrame frame) {
		super(frame, "Output File");
		setTabName("10051001");

		DocTemplate template = frame.getTemplate();
		context = template.getRootEntityType();

		OutputPathPanel mainPanel = new OutputPathPanel(
			frame, template.getMainOutputSpec());
		mainPanel.setContext(context);
		// Each sub-panel's key is the page key plus its own suffix, so the main and frameset
		// panels are saved under distinct keys.
		mainPanel.setTabName("10051001" + mainPanel.getKeySuffix());
		addTab(mainPanel);

		OutputPathPanel framePanel = new OutputPathPanel(
			frame, template.getFramesetOutputSpec());
		framePanel.setContext(context);
		framePanel.setTabName("10051001" + framePanel.getKeySuffix());
		addTab(framePanel);

		// Checked once at construction. The frameset tree tab is added only when the frame has
		// exactly one page.
		if (frame.getPageCount() == 1) {
			addTab(new FramesetTreePanel(frame));
		}
	}

}
