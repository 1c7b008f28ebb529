package xyz.sellevia.d.formatting;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.element.ParameterList;
import xyz.sellevia.element.TemplateParam;

/**
 * Table model of the parameter table: the shown rows of a ParameterList. Every cell holds its
 * ParameterRow; ParameterCellRenderer draws the column's part of it.
 */
final class ParameterTableModel extends AbstractTableModel {

	private static final String[] COLUMNS = { "Name", "Title", "Type", "" };

	private ParameterList parameters;

	/** All rows, in list order. */
	private List rows = new ArrayList();

	/** The shown rows, indexed by table row. */
	private List visibleRows = new ArrayList();

	ParameterTableModel(ParameterList parameters) {
		this.parameters = parameters;
		rebuild();
	}

	/**
	 * Builds the rows anew from the list, all groups expanded.
	 */
	final void rebuild() {
		rows.clear();
		List groups = new ArrayList();
		ParameterRow prev = null;
		List list = parameters.getList();
		for (int i = 0; i < list.size(); i++) {
			TemplateParam p = (TemplateParam) list.get(i);
			String name = p.getName();
			// close the groups this parameter is not a member of
			while (!groups.isEmpty() && !name.startsWith(
					((ParameterRow) groups.get(groups.size() - 1)).parameter.getName() + "."))
				groups.remove(groups.size() - 1);
			ParameterRow row = new ParameterRow(p, i, groups.size());
			if (!groups.isEmpty())
				row.next = (ParameterRow) groups.get(groups.size() - 1);
			for (int g = 0; g < groups.size(); g++)
				((ParameterRow) groups.get(g)).memberCount++;
			if (prev != null)
				prev.following = row;
			prev = row;
			if (p.isEnabled())
				groups.add(row);
			rows.add(row);
		}
		refreshRows();
	}

	/**
	 * Numbers the rows that are not hidden and makes them the table rows.
	 */
	final void refreshRows() {
		visibleRows.clear();
		for (int i = 0; i < rows.size(); i++) {
			ParameterRow row = (ParameterRow) rows.get(i);
			if (row.rowIndex >= 0) {
				row.rowIndex = visibleRows.size();
				visibleRows.add(row);
			}
		}
	}

	final ParameterRow getRow(int row) {
		return (ParameterRow) visibleRows.get(row);
	}

	@Override
	public int getRowCount() {
		return visibleRows.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Class getColumnClass(int column) {
		return ValueTypes.OBJECT;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return visibleRows.get(row);
	}
}
