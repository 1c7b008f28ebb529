/*
 * Supplies the shared base for the sorting-mode cards shown by SortingPanel. At construction it
 * copies the main frame, schema and edited element from the parent, so the parent must set its
 * element before creating mode panels, which SortingPanel's constructor does. Subclasses override
 * buildSortKey, isInputValid and targetChanged. The base versions mean "no key, always valid,
 * nothing to update". applySortKey writes the built key into the element only when it differs from
 * the stored one. State saving, loading, reset and the modified test all go to an optional
 * SortOptionsPanel, and without one they do nothing.
 */
package xyz.sellevia.d.step;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.ForEachElement;
import xyz.sellevia.generator.SortKey;
import xyz.sellevia.generator.AbstractSortKey;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.StringUtil;

/**
 * Base class of the sorting mode panels.
 *
 */
class SortModePanel extends JPanel {

	/**
	 * Constructor
	 * 
	 * @param parent parent panel
	 */
	SortModePanel(SortingPanel parent) {
		super(new BorderLayout());
		this.parent = parent;
		context = parent.getApp();
		query = context.getDsm();
		element = parent.element;
		ascendingIcon = context.getMessages().getIcon("xyz/sellevia/icons/dialogs/ascending.gif");
		descendingIcon = context.getMessages().getIcon("xyz/sellevia/icons/dialogs/descending.gif");	
	}
	
	/**
	 * Reads the parent's target on every call, so it reflects the value the parent last received
	 * through its target_et event.
	 */
	protected final Element2 getTarget() {
		return parent.target;
	}
	
	void targetChanged() {
	}

	/**
	 * Creates the read-only field that updateKeyType writes into, so this must be called before
	 * updateKeyType.
	 */
	protected final JPanel createKeyTypePanel(int insLeft, int insTop, int insRight, int insBottom) {
		keyTypeField = new JTextField();
		keyTypeField.setEditable(false);
		keyTypeField.setFont(context.config.plainFont);
		keyTypeField.setForeground(java.awt.Color.blue);
		keyTypeField.setMargin(new java.awt.Insets(0, 2, 0, 2));
		JPanel panel = new JPanel(new BorderLayout(8, 0));
		// only the third argument is used (as the bottom inset), the other insets are fixed
		panel.setBorder(new javax.swing.border.EmptyBorder(8, 4, insRight, 3));
		panel.add(new JLabel("Key Type:"), java.awt.BorderLayout.WEST);
		panel.add(keyTypeField, java.awt.BorderLayout.CENTER);
		return panel;		
	}
	
	/**
	 * Builds the current key and prepares it against the parent's target so it can report its
	 * result type. A TemplateException from prepare is ignored, and the field still shows whatever
	 * type name the key then reports. With no key the field is emptied, and the options panel
	 * receives null, which disables its case-sensitive box.
	 */
	protected final void updateKeyType() {
		final SortKey key = (SortKey)buildSortKey();
		if(key != null) {
			try {
				key.prepare(this.context.getQueryContext(), parent.target, false);
			} catch(TemplateException ex) {}
			keyTypeField.setText(key.getResultTypeName());
		} else {
			keyTypeField.setText(StringUtil.EMPTY);
		}
		if(optionsPanel != null) optionsPanel.updateForType(key);
	}
	
	/**
	 * Null means this mode produces no sort key.
	 */
	AbstractSortKey buildSortKey() {
		return null;
	}
	
	boolean isInputValid() {
		return true;
	}

	/**
	 * Returns true only when the element's key was replaced. Both null, or an equal built key,
	 * leave the element untouched. A null built key with a stored key clears it: for example,
	 * switching to a mode that builds no key removes the previous key from the element.
	 */
	final boolean applySortKey() {
		final AbstractSortKey src = buildSortKey(),
						   tgt = element.getSortingKey();
		if(src != null) {
			if(src.equals(tgt))
				return false;
		} else if(tgt == null)
			return false;
		element.setSortingKey(src);
		return true;
	}

	/**
	 * Both this and saveState share the settings map with SortingPanel, which keeps the mode at
	 * key 0.
	 */
	protected void loadState(IntHashMap si) {
		if(optionsPanel != null) optionsPanel.loadState(si);
	}

	protected void saveState(IntHashMap si) {
		if(optionsPanel != null) optionsPanel.saveState(si);
	}
	
	protected void reset() {
		if(optionsPanel != null) optionsPanel.reset();
	}
	
	/**
	 * Without an options panel the mode has nothing that can differ from defaults.
	 */
	protected boolean isModified() {
		if(optionsPanel == null) return false;
		return optionsPanel.isNonDefault();
	}

	final BaseDialog getDialog() {
		return parent.getDialog();
	}

	protected SortingPanel parent;
	protected TemplateFrame context;
	protected DsmSchema query;
	protected ForEachElement element;
	/**
	 * Loaded once per mode panel and read by SortOptionsPanel for the labels beside its ordering
	 * buttons.
	 */
	Icon ascendingIcon = null,
		 descendingIcon = null;
	private JTextField keyTypeField;
	protected SortOptionsPanel optionsPanel = null;
}
