package xyz.sellevia.util.inspector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import xyz.sellevia.util.property.Property;

/**
 * A text field editor with a "..." button that opens a dialog for the value (openDialog).
 */
public abstract class TextDialogEditor extends BaseCellEditor implements ActionListener {

	private JPanel panel;
	private JButton button;

	@Override
	public void init(PropertyInspector owner, Property desc) {
		super.init(owner, desc);
		button = new JButton("...");
		button.setMargin(new Insets(0, 2, 0, 2));
		button.addActionListener(this);
		panel = new JPanel(new BorderLayout());
		panel.add(textField, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
	}

	public final void setValue(String text) {
		setText(text);
	}

	@Override
	public Component getEditorComponent() {
		return panel;
	}

	/**
	 * Opens the dialog; it ends with commitEdit or cancelEdit.
	 */
	protected abstract void openDialog();

	@Override
	public final void actionPerformed(ActionEvent event) {
		openDialog();
	}
}
