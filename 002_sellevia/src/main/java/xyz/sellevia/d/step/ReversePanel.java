package xyz.sellevia.d.step;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import xyz.sellevia.generator.SortKey;
import xyz.sellevia.generator.AbstractSortKey;
import xyz.sellevia.generator.SortKeyList;
import xyz.sellevia.util.SwingUtils;

/**
 * Sort mode 7: orders by a compound key, a list of subkeys each edited in a SubkeyDialog.
 */
final class ReversePanel extends SortModePanel implements ActionListener {

	ReversePanel(SortingPanel parent) {
		super(parent);
		AbstractSortKey unit = element.getSortingKey();
		// The element's subkeys are taken only when its key was made for this mode.
		if(element.getSortingType() == 7 && unit instanceof SortKeyList) {
			SortKey[] items = ((SortKeyList)unit).getItems();
			for(int i = 0; i < items.length; i++) subkeys.addElement(items[i]);
		}
		subkeyList = new JList(subkeys);
		subkeyList.setFont(context.config.monoFont);
		add(new JScrollPane(subkeyList), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new java.awt.GridLayout(3, 1, 0, 4));
		buttons.add(addButton = new JButton("Add..."));
		buttons.add(editButton = new JButton("Edit..."));
		buttons.add(removeButton = new JButton("Remove"));
		addButton.addActionListener(this);
		editButton.addActionListener(this);
		removeButton.addActionListener(this);
		add(SwingUtils.createPanelWithGlue(buttons, BorderLayout.NORTH), BorderLayout.EAST);
	}

	/**
	 * Add opens the dialog for a new subkey, Edit for the selected one; an accepted dialog puts its
	 * key in the list.
	 */
	public final void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		int index = subkeyList.getSelectedIndex();
		if(src == removeButton) {
			if(index >= 0) subkeys.remove(index);
			return;
		}
		boolean edit = (src == editButton);
		if(edit && index < 0) return;
		SubkeyDialog dlg = new SubkeyDialog(this, edit ? (SortKey)subkeys.get(index) : null, getTarget());
		dlg.show();
		if(!dlg.isConfirmed()) return;
		if(edit) subkeys.set(index, dlg.fireDoneEvent());
		else subkeys.addElement(dlg.fireDoneEvent());
	}

	AbstractSortKey buildSortKey() {
		if(subkeys.isEmpty()) return null;
		List items = new ArrayList();
		for(int i = 0; i < subkeys.size(); i++) items.add(subkeys.get(i));
		return new SortKeyList(items);
	}

	protected final void reset() {
		subkeys.clear();
	}

	protected final boolean isModified() {
		return !subkeys.isEmpty();
	}

	private final DefaultListModel subkeys = new DefaultListModel();
	private JList subkeyList;
	private JButton addButton, editButton, removeButton;
}
