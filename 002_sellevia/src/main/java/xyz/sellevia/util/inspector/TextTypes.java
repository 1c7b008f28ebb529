/*
 * Edits a row's text in a larger text area, opened from the "..." button and titled with the row's
 * label.
 */
package xyz.sellevia.util.inspector;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Editor for multi-line text: the dialog edits the whole text.
 */
final class TextTypes extends TextDialogEditor {

	static final Class MULTILINE_TYPE = new TextTypes().getClass();

	@Override
	protected void openDialog() {
		JTextArea area = new JTextArea(getText(), 10, 40);
		int answer = JOptionPane.showConfirmDialog((Component) inspector,
				new JScrollPane(area), row.getLabel(), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		// Any answer but OK, including closing the dialog, cancels the table edit. OK copies the
		// area's text into the field before committing, so getValue reads the new text.
		if (answer != JOptionPane.OK_OPTION)
			cancelEdit();
		else {
			setText(area.getText());
			commitEdit();
		}
	}
}
