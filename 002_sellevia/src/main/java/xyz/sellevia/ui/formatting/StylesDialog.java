package xyz.sellevia.ui.formatting;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import xyz.sellevia.d.formatting.StylesSettingsPage;
import xyz.sellevia.element.Style;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.SwingUtils;

/**
 * The template's formatting styles, opened from a formatting panel. On OK the edited styles go to
 * the template; the dialog listeners then ask hasChanges whether anything changed.
 */
public final class StylesDialog extends BaseDialog
{
	private StylesSettingsPage page;
	private boolean changed = false;

	public StylesDialog(BaseDialog parent)
	{
		super(parent, true, true);
		setTitle("Formatting Styles");

		page = new StylesSettingsPage(getApp());

		JPanel buttonPanel = createButtonPanel(BUTTONS_OK_CANCEL);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));

		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(page, BorderLayout.CENTER);
		content.add(buttonPanel, BorderLayout.SOUTH);
		pack();

		SwingUtils.centerWindow(this);
	}

	/**
	 * Runs on OK before the listeners are told, so hasChanges already answers for this OK.
	 */
	@Override
	public final boolean isApplicable()
	{
		changed = page.hasChanged();
		return true;
	}

	public final boolean hasChanges()
	{
		return changed;
	}

	/**
	 * Adds a new style (a copy made from a formatting panel) to the list being edited.
	 */
	public final void addStyle(Style style)
	{
		page.addStyle(style);
	}
}
