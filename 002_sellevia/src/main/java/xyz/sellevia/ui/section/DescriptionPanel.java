/*
 * Builds the description tab for a formatted section. A wrapping text area for the section
 * description sits above a source panel, which pairs a context element view with an
 * enabling-condition editor bound to the section's context element. hasChanged both detects edits
 * and commits them to the section. writeSettings, readSettings, resetSettings and hasSettings move
 * the same two values through an IntHashMap, with key 0 for the text and key 1 for the editor
 * value.
 */
package xyz.sellevia.ui.section;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.FormattedElement;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.ui.enabling.EnablingConditionPanel;
import xyz.sellevia.renderer.ContextElementPanel;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

public final class DescriptionPanel extends SettingsPanel {

	private FormattedElement section;
	private Element2 outputExpression;
	/**
	 * Assigned in the constructor and bound to the section's context element through setElement.
	 */
	private EnablingConditionPanel sourceEditor = null;
	
	public DescriptionPanel(TemplateFrame frame, FormattedElement section) {
		super(frame);
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));

		this.section = section;
		outputExpression = section.getContext();
		
		setGroup("General");
	
		JPanel sourcePanel = new JPanel(new BorderLayout());
		sourcePanel.add(
			new ContextElementPanel(app, outputExpression), 
			"North"
		);
		sourceEditor = new EnablingConditionPanel(
			frame, 
			section, 
			1
		);
		// The editor works on the same Element2 instance that the ContextElementPanel above it
		// shows.
		sourceEditor.setElement(outputExpression);
		sourcePanel.add(sourceEditor, "Center");
		
		descriptionArea = new JTextArea(this.section.getDescription());
		descriptionArea.setRows(4);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setMargin(new Insets(0, 1, 0, 1));
		
		JPanel descriptionPanel = new JPanel(new BorderLayout());
		descriptionPanel.setBorder(SwingUtils.createTitledBorder(
			"Description",	//NON-NLS
			0, 
			2, 
			3, 
			2
		));
		descriptionPanel.add(new JScrollPane(descriptionArea), "Center");
		
		add(
			SwingUtils.createSplitPane(
				descriptionPanel, 
				sourcePanel, 
				0.0, 
				null
			),
			"Center"
		);
		
		// An invisible 400-pixel-tall strut on the West edge and a 450-pixel-wide strut on the
		// South edge give the panel a preferred size of at least about 450 by 400, whatever the
		// text content.
		add(Box.createVerticalStrut(400), "West");
		add(Box.createHorizontalStrut(450), "South");

	}	

	@Override
	public final String getTabName() {
		return "04051801";
	}

	/**
	 * Declared below the constructor but assigned there, so every settings method sees it non-null
	 * after construction.
	 */
	private JTextArea descriptionArea = null;
	
	@Override
	public final boolean validatePage() {
		// Only the condition editor can reject the page; any description text passes, including
		// empty text.
		if ( 
			sourceEditor != null && 
			!sourceEditor.validateInput()
		) {
			return false;
		}

		return true;
	}

	@Override
	public final boolean hasChanged() {
		boolean result = false;
		String s;
		
		// The text is trimmed before the comparison, so "  Intro " is stored as "Intro", and added
		// surrounding whitespace alone never counts as a change.
		s = descriptionArea.getText().trim();
		if ( !s.equals(section.getDescription()) ) {
			section.setDescription(s);
			result = true;
		}
		
		// Runs even when the description already changed, so short-circuiting never skips the
		// editor's save.
		if ( sourceEditor != null && sourceEditor.save() ) {
			result = true;
		}

		return result;
	}

	@Override
	protected final void writeSettings(IntHashMap props) {
		// Stores the raw, untrimmed text; trimming happens only when hasChanged commits.
		props.put(0, descriptionArea.getText());
		props.put(1, sourceEditor.getValue());
	}

	@Override
	protected final void readSettings(IntHashMap props) {
		descriptionArea.setText(props.getString(0));
		sourceEditor.setValue(props.get(1));
	}

	@Override
	public final void resetSettings() {
		descriptionArea.setText(null);
		sourceEditor.reset();
	}

	@Override
	public final boolean hasSettings() {
		// Reports no settings only when the text area is empty and the condition editor is also
		// incomplete; either one alone is enough for true.
		if ( !SwingUtils.hasText(descriptionArea) && 
			 !sourceEditor.isComplete() 
		) {
			return false;
		}
		
		return true;
	}
}
