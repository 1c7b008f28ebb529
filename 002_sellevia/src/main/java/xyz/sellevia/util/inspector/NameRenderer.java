package xyz.sellevia.util.inspector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the name column: the item's display name indented by its depth, groups with a
 * toggle sign ("+" collapsed, "-" expanded) before the name.
 */
final class NameRenderer extends DefaultTableCellRenderer {

	/** Indent in pixels per level. */
	private static final int INDENT = 12;

	private PropertyInspector inspector;

	NameRenderer(PropertyInspector inspector) {
		this.inspector = inspector;
	}

	private String textOf(PropertyItem item) {
		String label = item.getLabel();
		if (item.descriptor.isGroup() && item.hasChildren())
			return (item.descriptor.isModeOn() ? "+ " : "- ") + label;
		return label;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		PropertyItem item = (PropertyItem) value;
		super.getTableCellRendererComponent(table, textOf(item), isSelected, false, row, column);
		setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2 + item.depth * INDENT, 0, 2));
		if (!isSelected) {
			setForeground(inspector.getTextColor());
			Color alternate = inspector.getAlternateColor();
			setBackground(alternate != null && row % 2 == 1 ? alternate : table.getBackground());
		}
		setEnabled(item.isVisible());
		return this;
	}

	/**
	 * The width the name of the item needs.
	 */
	final int measureWidth(PropertyItem item) {
		return getFontMetrics(inspector.getFont()).stringWidth(textOf(item))
			+ 4 + item.depth * INDENT;
	}

	/**
	 * Whether the point lies on the toggle sign of the item's name cell.
	 */
	final boolean isToggleHit(Point p, int row, int col, PropertyItem item) {
		if (!item.hasChildren())
			return false;
		Rectangle cell = inspector.getCellRect(row, col, false);
		int start = cell.x + 2 + item.depth * INDENT;
		int width = getFontMetrics(inspector.getFont()).stringWidth("+ ");
		return p.x >= start && p.x < start + width;
	}
}
