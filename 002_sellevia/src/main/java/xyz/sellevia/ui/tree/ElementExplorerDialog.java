package xyz.sellevia.ui.tree;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.tree.ContextDialogModes;
import xyz.sellevia.util.SwingUtils;

/**
 * Explores the DSM from one element type: the same tree as the DSM type explorer, rooted at the
 * given element type instead of the schema's any-element.
 */
public final class ElementExplorerDialog extends BaseDialog
{
	public ElementExplorerDialog(final BaseDialog parent, final Element2 element)
	{
		super(parent, true, true);

		setTitle("Element Type Explorer");

		final ContextDialogModes tree = new ContextDialogModes(app, null, element, null, ContextDialogModes.EXPLORE, true, true);
		tree.setBorder(new CompoundBorder(SwingUtils.createBlankBorder(), new EmptyBorder(2, 2, 4, 2)));

		Container c = getContentPane();
		c.setLayout(new BorderLayout(3, 3));
		c.add(tree, BorderLayout.CENTER);
		c.add(createButtonPanel(BUTTONS_CLOSE_ONLY), BorderLayout.SOUTH);
		enableEscapeKey();

		pack();
		resetSettingsKey();
		applyDefaultLayout();
		SwingUtils.centerWindow((Window) this);
	}
}
