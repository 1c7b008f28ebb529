package xyz.sellevia.d.formatting;

import xyz.sellevia.element.TemplateParam;

/**
 * One row of the parameter table. Rows are chained in list order; a group (an enabled
 * parameter) owns the rows of its members ("A" owns "A.x"), which it can hide and show.
 */
final class ParameterRow {

	/** The parameter shown in this row (its user data points back here). */
	final TemplateParam parameter;

	/** Index of the parameter in the parameter list. */
	final int position;

	/** Number of enclosing groups. */
	final int level;

	/** Row in the table, or -1 while hidden in a collapsed group. */
	int rowIndex = 0;

	/** The innermost group holding this row, or null: the next row up, which shows this one. */
	ParameterRow next;

	/** The following row in list order. */
	ParameterRow following;

	/** Temporary selection mark. */
	boolean marked = false;

	/** Whether the member rows of this group are hidden. */
	boolean collapsed = false;

	/** Number of member rows (all levels) that follow this row. */
	int memberCount = 0;

	ParameterRow(TemplateParam parameter, int position, int level) {
		this.parameter = parameter;
		this.position = position;
		this.level = level;
		parameter.setUserData(this);
	}

	/**
	 * A non-negative index puts the row in the table and, for a collapsed group, its members too,
	 * as toggle does.
	 */
	final void setRowIndex(int index) {
		rowIndex = index;
		if (index >= 0 && collapsed)
			toggle();
	}

	final boolean hasChildren() {
		return memberCount > 0;
	}

	final boolean isExpandable() {
		return parameter.isEnabled() && hasChildren();
	}

	/**
	 * Collapses or expands the group; members of collapsed subgroups stay hidden.
	 */
	final void toggle() {
		collapsed = !collapsed;
		ParameterRow r = following;
		int n = memberCount;
		while (n > 0 && r != null) {
			r.rowIndex = collapsed ? -1 : 0;
			n--;
			if (!collapsed && r.collapsed) {
				// skip the hidden members of a collapsed subgroup
				int skip = r.memberCount;
				n -= skip;
				while (skip-- >= 0 && r != null)
					r = r.following;
			}
			else
				r = r.following;
		}
	}
}
