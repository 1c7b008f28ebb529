/*
 * Builds a sort key from an expression typed into an ExprEditor, evaluated against the current
 * target element. A key type panel and a SortOptionsPanel sit below the editor, and updateKeyType
 * keeps the type display in step with the expression and the target. buildSortKey returns null
 * while the editor is empty.
 */
package xyz.sellevia.d.step;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.generator.SortKey;
import xyz.sellevia.generator.AbstractSortKey;

/**
 * Sort mode 4: orders by the value of a key expression evaluated for each element.
 */
final class CountPanel extends SortModePanel {

	CountPanel(SortingPanel parent) {
		super(parent);
		AbstractSortKey unit = element.getSortingKey();
		// The element's key is taken only when it was made for this mode.
		SortKey key = (element.getSortingType() == 4 && unit instanceof SortKey)
			? (SortKey)unit : new SortKey();
		keyEditor = new ExprEditor(context, key.getExpression());
		keyEditor.setTitle("Key Expression");
		keyEditor.setInvalidMessage("Invalid Key Expression");
		keyEditor.setNoResultWarning("No Key Expression specified !");
		keyEditor.setExpressionContext(getTarget());
		// The check button also refreshes the key type.
		keyEditor.setActionListener(e -> {
			if(keyEditor.checkExpression()) keyEditor.showCheckResult();
			updateKeyType();
		});
		add(keyEditor, BorderLayout.CENTER);
		JPanel p = new JPanel(new BorderLayout());
		p.add(createKeyTypePanel(8, 4, 5, 3), BorderLayout.NORTH);
		// The unique flag comes from the element's current key whatever mode that key was made
		// for, while the other options come from the chosen key.
		optionsPanel = new SortOptionsPanel(this, key, unit != null && unit.isUnique());
		p.add(optionsPanel, BorderLayout.SOUTH);
		add(p, BorderLayout.SOUTH);
		// The first type update runs only after the editor and options panel exist.
		updateKeyType();
	}

	AbstractSortKey buildSortKey() {
		if(!keyEditor.hasContent()) return null;
		// The expression is trimmed before it goes into the new key, and the options panel then
		// writes its settings onto that key.
		SortKey key = new SortKey(keyEditor.getExpression().trim());
		optionsPanel.applyTo(key);
		return key;
	}

	void targetChanged() {
		keyEditor.setExpressionContext(getTarget());
		updateKeyType();
	}

	boolean isInputValid() {
		return keyEditor.validateForSave();
	}

	/**
	 * The base reset runs first, then the expression is cleared and the key type recomputed for
	 * the empty editor.
	 */
	protected final void reset() {
		super.reset();
		keyEditor.setExpression(null);
		updateKeyType();
	}

	protected final boolean isModified() {
		return super.isModified() || keyEditor.hasContent();
	}

	private ExprEditor keyEditor;
}
