package xyz.sellevia.ui;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.SwingUtils;

/**
 * Asks for the new name of the template file, relative to its current location, and whether the
 * calls of it in the other open templates follow the new name.
 */
final class RenameTemplateDialog extends BaseDialog {

	/**
	 * The results, read by DesignerManager.renameTemplate once the dialog is confirmed.
	 */
	String templateName;
	boolean updateCalls;

	private JTextField nameField;
	private JCheckBox updateCallsBox;

	RenameTemplateDialog(TemplateFrame owner) {
		super(owner, true, true);
		setTitle("Rename Template");

		nameField = new JTextField(owner.getTemplate().getFileName(), 30);
		updateCallsBox = new JCheckBox("Update calls of this template in the open templates", true);

		JPanel panel = new JPanel(new BorderLayout(0, 4));
		panel.setBorder(SwingUtils.createTitledBorder("New Template File Name", 0, 2, 3, 4));
		panel.add(nameField, BorderLayout.NORTH);
		panel.add(updateCallsBox, BorderLayout.SOUTH);

		JPanel buttonPanel = createButtonPanel(BUTTONS_OK_CANCEL);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(panel, BorderLayout.CENTER);
		content.add(buttonPanel, BorderLayout.SOUTH);
		pack();

		SwingUtils.centerWindow(this);
	}

	/**
	 * An empty name is refused and the dialog stays open.
	 */
	@Override
	public final boolean isInputValid() {
		String name = nameField.getText().trim();
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, "The template file name must not be empty.",
				getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		templateName = name;
		updateCalls = updateCallsBox.isSelected();
		return true;
	}
}
