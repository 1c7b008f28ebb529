/*
 * Edits a list of link keys in a two-column table and chooses how link keys are matched to target
 * keys. The selected index of a three-entry combo box is the link mode, and the table model reads
 * that mode back through the package-visible linkMode field. Mode 2 is the only mode with
 * meaningful "Required" flags (bit 1 of each key's flags). In the other modes getKeys strips that
 * bit, and isModified reports a change while any key still has it set. The mode is also persisted
 * with the panel state and reset when keys are cleared.
 */
package xyz.sellevia.ui.target;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.Constants;
import xyz.sellevia.element.HyperKey;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.StringUtil;

final class LinkKeysPanel extends KeyListPanel
{
	
	LinkKeysPanel( TemplateFrame app, HyperKey[] keys, 
		int linkMode, Element2 context)
	{
		super(app, keys, context);
		this.linkMode = linkMode;
		
		add(new JScrollPane
			(createTable(new LinkKeysTableModel(this))),
			BorderLayout.CENTER);
		
		JPanel buttons = new JPanel(new BorderLayout());
		
		keyCombo = new JComboBox();
		
		// One entry is added per relation symbol at indexes 0 to 2, so a combo index equals a link
		// mode value.
		for (int i = 0; i < 3; ++i) {
			keyCombo.addItem(StringUtil.format
				(" link keys %1% target keys",
				Constants.relationSymbols[i]));
		}
		
		keyCombo.setToolTipText("Matching link keys to target keys");
		keyCombo.setSelectedIndex(linkMode);
		keyCombo.addActionListener(this);
		
		buttons.add(keyCombo, BorderLayout.WEST);
		
		JPanel buttonPanel = createButtonPanel();
		buttons.add(buttonPanel, BorderLayout.CENTER);
		
		add(buttons, BorderLayout.SOUTH);
		
		// adjust components
		keyCombo.setPreferredSize(new Dimension
			(keyCombo.getPreferredSize().width, 
			newButton.getPreferredSize().height));
		
		// The minimum size is fixed to the preferred size after the combo height has been matched
		// to the button row.
		setMinimumSize(getPreferredSize());
		updateButtons();
	}
	
	@Override
	protected final String getTypeCode() {
		return "Link Keys";
	}
	
	@Override
	protected final int getColumnWidth(int col) {
		if (col == 0) return 500;
		return 60;
	}
	
	@Override
	protected final boolean canEdit() {
		// only in link mode 2 the "Required" flags can be edited
		if (linkMode == 2) {
			return true;
		}
		return false;
	}
	
	@Override
	public final void actionPerformed( ActionEvent ev ) {
		
		if (ev.getSource() == keyCombo) {
			// A refresh is needed only when entering or leaving mode 2, because only then does the
			// Required column change meaning. For example, 0 to 1 does nothing, but 1 to 2
			// refreshes.
			int previous = linkMode;
			linkMode = getLinkMode();
			
			if (linkMode != previous && 
				(linkMode == 2 ||
				previous == 2))
			{
				refreshSelection();
			}
		}
		else super.actionPerformed(ev);
	}
	
	private JComboBox keyCombo = null;
	
	int linkMode;
	
	/**
	 * Returns -1 while the combo does not exist yet, otherwise the combo index 0 to 2.
	 */
	final int getLinkMode() {
		if (keyCombo != null) {
			return keyCombo.getSelectedIndex();
		}
		return -1;
	}
	
	final int getKeyCount() {
		return keys.size();
	}
	
	final int countRequired() {
		int count = 0;
		// flag bit 1 marks a required key
		for (HyperKey k : (Vector<HyperKey>) keys) {
			if ((k.flags & 1) != 0) {
				++ count;
			}
		}
		return count;
	}
	
	@Override
	final boolean isModified() {
		if (this.modified) {
			return true;
		}
		// Outside mode 2, getKeys would clear any set Required bit, so a key still carrying it
		// will change on save and counts as modified.
		if (this.linkMode != 2) {
			for (HyperKey k : (Vector<HyperKey>) keys) {
				// any required flag set means modified
				if ((k.flags & 1) != 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	final HyperKey[] getKeys() {
		HyperKey[] keys = super.getKeys();
		if (keys != null && 
			linkMode != 2)
		{
			// reset required flags
			for (HyperKey k : keys) {
				// Clearing only bit 1 keeps the other flag bits, so flags 3 becomes 2. The change
				// is made on the key objects super.getKeys returned.
				k.flags &= ~1;
			}
		}
		return keys;
	}
	
	@Override
	final void writeState( IntHashMap map ) {
		super.writeState(map);
		// The mode is stored under key 101. readState skips negative values and leaves the combo
		// as it was.
		map.putInt(101, keyCombo.getSelectedIndex());
	}
	
	@Override
	final void readState( IntHashMap map ) {
		super.readState(map);
		
		int v = map.getInt(101);
		if (v >= 0) {
			keyCombo.setSelectedIndex(v);
		}
	}
	
	@Override
	final void clearKeys() {
		super.clearKeys();
		// reset to default
		keyCombo.setSelectedIndex(0);
	}
	
	@Override
	final boolean hasKeys() {
		// Keys count as present when the list is non-empty or the mode differs from 0, the value
		// clearKeys resets to.
		if (!super.hasKeys() && keyCombo.getSelectedIndex() == 0) {
			return false;
		}
		return true;	
	}
}
