/*
 * Border whose insets are the owning MarginPanel's computedInsets, or zero on every side until the
 * panel has computed them.
 */
package xyz.sellevia.ui;

import java.awt.Component;
import java.awt.Insets;

import xyz.sellevia.util.InsetsBorder;

final class MarginBorder extends InsetsBorder
{
	MarginBorder(MarginPanel p)
	{
		owner = p;
	}

	private MarginPanel owner;

	@Override
	public final Insets getBorderInsets(Component c)
	{
		if (owner.computedInsets != null)
			return owner.computedInsets;

		return new Insets(0, 0, 0, 0);
	}
}
