/*
 * Lets the user pick, with three radio buttons, when a stock section breaks its parent section
 * block. The buttons map to break-depth values 0, 1 and 2. A section that is in a group gets every
 * button disabled and none selected, and then every save, store, load and reset path does nothing.
 * Outside a group, hasChanged writes the selected mode back with setBreakDepth.
 */
package xyz.sellevia.ui.section;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.VerticalStackLayout;

public final class FlowControlPanel extends SettingsPanel {

	private AbstractStockSection section;
	private JRadioButton
		neverButton,
		executedButton,
		outputButton
	;
	
	public FlowControlPanel(TemplateFrame frame, AbstractStockSection section) {
		super(frame);
		
		this.section = section;
		
		setLayout(new BorderLayout(0, 1));
		setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));
		setGroup("Flow Control");

		JPanel radioPanel = new JPanel(new VerticalStackLayout());
		radioPanel.setBorder(SwingUtils.createTitledBorder(
			"Break Parent Section Block", 0, 0, 4, 4));
		ButtonGroup btnGroup = new ButtonGroup();
		
		neverButton = new JRadioButton("Never"); //NON-NLS
		btnGroup.add(neverButton);
		radioPanel.add(neverButton);
		
		executedButton = 
			new JRadioButton("When this section executed");	//NON-NLS
		btnGroup.add(executedButton);
		radioPanel.add(executedButton);
		
		outputButton = 
			new JRadioButton("When this section produced any output");  //NON-NLS
		// The third choice is unavailable for sections of type 7; the other two stay enabled.
		outputButton.setEnabled(this.section.getType() != 7);
		btnGroup.add(outputButton);
		radioPanel.add(outputButton);
		
		if ( this.section.isInGroup() ) {
			neverButton.setEnabled(false);
			executedButton.setEnabled(false);
			outputButton.setEnabled(false);
		} else {
			// Only values 0 to 2 select a button; any other break depth leaves none selected.
			selectMode(this.section.getBreakDepth());
		}
		
		add(radioPanel, "North");
	}
	
	@Override
	public final String getTabName() {
		return "08071101";	//NON-NLS
	}
	
	/**
	 * Unknown modes are ignored, leaving the previous selection in place.
	 */
	private void selectMode(int mode) {
		switch ( mode ) {
			case 0:
				neverButton.setSelected(true);
				break;
				
			case 1:
				executedButton.setSelected(true);
				break;
				
			case 2:
				outputButton.setSelected(true);
				break;
		}
	}
	
	/**
	 * Falls back to 0 when no button is selected. For example, a section with break depth 5 shows
	 * no selection, reads as 0 here, and hasChanged then rewrites its depth to 0.
	 */
	private int currentMode() {
		int mode;
		
		if ( executedButton.isSelected() ) {
			mode = 1;
		} else if ( outputButton.isSelected() ) {
			mode = 2;
		} else {
			mode = 0;
		}
		
		return mode;
	}
	
	@Override
	public final boolean hasChanged() {
		boolean result = false;
		int mode;
		
		if ( !section.isInGroup() ) {
			if ( section.getBreakDepth() != (mode = currentMode()) ) {
				section.setBreakDepth(mode);
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	protected final void writeSettings(IntHashMap props) {
		if ( !section.isInGroup() ) {
			props.putInt(0, currentMode());
		}
	}

	@Override
	protected final void readSettings(IntHashMap props) {
		// A missing key 0 keeps the current selection rather than resetting it.
		if ( !section.isInGroup() && props.containsKey(0) ) {
			selectMode(props.getInt(0));
		}
	}

	@Override
	public final void resetSettings() {
		if ( !section.isInGroup() ) {
			selectMode(0);
		}
	}

	@Override
	public final boolean hasSettings() {
		// Mode 0 counts as the default, so only the two break options report stored settings.
		if ( !section.isInGroup() && currentMode() != 0 ) {
			return true;
		}
		
		return false;
	}
}
