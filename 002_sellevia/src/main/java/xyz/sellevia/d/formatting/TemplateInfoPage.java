/*
 * Shows the template's author, version, licensees and license info in stacked rows of labelled
 * fields. nameField holds the author, titleField the version, subtitleField the licensees and
 * descriptionArea the license info. The field modified is fixed once in the constructor and is
 * true only when the template has no licensees. In that case the licensees row is left out and the
 * write-back and settings methods act. With licensees, those methods change and report nothing.
 * Labels come from labelData, decoded and split on '$'.
 */
package xyz.sellevia.d.formatting;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.renderer.WeightedLayout;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

public final class TemplateInfoPage extends SettingsPanel
		implements ActionListener {

	private GeneralPage parent;
	private DocTemplate template;
	/**
	 * Gates hasChanged, readSettings, resetSettings, canPaste, canReset and hasSettings;
	 * writeSettings ignores it.
	 */
	private boolean modified;

	private JTextField
		nameField,
		titleField,
		subtitleField;

	private JTextArea descriptionArea;
	private JButton previewButton;

	public TemplateInfoPage(TemplateFrame frame, GeneralPage parent) {
		super(frame);
		this.parent = parent;
		template = frame.getTemplate();
		// labels is an instance field initializer, which Java runs right after super(frame)
		// returns, so it is already filled here; index 0 is the group name.
		setGroup(labels[0]);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(8, 4, 0, 2));

		JPanel grid = new JPanel(new WeightedLayout(1, 5));

		nameField = new JTextField(template.getAuthor());
		titleField = new JTextField(template.getVersion());
		if (template.hasLicensees()) {
			subtitleField = new JTextField(template.getLicenseesString());
			modified = false;
		} else {
			subtitleField = null;
			modified = true;
		}

		String desc = template.getLicenseInfo();
		JScrollPane descPane;

		descriptionArea = new JTextArea(desc);
		descriptionArea.setRows(3);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descPane = new JScrollPane(descriptionArea);

		if (modified) {
			Insets ins = new Insets(0, 1, 1, 1);
			nameField.setMargin(ins);
			titleField.setMargin(ins);
			if (subtitleField != null) {
				subtitleField.setMargin(ins);
			}
			descriptionArea.setMargin(new Insets(1, 2, 1, 2));
		} else {
			// Reached only when the template has licensees, so subtitleField is non-null here.
			SwingUtils.setPlainFont(nameField);
			SwingUtils.setPlainFont(titleField);
			SwingUtils.setPlainFont(subtitleField);
			SwingUtils.setPlainFont(descriptionArea);
			descPane.setBorder(SwingUtils.createFieldBorder());
		}

		int[] pad = {0, 5, 0, 2};
		JPanel row = new JPanel();
		row.setLayout(new WeightedLayout(0, 8, pad));
		JLabel nameLabel = new JLabel(labels[1]);
		row.add(nameLabel);
		row.add(nameField);
		JLabel titleLabel = new JLabel(labels[2]);
		row.add(titleLabel);
		row.add(titleField);
		grid.add(row);

		JLabel subtitleLabel = null;
		JPanel row2;
		if (subtitleField != null) {
			row2 = new JPanel();
			row2.setLayout(new WeightedLayout(0, 8, pad));
			subtitleLabel = new JLabel(labels[3]);
			row2.add(subtitleLabel);
			row2.add(subtitleField);
			// A strut as wide as the version label, followed by glue, fills the place of the
			// second label/field pair from the first row.
			row2.add(Box.createHorizontalStrut(titleLabel.getPreferredSize().width));
			row2.add(Box.createHorizontalGlue());
			grid.add(row2);
		}
		JPanel descRow = new JPanel(new BorderLayout(8, 0));
		JLabel descLabel = new JLabel(labels[4]);
		descRow.add(descLabel, BorderLayout.WEST);
		descRow.add(descPane, BorderLayout.CENTER);
		grid.add(descRow);

		// subtitleLabel is still null when the licensees row is absent, and it is passed as null.
		SwingUtils.equalizeTripleWidths(nameLabel, subtitleLabel, descLabel);
		add(grid, BorderLayout.NORTH);

		JPanel buttonRow = new JPanel(new BorderLayout());
		buttonRow.setBorder(BorderFactory.createEmptyBorder(5, 1, 5, 1));
		Insets margin = new Insets(1, 7, 1, 7);

		previewButton = new JButton("Preview...");
		previewButton.setMargin(margin);
		previewButton.addActionListener(this);
		buttonRow.add(previewButton, BorderLayout.EAST);
		add(buttonRow, BorderLayout.SOUTH);
	}

	@Override
	public final String getTabName() {
		return "08020201";
	}

	/**
	 * These accessors return trimmed text, the same form hasChanged stores in the template.
	 */
	final String getNameText() {
		return nameField.getText().trim();
	}

	final String getTitle() {
		return titleField.getText().trim();
	}

	final String getDescription() {
		return descriptionArea.getText().trim();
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
		// This local shadows the field: the field gates the whole check, and the local records
		// whether author, version or license info differed. Values are trimmed before comparing,
		// so a version typed as "2.0 " equals a stored "2.0".
		boolean modified = false;

		if (this.modified) {
			String newName = nameField.getText().trim();
			if (!newName.equals(template.getAuthor())) {
				template.setAuthor(newName);
				modified = true;
			}
			String newTitle = titleField.getText().trim();
			if (!newTitle.equals(template.getVersion())) {
				template.setVersion(newTitle);
				modified = true;
			}
			String newDesc = descriptionArea.getText().trim();
			if (!newDesc.equals(template.getLicenseInfo())) {
				template.setLicenseInfo(newDesc);
				modified = true;
			}
		}
		return modified;
	}

	@Override
	protected final void writeSettings(IntHashMap settings) {
		// Untrimmed text goes under keys 1 to 3; key 0 is not used here.
		settings.put(1, nameField.getText());
		settings.put(2, titleField.getText());
		settings.put(3, descriptionArea.getText());
	}

	@Override
	protected final void readSettings(IntHashMap settings) {
		// Stored values are applied only when the modified field is true; otherwise they are
		// dropped without notice.
		if (this.modified) {
			nameField.setText(settings.getString(1));
			titleField.setText(settings.getString(2));
			descriptionArea.setText(settings.getString(3));
		}
	}

	@Override
	public final void resetSettings() {
		if (this.modified) {
			nameField.setText(null);
			titleField.setText(null);
			descriptionArea.setText(null);
		}
	}

	@Override
	public final boolean canPaste() {
		// Both canPaste and canReset need the modified field as well as the superclass's own
		// check.
		if (!this.modified || !super.canPaste()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public final boolean canReset() {
		if (!this.modified || !super.canReset()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public final boolean hasSettings() {
		// False when the modified field is false or none of the three fields has text; one field
		// with text is enough for true.
		if (!this.modified || (!SwingUtils.hasText(nameField) &&
				!SwingUtils.hasText(titleField) &&
				!SwingUtils.hasText(descriptionArea))) {
			return false;
		} else {
			return true;
		}
	}

	private static final byte[] labelData = {
		/* 00 */	 0, 89,-76, 39, 12,-20, 67,-28,
		/* 08 */	12, 13, 39,121, 53, 13, 70,-28,
		/* 16 */	-116,109, 32,  0,-116,-19,-95,-49,
		/* 24 */	 23,-64,-100,103,-119,108,-37, 46,
		/* 32 */	-105,64,-57,105,-128, 97,127, 60,
		/* 40 */	-106,-14,107,104,127,-73,-8, 72,
		/* 48 */	-95, 54, 55, 45, 69,-36, 87, 61,
		/* 56 */	 69,
	};
	/**
	 * Decoded once per instance with the fixed key and split on '$' into the labels used above at
	 * indexes 0 to 4.
	 */
	private final String[] labels = StringUtil.splitToArray(
		MathUtil.decode(labelData, 560868421), '$');
}
