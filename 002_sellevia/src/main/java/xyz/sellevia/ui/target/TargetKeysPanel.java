/*
 * Key list panel for target keys. The constructor puts the keys table in a scroll pane above the
 * button row. It then fixes the minimum size from the filled layout and sets the buttons' initial
 * state.
 */
package xyz.sellevia.ui.target;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.HyperKey;
import xyz.sellevia.ui.TemplateFrame;

final class TargetKeysPanel extends KeyListPanel {
	
	TargetKeysPanel(TemplateFrame app, HyperKey[] x, Element2 e) {
		super(app, x, e);
		add(new JScrollPane(createTable(new TargetKeysTableModel(this))), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
		setMinimumSize(getPreferredSize());
		updateButtons();
	}
	
	/* KeyListPanel */

	@Override
	protected final String getTypeCode() {
		return "Target Keys";
	}
	
	@Override
	protected final int getColumnWidth(int i) {
		if (i == 0)
			return 400;
		else
			return 40;
	}
}
