/*
 * Edits the boolean options of a repeating section with up to three checkboxes. The two iteration
 * limits appear only for ForEachElement sections, while the header/footer option appears for every
 * section. Each checkbox starts from the section's current flag, and hasChanged copies every
 * differing flag back. Stored settings use keys 0, 1 and 2 for the three boxes in that order.
 */
package xyz.sellevia.ui.section;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import xyz.sellevia.element.ForEachElement;
import xyz.sellevia.element.RepeatingSection;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.VerticalStackLayout;

public final class OptionsPanel extends SettingsPanel {

	private RepeatingSection section;
	private JCheckBox
		firstOnlyBox = null,
		untilNonEmptyBox = null
	;
	private JCheckBox alwaysProcessBox = null;
	
	public OptionsPanel(TemplateFrame frame, RepeatingSection section) {
		super(frame);
		
		this.section = section;
		
		setLayout(new BorderLayout());
		setGroup("Options");
		
		JPanel boxPanel = new JPanel(new VerticalStackLayout());
		boxPanel.setBorder(BorderFactory.createEmptyBorder(7, 5, 7, 2));
		add(boxPanel, "North");
		
		// Boxes are added in creation order, so the header/footer box is always last in the stack.
		if ( section instanceof ForEachElement ) {
			firstOnlyBox = new JCheckBox(
				"Iterate only first element", 
				section.isFirstItemOnly()
			);
			boxPanel.add(firstOnlyBox);
			untilNonEmptyBox = new JCheckBox(
				"Iterate until first non-empty output only",
				section.isUntilFirstOutput()
			);
			boxPanel.add(untilNonEmptyBox);
		}
		
		alwaysProcessBox = new JCheckBox(
			"Always process header/footer (if any defined)",
			section.isAlwaysProcHdrftr()
		);
		boxPanel.add(alwaysProcessBox);
	}
	
	@Override
	public final String getTabName() {
		return "06040104";
	}
	
	@Override
	public final boolean hasChanged() {
		// Each box is compared and written separately, so all differing flags are saved, not just
		// the first.
		boolean result = false;
		
		if ( firstOnlyBox != null ) {
			if ( firstOnlyBox.isSelected() != section.isFirstItemOnly() ) {
				section.setFirstItemOnly(firstOnlyBox.isSelected());
				result = true;
			}
		}
		if ( untilNonEmptyBox != null ) {
			if ( untilNonEmptyBox.isSelected() != section.isUntilFirstOutput() ) {
				section.setUntilFirstOutput(untilNonEmptyBox.isSelected());
				result = true;
			}
		}
		if ( alwaysProcessBox != null ) {
			if ( alwaysProcessBox.isSelected() != section.isAlwaysProcHdrftr() ) {
				section.setAlwaysProcHdrftr(alwaysProcessBox.isSelected());
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	protected final void writeSettings(IntHashMap map) {
		// Keys for absent boxes are not written, so a store from a plain RepeatingSection holds
		// only key 2.
		if ( firstOnlyBox != null ) {
			map.putBoolean(0, firstOnlyBox.isSelected());
		}
		if ( untilNonEmptyBox != null ) {
			map.putBoolean(1, untilNonEmptyBox.isSelected());
		}
		if ( alwaysProcessBox != null ) {
			map.putBoolean(2, alwaysProcessBox.isSelected());
		}
	}
	
	@Override
	protected final void readSettings(IntHashMap map) {
		// Each key is applied only when present, so a store holding just key 2 leaves the two
		// iteration boxes as they are.
		if ( firstOnlyBox != null && map.containsKey(0) ) {
			firstOnlyBox.setSelected(map.getBoolean(0));
		}
		
		if ( untilNonEmptyBox != null && map.containsKey(1) ) {
			untilNonEmptyBox.setSelected(map.getBoolean(1));
		}
		
		if ( alwaysProcessBox != null && map.containsKey(2) ) {
			alwaysProcessBox.setSelected(map.getBoolean(2));
		}
	}
	
	@Override
	public final void resetSettings() {
		// Reset unchecks every box, which is also the state hasSettings treats as empty.
		if ( firstOnlyBox != null ) {
			firstOnlyBox.setSelected(false);
		}
		if ( untilNonEmptyBox != null ) {
			untilNonEmptyBox.setSelected(false);
		}
		if ( alwaysProcessBox != null ) {
			alwaysProcessBox.setSelected(false);
		}
	}
	
	@Override
	public final boolean hasSettings() {
		// True as soon as any existing box is checked.
		if ( 
			(firstOnlyBox != null && firstOnlyBox.isSelected()) ||
			(untilNonEmptyBox != null && untilNonEmptyBox.isSelected()) ||
			(alwaysProcessBox != null && alwaysProcessBox.isSelected())
		) {
			return true;
		}
		
		return false;
	}
}
