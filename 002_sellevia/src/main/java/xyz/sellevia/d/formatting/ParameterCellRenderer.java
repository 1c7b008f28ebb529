package xyz.sellevia.d.formatting;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.ui.Theme;

/**
 * Draws the cells of the parameter table: the name indented by group level, with a toggle sign
 * before groups ("+" collapsed, "-" expanded); the title; the type; the condition icon.
 */
final class ParameterCellRenderer extends DefaultTableCellRenderer {

	/** Indent in pixels per group level. */
	private static final int INDENT = 12;

	private ParameterTable table;
	private Theme theme;

	ParameterCellRenderer(ParameterTable table, Theme theme) {
		this.table = table;
		this.theme = theme;
	}

	private static String nameText(ParameterRow row) {
		String name = row.parameter.getName();
		if (row.isExpandable())
			return (row.collapsed ? "+ " : "- ") + name;
		return name;
	}

	@Override
	public Component getTableCellRendererComponent(JTable t, Object value,
			boolean isSelected, boolean hasFocus, int rowIndex, int column) {
		ParameterRow row = (ParameterRow) value;
		TemplateParam p = row.parameter;
		Object text = null;
		setIcon(null);
		setBorder(null);
		switch (column) {
		case 0:
			text = nameText(row);
			break;
		case 1:
			text = p.getTitle();
			break;
		case 2:
			text = p.getTypeName();
			break;
		case 3:
			if (p.hasCondition())
				setIcon(theme.condIcon);
			break;
		}
		super.getTableCellRendererComponent(t, text, isSelected, hasFocus, rowIndex, column);
		if (column == 0)
			setBorder(BorderFactory.createEmptyBorder(0, 2 + row.level * INDENT, 0, 2));
		// groups in bold
		setFont(p.isEnabled() ? t.getFont().deriveFont(Font.BOLD) : t.getFont());
		return this;
	}

	/**
	 * Whether the point lies on the toggle sign of a group's name cell.
	 */
	final boolean isToggleHit(Point p, int row, int col, ParameterRow item) {
		if (col != 0 || !item.isExpandable())
			return false;
		Rectangle cell = table.getCellRect(row, col, false);
		int start = cell.x + 2 + item.level * INDENT;
		int width = table.getFontMetrics(table.getFont().deriveFont(Font.BOLD)).stringWidth("- ");
		return p.x >= start && p.x < start + width;
	}
}
