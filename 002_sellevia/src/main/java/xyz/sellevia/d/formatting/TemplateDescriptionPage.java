/*
 * Edits the template's free-text description in a word-wrapped text area. A Preview button calls
 * editParameters(false) on the parent GeneralPage's dsmTypeInfo panel. The text is copied into the
 * template only by hasChanged, which compares it untrimmed with the current description. Copy,
 * paste and reset go through writeSettings, readSettings and resetSettings, which all work on the
 * text alone.
 */
package xyz.sellevia.d.formatting;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

public final class TemplateDescriptionPage extends SettingsPanel
		implements ActionListener {

	private GeneralPage parent;
	private JTextArea descriptionArea;
	private JButton previewButton;

	public TemplateDescriptionPage(TemplateFrame frame, GeneralPage parent) {
		super(frame);
		this.parent = parent;
		setGroup("Template Description");
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 2));

		DocTemplate template = frame.getTemplate();

		descriptionArea = new JTextArea(template.getDescription());
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setFont(frame.config.plainFont);
		descriptionArea.setMargin(new Insets(0, 1, 0, 1));
		add(new JScrollPane(descriptionArea), BorderLayout.CENTER);

		JPanel buttonRow = new JPanel(new BorderLayout());
		buttonRow.setBorder(BorderFactory.createEmptyBorder(5, 1, 5, 1));
		Insets margin = new Insets(1, 7, 1, 7);

		previewButton = new JButton("Preview...");
		previewButton.setMargin(margin);
		previewButton.addActionListener(this);
		buttonRow.add(previewButton, BorderLayout.EAST);
		add(buttonRow, BorderLayout.SOUTH);
		// An empty 200-pixel vertical strut on the east side keeps the preferred height at least
		// 200, because BorderLayout sizes the middle row by its tallest component.
		add(Box.createVerticalStrut(200), BorderLayout.EAST);
	}

	@Override
	public final String getTabName() {
		return "08013001";
	}

	final String getDescription() {
		return descriptionArea.getText();
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();

		if (source == previewButton) {
			parent.dsmTypeInfo.editParameters(false);
		} else {
			super.actionPerformed(event);
		}
	}

	@Override
	public final boolean hasChanged() {
		DocTemplate template = getConfig();

		String newDesc = descriptionArea.getText();
		// String.equals returns false against null, so an empty area checked against a null
		// description still writes "" and reports a change.
		if (!newDesc.equals(template.getDescription())) {
			template.setDescription(newDesc);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected final void writeSettings(IntHashMap settings) {
		// Key 0 holds the raw, untrimmed text.
		settings.put(0, descriptionArea.getText());
	}

	@Override
	protected final void readSettings(IntHashMap settings) {
		descriptionArea.setText(settings.getString(0));
	}

	@Override
	public final void resetSettings() {
		// Passing null empties the text area.
		descriptionArea.setText(null);
	}

	@Override
	public final boolean hasSettings() {
		// SwingUtils.hasText decides, so reset leaves this false.
		return SwingUtils.hasText(descriptionArea);
	}
}
