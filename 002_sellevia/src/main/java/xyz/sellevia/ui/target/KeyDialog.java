/*
 * Edits one hyperlink key with an expression editor for the key expression and a row of option
 * checkboxes. The Required box appears only when the parent is a LinkKeysPanel, and the Global box
 * appears otherwise. The parent panel is added as dialog listener, so this dialog's events reach
 * its actionPerformed. actionPerformed keeps the array checkbox and the editor's expected class in
 * step. isInputValid rejects an expression the editor fails to check, and isApplicable copies the
 * checkbox state into the key's flags and reports whether anything changed.
 */
package xyz.sellevia.ui.target;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;

import xyz.sellevia.element.HyperKey;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.util.SwingUtils;

/**
 * Dialog used for editing an individual hyperlink key,
 * either a link key or a target key.
 *
 */
final class KeyDialog extends BaseDialog {

	private HyperKey key;
	private ExprEditor editor;
	/**
	 * Exactly one of requiredCheck and globalCheck is created, depending on the parent type, which
	 * is why isApplicable null-checks both.
	 */
	private JCheckBox arrayCheck = null;
	private JCheckBox requiredCheck = null;
	private JCheckBox globalCheck = null;
	
	/**
	 * Constructs key dialog.
	 * 
	 * @param parent host key list panel
	 * @param key hyperlink key to edit
	 */
	KeyDialog(KeyListPanel parent, HyperKey key) {
		super((BaseDialog) SwingUtils.getParentDialog(parent), true, false);
		this.setTitle(parent instanceof LinkKeysPanel
				? "Hypertext Link Key"
				: "Hypertext Target Key");
		addDialogListener(parent);
		this.key = key;
		
		JPanel contentPanel = new JPanel(new BorderLayout());
		Border b1 = BorderFactory.createEmptyBorder(0, 2, 6, 2);
		contentPanel.setBorder(BorderFactory.createCompoundBorder(SwingUtils.createBlankBorder(), b1));
		
		editor = new ExprEditor(parent.owner, key.keyExpression);
		editor.refreshTemplateCaption();
		editor.setExpressionContext(parent.document);
		editor.setActionListener(this);
		contentPanel.add(editor, BorderLayout.CENTER);
		
		JPanel optionPanel = new JPanel(new BorderLayout());
		optionPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2));
		contentPanel.add(optionPanel, BorderLayout.SOUTH);

		Box box = Box.createHorizontalBox();
		optionPanel.add(box, BorderLayout.WEST);
		
		// The array box starts checked only when the stored pattern parses to an array type; a
		// null type counts as not an array.
		Class<?> expressionType = parent.owner.parseType(key.keyExpression.getPattern());
		boolean arrayType = expressionType != null && expressionType.isArray();
		
		arrayCheck = new JCheckBox("Array of alternative keys", arrayType);
		arrayCheck.addActionListener(this);
		box.add(arrayCheck);
		if (arrayType)
			editor.setExpressionClass(ValueTypes.OBJECT_ARRAY);
		
		if (parent instanceof LinkKeysPanel) {
			requiredCheck = new JCheckBox("Required");
			box.add(Box.createHorizontalStrut(4));
			box.add(requiredCheck);

			LinkKeysPanel rkt = (LinkKeysPanel)parent;
			// Only link mode 2 lets the user choose. In any other mode Required is forced on and
			// disabled, so isApplicable always writes flag 1.
			if (rkt.linkMode == 2) {
				requiredCheck.setSelected(key.isRequired());
			} else {
				requiredCheck.setSelected(true);
				requiredCheck.setEnabled(false);
			}
		} else {
			globalCheck = new JCheckBox("Global", key.isGlobal());
			box.add(Box.createHorizontalStrut(4));
			box.add(globalCheck);
		}

		JPanel southPanel = this.createButtonPanel(BUTTONS_OK_CANCEL_APPLY_HELP);
		southPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

		Container content = this.getContentPane();
		content.setLayout(new BorderLayout());
		content.add(contentPanel, BorderLayout.CENTER);
		content.add(southPanel, BorderLayout.SOUTH);
		
		pack();
		resetSettingsKey();
		applyLayout(450, 380, 750, 650);
		SwingUtils.centerWindow(this);
	}

	public final void actionPerformed(ActionEvent evt) {
		// Toggling the array box only changes the class the editor expects, and the event is not
		// passed on to the base dialog.
		if (evt.getSource() == arrayCheck) {
			editor.setExpressionClass(arrayCheck.isSelected()
					? ValueTypes.OBJECT_ARRAY
					: ValueTypes.OBJECT);
			return;
		}
		// After an edit, an array return type checks the array box automatically; a non-array
		// result never unchecks it.
		if (evt.getSource() == editor && editor.isEdited()) {
			editor.clearChanged();
			Class<?> returnType = editor.getReturnType();
			if (!arrayCheck.isSelected() && returnType != null && returnType.isArray()) {
				arrayCheck.setSelected(true);
				editor.setExpressionClass(ValueTypes.OBJECT_ARRAY);
			}
		}
		super.actionPerformed(evt);
	}
	
	public final boolean isInputValid() {
		if (!editor.checkExpression())
			return false;
		Class<?> keyExpressionType = editor.getReturnType();
		// Validation applies the same automatic array switch, and the method fails only when
		// checkExpression fails.
		if (keyExpressionType != null && keyExpressionType.isArray()
				&& !arrayCheck.isSelected()) {
			arrayCheck.setSelected(true);
			editor.setExpressionClass(ValueTypes.OBJECT_ARRAY);
		}
		return true;
	}
	
	public final boolean isApplicable() {
		boolean modified = editor.isChanged();
		// Bit 1 is Required and bit 2 is Global, and only one of the two boxes exists, so flags is
		// 0, 1 or 2. Example: a target key with Global checked and stored flags 0 gets flags 2 and
		// reports modified. The whole value is replaced, so any other bits in key.flags are
		// dropped.
		int flags = 0;
		if (requiredCheck != null && requiredCheck.isSelected())
			flags = 1;
		if (globalCheck != null && globalCheck.isSelected())
			flags |= 2;
		if (key.flags != flags) {
			key.flags = flags;
			modified = true;
		}
		return modified;
	}
	
}
