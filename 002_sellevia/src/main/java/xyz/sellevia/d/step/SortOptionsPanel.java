/*
 * Edits the ordering direction, the unique flag and case sensitivity of a SortKey. The controls
 * start from the key's values, and applyTo writes them back into a key. saveState and loadState
 * keep the same three values in an IntHashMap under keys 1, 2 and 3, alongside the mode that
 * SortingPanel stores at key 0. reset and isNonDefault agree on one default: ascending, not
 * unique, case-insensitive. The unique checkbox is optional, and each method that touches it
 * checks for null first.
 */
package xyz.sellevia.d.step;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.generator.SortKey;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

/**
 * Sort options panel: order, unique, case sensitivity. 
 *
 */
public final class SortOptionsPanel extends JPanel {

	/**
	 * Constructor
	 * 
	 * @param parent parent panel
	 * @param key sort key
	 * @param uniqueSet true=unique checkbox set
	 */
	public SortOptionsPanel(SortModePanel parent, SortKey key, boolean uniqueSet) {
		this(parent, key, uniqueSet, false);
	}

	/**
	 * Constructor
	 * 
	 * @param parent parent panel
	 * @param key sort key
	 * @param uniqueSet true=unique checkbox set
	 * @param noUnique true=don't add unique checkbox
	 */
	public SortOptionsPanel(SortModePanel parent, SortKey key, boolean uniqueSet, boolean noUnique) {
		// The two radio buttons share a ButtonGroup, so at most one is selected at a time.
		JPanel orderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		ButtonGroup ogroup = new ButtonGroup();
		// direction: 0 = ascending, 1 = descending
		ascendingButton = new JRadioButton("Ascending", key.getDirection() == 0);
		ogroup.add(ascendingButton);
		JPanel ascPanel = new JPanel(new BorderLayout(5, 0));
		ascPanel.add(new JLabel(parent.ascendingIcon), java.awt.BorderLayout.WEST);
		ascPanel.add(ascendingButton, java.awt.BorderLayout.CENTER);
		orderPanel.add(ascPanel);
		// A direction other than 0 or 1 selects neither button, and applyTo then writes 1
		// (descending) because ascending is not selected.
		descendingButton = new JRadioButton("Descending", key.getDirection() == 1);
		ogroup.add(descendingButton);
		JPanel descPanel = new JPanel(new BorderLayout(5, 0));
		descPanel.add(new JLabel(parent.descendingIcon), java.awt.BorderLayout.WEST);
		descPanel.add(descendingButton, java.awt.BorderLayout.CENTER);
		orderPanel.add(descPanel);		
		JPanel orderRow = new JPanel(new BorderLayout(8, 0));
		orderRow.add(new JLabel("Ordering:"), java.awt.BorderLayout.WEST);
		orderRow.add(orderPanel, java.awt.BorderLayout.CENTER);
		JPanel uniqueCasePanel =  new JPanel(new java.awt.BorderLayout());
		Box uniqueCaseBox = Box.createHorizontalBox();
		uniqueCasePanel.add(uniqueCaseBox, java.awt.BorderLayout.WEST);
		// With noUnique the checkbox is never created, and the key's unique flag is neither shown
		// nor written by applyTo.
		if(!noUnique) {
			uniqueBox = new JCheckBox("Unique", uniqueSet);
			uniqueCaseBox.add(uniqueBox);
			uniqueCaseBox.add(Box.createHorizontalStrut(3));
		}
		caseSensitiveBox = new JCheckBox("Case sensitive", key.isCaseSensitive());
		uniqueCaseBox.add(caseSensitiveBox);
		setLayout(new BorderLayout(0, 1));
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0, 1, 0, 0),
				SwingUtils.createTitledBorder("Sorting Options", 0, 2, 1, 2)));
		add(orderRow, BorderLayout.NORTH);
		add(uniqueCasePanel, BorderLayout.SOUTH);
		// Runs here so the case-sensitive box is enabled or disabled to match the initial key's
		// result type.
		updateForType(key);
	}
	
	private JRadioButton ascendingButton, descendingButton;
	private JCheckBox uniqueBox = null,
	                  caseSensitiveBox;
	
	/**
	 * Case sensitivity applies only to string results, so the box is enabled only then. A null key
	 * or any other type disables it, but its checked state is kept and still passed on by applyTo.
	 */
	final void updateForType(SortKey key) {
		Class<?> t = key != null ? key.getResultType() : null;			   						   
		caseSensitiveBox.setEnabled(t == ValueTypes.STRING);
	}
	
	/**
	 * Direction is 0 when ascending is selected and 1 otherwise.
	 */
	final void applyTo(SortKey key) {
		key.setDirection(ascendingButton.isSelected() ? 0 : 1);
		if(uniqueBox != null) key.setUnique(uniqueBox.isSelected());
		key.setCaseSensitive(caseSensitiveBox.isSelected());
	}
	
	/**
	 * With no unique checkbox, false is stored at key 2.
	 */
	final void saveState(IntHashMap ti) {
		ti.putInt(1, ascendingButton.isSelected() ? 0 : 1);
		ti.putBoolean(2, uniqueBox != null && uniqueBox.isSelected());
		ti.putBoolean(3, caseSensitiveBox.isSelected());
	}
	
	/**
	 * A stored direction outside 0 and 1 leaves the current button selection unchanged.
	 */
	final void loadState(IntHashMap si) {
		switch(si.getInt(1)) {
			case 0: ascendingButton.setSelected(true); break;
			case 1: descendingButton.setSelected(true); break;
			default: break;
		}
		if(uniqueBox != null) uniqueBox.setSelected(si.getBoolean(2));
		caseSensitiveBox.setSelected(si.getBoolean(3));
	}
	
	final void reset() {
		ascendingButton.setSelected(true);
		if(uniqueBox != null) uniqueBox.setSelected(false);
		caseSensitiveBox.setSelected(false);
	}
	
	/**
	 * Returns true as soon as one control differs from what reset sets, for example descending
	 * with both boxes unchecked.
	 */
	final boolean isNonDefault() {
		if(ascendingButton.isSelected() && (uniqueBox == null || !uniqueBox.isSelected())
		  && !caseSensitiveBox.isSelected()) return false;
		return true;
	}
}
