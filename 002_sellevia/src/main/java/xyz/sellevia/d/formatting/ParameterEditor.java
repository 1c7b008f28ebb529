package xyz.sellevia.d.formatting;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import xyz.sellevia.contextmenu.ValuePropertyEditor;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.SwingUtils;

/**
 * Dialog that edits the properties of one template parameter (name, group flag, type, value,
 * ...). On OK the edits are written to the parameter and the table updated.
 */
final class ParameterEditor extends BaseDialog {

	private ParameterTable table;
	private TemplateParam parameter;
	private ValuePropertyEditor content;

	ParameterEditor(ParameterTable table, TemplateParam parameter) {
		super((BaseDialog) SwingUtils.getParentDialog(table), true, true);
		this.table = table;
		this.parameter = parameter;

		setTitle("Template Parameter");

		content = new ValuePropertyEditor(app, parameter.getValues(), null, null, null);
		JScrollPane scroll = new JScrollPane(content);
		scroll.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(4, 4, 2, 4), scroll.getBorder()));

		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(scroll, BorderLayout.CENTER);
		c.add(createButtonPanel(BUTTONS_OK_CANCEL), BorderLayout.SOUTH);
		enableEscapeKey();

		pack();
		resetSettingsKey();
		applyDefaultLayout();
		SwingUtils.centerWindow((Window) this);
	}

	/**
	 * Writes the edited values into the parameter, reloads it and lets the table rename its
	 * group members, re-sort and repaint (updateParameter takes the former name and group flag).
	 */
	@Override
	public void onApplied() {
		String oldName = parameter.getName();
		boolean oldEnabled = parameter.isEnabled();
		content.commitEditing();
		parameter.load();
		table.updateParameter(parameter, oldName, oldEnabled);
	}
}
