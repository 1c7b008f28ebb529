/*
 * Edits a stock section's output settings: an optional operation checkbox plus two expression
 * editors, for the output checker and output notification expressions, both bound to the section's
 * context. The checkbox exists only for sections in a group. Its state is broadcast as a
 * "direct_output" event carrying the opposite boolean, which FormattingPanel handles by enabling
 * or disabling itself. hasChanged commits the checkbox flag and both editors' patterns. Stored
 * settings use key 0 for the checkbox and keys 1 and 2 for the two expressions.
 */
package xyz.sellevia.ui.section;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

public final class OutputPanel extends SettingsPanel {

	private AbstractStockSection section;
	/**
	 * Null for sections outside a group, and checked before every use.
	 */
	private JCheckBox operationBox = null;
	private ExprEditor
		checkerEditor,
		notifyEditor
	;
	
	public OutputPanel(TemplateFrame frame, AbstractStockSection section) {
		super(frame);
		
		this.section = section;
		
		setLayout(new BorderLayout(0, 1));
		setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));
		setGroup("Output");

		if ( this.section.isInGroup() ) {
			operationBox = new JCheckBox(
				"Operation section (generates no direct output)", 
				false
			);
			
			// Types 1 and 6 get a disabled, unchecked box that ignores the section's flag; other
			// types start from isNoDirectOutput.
			switch ( section.getType() ) {
				case 1:
				case 6:
					operationBox.setEnabled(false);
					break;
					
				default:
					operationBox.setSelected(section.isNoDirectOutput());
			}
			// The panel itself is the listener, so clicks arrive in actionPerformed.
			operationBox.addActionListener(this);
			operationBox.setBorder(BorderFactory.createEmptyBorder(9, 6, 9, 4));
			add(operationBox, "North");
		}
		
		Element2 context = section.getContext();
		
		checkerEditor = new ExprEditor(frame, section.getOutputCheckerExpr());
		checkerEditor.setTitle("Output Checker Expression (query to check if output exists)");	//NON-NLS
		checkerEditor.setTextRows(2);
		checkerEditor.setExpressionContext(context);

		notifyEditor = new ExprEditor(frame, section.getOnOutputExpr());
		notifyEditor.setTitle("Output Notification Expression (executed when this section produced any output)");	//NON-NLS
		notifyEditor.setTextRows(2);
		notifyEditor.setExpressionContext(context);

		add(SwingUtils.createHalfSplitPane((Component)checkerEditor, (Component)notifyEditor), "Center");		
	}
	
	@Override
	public final String getTabName() {
		return "17040401";
	}
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		if ( evt.getSource() == operationBox ) {
			// The event value is inverted: a checked box sends FALSE and an unchecked box sends
			// TRUE.
			Boolean bFlag = operationBox.isSelected() ? 
				Boolean.FALSE : Boolean.TRUE;
			fireEvent("direct_output", bFlag);
		} else {
			super.actionPerformed(evt);
		}
	}
	
	@Override
	public final void restore() {
		// Only a checked box re-sends its state here; an unchecked or absent box sends nothing, so
		// listeners keep their current state.
		if ( operationBox != null && operationBox.isSelected() ) {
			fireEvent(
				"direct_output", 
				Boolean.FALSE
			);
		}
	}
		
	@Override
	protected final void onContextSet() {
		// Both editors take the same inherited context value.
		checkerEditor.setExpressionContext(context);
		notifyEditor.setExpressionContext(context);
	}
	
	@Override
	public final boolean validatePage() {
		if ( !checkerEditor.validateForSave() ) {
			return false;
		}
		
		if ( !notifyEditor.validateForSave() ) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public final boolean hasChanged() {
		boolean result = false;
		
		// The flag is written to the section only when it differs from the box.
		if ( operationBox != null &&
			 section.isNoDirectOutput() != operationBox.isSelected() 
		) {
			result = true;
			section.setNoDirectOutput(operationBox.isSelected());
		}
		
		// Each editor is updated in its own if, so both run regardless of earlier results.
		if ( checkerEditor.updatePattern() ) {
			result = true;
		}
		if ( notifyEditor.updatePattern() ) {
			result = true;
		}
		
		return result;
	}
	
	@Override
	protected final void writeSettings(IntHashMap props) {
		// An absent box is stored as false, so key 0 is always written.
		props.putBoolean(0, operationBox != null && operationBox.isSelected());
		props.put(1, checkerEditor.getExpression());
		props.put(2, notifyEditor.getExpression());
	}

	@Override
	protected final void readSettings(IntHashMap props) {
		// A disabled box, as for types 1 and 6, ignores key 0 and fires no event; otherwise the
		// loaded state is also broadcast.
		if ( operationBox != null && operationBox.isEnabled() ) {
			operationBox.setSelected(props.getBoolean(0));
			Boolean bFlag = operationBox.isSelected() ? 
				Boolean.FALSE : Boolean.TRUE;
			fireEvent("direct_output", bFlag);
		}
		
		checkerEditor.setExpression(props.getString(1));
		notifyEditor.setExpression(props.getString(2));
	}

	@Override
	public final void resetSettings() {
		if ( operationBox != null && operationBox.isEnabled() ) {
			operationBox.setSelected(false);
			// TRUE matches actionPerformed's inversion for an unchecked box.
			fireEvent("direct_output", Boolean.TRUE);
		}
		
		checkerEditor.setExpression(null);
		notifyEditor.setExpression(null);
	}

	@Override
	public final boolean hasSettings() {
		// Because && binds tighter than ||, the box counts only when it is present, enabled and
		// checked. Either editor having content makes the result true on its own.
		if ( operationBox != null && operationBox.isEnabled() &&
			 operationBox.isSelected() ||
			 checkerEditor.hasContent() ||
			 notifyEditor.hasContent()
		) {
			return true;
		}
		
		return false;
	}
}
