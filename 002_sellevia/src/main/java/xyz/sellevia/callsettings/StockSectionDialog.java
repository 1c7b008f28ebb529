/*
 * A dialog that edits one stock-section's name. The low four bits of the mode choose the title (0
 * new, 1 rename, 2 paste), bit 0x10 enables the Open checkbox and bit 0x20 sets its initial state.
 * isInputValid rejects blank or duplicate names, except that with bit 2 set a duplicate asks
 * whether to replace it. isApplicable then writes the name into the section, and fireDoneEvent
 * returns the final flags.
 */
package xyz.sellevia.callsettings;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.StockSections;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * A dialog used to create, rename or paste a stock-section
 */
public final class StockSectionDialog extends BaseDialog {
	
	private StockSections stockSections;
	private AbstractStockSection section;
	
	/**
	 * The mode bits passed in, later extended with 4 when the user chooses to replace a same-named
	 * section and with 0x20 mirrored from the Open checkbox.
	 */
	private int flags;
	
	private JTextField nameField;
	private JCheckBox openCheckBox;

	/**
	 * The two constructors differ only in parent window, the main frame or another dialog; both
	 * finish in configure.
	 */
	public StockSectionDialog(TemplateFrame app, AbstractStockSection section, String defaultName, int mode) {
		super(app, true, true);
		configure(section, defaultName, mode);
	}
	
	public StockSectionDialog(BaseDialog dialog, AbstractStockSection section, String defaultName, int mode) {
		super(dialog, true, true);
		configure(section, defaultName, mode);
	}

	private void configure(AbstractStockSection section, String defaultName, int mode) {

		stockSections = app.getStockSections();
		this.section = section;
		flags = mode;
		
		switch (flags & 0xF) {
			case 0:
				setTitle(StringUtil.format("New Stock-Section (%1%)", section.toString()));
				break;
			case 1:
				setTitle("Rename Stock-Section");
				break;
			case 2:
				setTitle(StringUtil.format("Paste Stock-Section (%1%)", section.toString()));

		}
		
		String name = section.getName();
		// Falls back to defaultName when the section's name is blank, for example for a brand-new
		// section.
		nameField = new JTextField(StringUtil.isNotBlank(name) ? name : defaultName, 27);
		// For example, a mode of 0x32 gives the paste title (low bits 2), an enabled checkbox
		// (0x10) and a ticked one (0x20).
		openCheckBox = new JCheckBox("Open", (mode & 0x20) != 0);
		openCheckBox.setMnemonic('o');
		openCheckBox.setEnabled((mode & 0x10) != 0);
		
		JPanel fieldPanel = new JPanel(new BorderLayout());
		fieldPanel.setBorder(SwingUtils.createTitledBorder("Enter a new stock-section name", 0, 3, 3, 3));
		fieldPanel.add(nameField, BorderLayout.CENTER);

		JPanel mainPanel = new JPanel(new FormLayout(5, 4));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 3));
		mainPanel.add(fieldPanel);
		
		JPanel statusPanel = new JPanel(new BorderLayout());
		statusPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		statusPanel.add(openCheckBox, BorderLayout.WEST);
		statusPanel.add(createButtonPanel(BUTTONS_OK_CANCEL), BorderLayout.EAST);

		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(mainPanel, BorderLayout.CENTER);
		c.add(statusPanel, BorderLayout.SOUTH);
		pack();
		SwingUtils.centerWindow(this);
		
	}
	
	@Override
	public final boolean isInputValid() {
		String name;
		// The name is trimmed first, so a name made only of spaces is rejected as empty.
		if ((name = nameField.getText().trim()).length() == 0) {
			reportMessage(nameField, "No Stock-Section Name specified !");
			return false;
		}
		AbstractStockSection sameNameSection = stockSections.getSectionByName(name);
		// A match against the edited section itself is not a conflict, so keeping the same name is
		// always allowed.
		if (sameNameSection != null && sameNameSection != section) {
			// Only a mode with bit 2 set, such as paste (2), may reuse a taken name; new (0) and
			// rename (1) are refused.
			if ((flags & 2) == 0) {
				reportMessage(nameField, StringUtil.format("The name '%1%' is already used by another Stock-Section.\nPlease, choose a different name !", name));
				return false;
			}
			StringBuffer message = new StringBuffer();
			message.append("A stock-section with such a name already exists:\n\n");
			message.append('\'').append(name).append('\'');
			message.append("\n\nWould you like to replace the existing stock-section?");
			message.append("\n(Yes - replace, No - paste under a modified name)");
			// Yes adds flag 4 and accepts, and No accepts with flag 4 clear. Cancel or closing the
			// box keeps the dialog open.
			switch (JOptionPane.showConfirmDialog(this, message.toString(), "Confirmation", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) {
			case JOptionPane.YES_OPTION:
				flags |= 4;
				break;
			case JOptionPane.NO_OPTION:
				break;
			default:
				return false;
			}
		}
		return true;
	}
	
	@Override
	public final boolean isApplicable() {
		String text;
		// Writes the trimmed name and marks the app modified only when it differs from the current
		// one; it always returns true.
		if (!(text = nameField.getText().trim()).equals(section.getName())) {
			section.setName(text);
			app.markModified();
		}
		return true;
	}

	/**
	 * Returns the mode flags, with 0x20 set when "Open" is selected.
	 */
	public final int fireDoneEvent() {
		// For example, flags 0x12 with Open ticked give 0x32, or 0x36 if the user also chose to
		// replace.
		if (openCheckBox.isSelected())
			flags |= 0x20;
		else
			flags &= ~0x20;
		return flags;
	}

}
