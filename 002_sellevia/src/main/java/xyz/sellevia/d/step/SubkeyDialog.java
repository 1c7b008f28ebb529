/*
 * Runs a dialog that builds one sort subkey from either an expression or location paths. Radio
 * buttons choose the source and switch a CardLayout between an expression editor and a paths
 * panel. Each edit or switch calls refreshView, which builds a throwaway key from the inputs,
 * prepares it against the target, and shows its result type while enabling or disabling case
 * sensitivity. isApplicable replaces the stored subkey with a newly built key, and fireDoneEvent
 * returns that key. A passed-in subkey only seeds the inputs and is not modified here.
 */
package xyz.sellevia.d.step;

import java.awt.CardLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.Constants;
import xyz.sellevia.generator.SortKey;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.tree2.PathsPanel;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Subkey editor dialog. 
 *
 */
public final class SubkeyDialog extends BaseDialog
								  implements java.awt.event.ActionListener {

	/**
	 * Constructor
	 * 
	 * @param parent parent panel
	 * @param subkey existing subkey (or <code>null</code>)
	 * @param target target element
	 */
	public SubkeyDialog(ReversePanel parent, SortKey subkey, Element2 target) {
		super(parent.getDialog(), true, false);
		this.target = target;
		// A new blank SortKey seeds the inputs when no existing subkey is given.
		if(subkey == null) {
			this.subkey = new SortKey();
			setTitle("New Subkey");
		} else {
			this.subkey = subkey;
			setTitle("Edit Subkey");			
		}
		JPanel sourcePanel = new JPanel(new java.awt.BorderLayout()),
		       typePanel;
		sourcePanel.add(buildSourcePanel(), java.awt.BorderLayout.CENTER);
		JPanel descPanel = new JPanel(new java.awt.BorderLayout(8, 0));
		descPanel.setBorder(new javax.swing.border.EmptyBorder(2, 3, 6, 2));
		descPanel.add(new JLabel("Subkey Type:"), java.awt.BorderLayout.WEST);
		descPanel.add(subkeyTypeField = new JTextField(), java.awt.BorderLayout.CENTER);
		subkeyTypeField.setEditable(false);
		subkeyTypeField.setFont(app.config.plainFont);
		subkeyTypeField.setForeground(java.awt.Color.blue);
		subkeyTypeField.setMargin(new java.awt.Insets(0, 2, 0, 2));
		sourcePanel.add(descPanel, java.awt.BorderLayout.SOUTH);
		typePanel = new JPanel(new java.awt.BorderLayout());
		typePanel.setBorder(new javax.swing.border.CompoundBorder(
				SwingUtils.createBlankBorder(), 
				new javax.swing.border.EmptyBorder(0, 2, 8, 2)));
		typePanel.add(sourcePanel, java.awt.BorderLayout.CENTER);
		// No unique checkbox is added, so the isUnique value passed here has no effect and applyTo
		// leaves the unique flag alone.
		optionsPanel = new SortOptionsPanel(parent, this.subkey, this.subkey.isUnique(), true);
		typePanel.add(optionsPanel, java.awt.BorderLayout.SOUTH);
		JPanel buttonPanel = createButtonPanel(BUTTONS_OK_CANCEL);
		java.awt.Container cp = getContentPane();
		cp.setLayout(new java.awt.BorderLayout(0, 2));
		cp.add(typePanel, java.awt.BorderLayout.CENTER);
		cp.add(buttonPanel, java.awt.BorderLayout.SOUTH);
		// Must come after the source panel, the type field and the options panel exist, since
		// refreshView uses all of them.
		refreshView();
		pack();
		resetSettingsKey();
		applySize(460, 460);
		SwingUtils.centerWindow(this);
	}
	
	// source types: 0 = expression, 2 = location paths
	private int sourceType, sourceTypes[] = {0, 2};
	private JRadioButton sourceButtons[];
	private CardLayout cards;
	private JPanel cardPanel;
	
	private JPanel buildSourcePanel() {
		// A mode other than 0 or 2 selects no radio button.
		sourceType = subkey.getMode();
		JPanel btnPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 6, 0));
		sourceButtons = new JRadioButton[sourceTypes.length];
		ButtonGroup group = new ButtonGroup();
		cards = new CardLayout();
		cardPanel = new JPanel(cards);
		for(int i = 0; i < sourceTypes.length; i ++) {
			int s = sourceTypes[i];
			JRadioButton radio;
			radio = new JRadioButton(Constants.valueSources[s], s == sourceType);
			radio.addActionListener(this);
			sourceButtons[i] = radio;
			group.add(radio);
			btnPanel.add(radio);
			String card = String.valueOf(s);
			JPanel comp = null;
			switch(s) {
				default: break;
				case 0: {
					expressionPanel = new ExprEditor(app, subkey.getExpression());
					expressionPanel.setTitle("Expression");
					expressionPanel.setInvalidMessage("Invalid Subkey Expression");
					expressionPanel.setNoResultWarning("No Expression specified !");
					expressionPanel.setExpressionContext(target);
					// Routes editor events to actionPerformed, which refreshes the view only when
					// the editor reports a change.
					expressionPanel.setActionListener(this);
					comp = expressionPanel;
					break;
				}
				case 2: {
					pathPanel = new PathsPanel(app, target, subkey.getPathSteps());
					// Path edits reach refreshView through this listener, because the paths panel
					// does not use actionPerformed.
					pathPanel.setChangeListener(new RefreshListener(this));
					comp = pathPanel;
				}
			}
			cardPanel.add(comp, card);
		}
		cards.show(cardPanel, String.valueOf(sourceType));
		JPanel retv = new JPanel(new java.awt.BorderLayout(8, 0));
		retv.setBorder(new javax.swing.border.EmptyBorder(6, 4, 1, 2));
		retv.add(new JLabel("Data Source:"), java.awt.BorderLayout.WEST);
		retv.add(btnPanel, java.awt.BorderLayout.CENTER);
		JPanel rp = new JPanel(new java.awt.BorderLayout());
		rp.setBorder(new javax.swing.border.EmptyBorder(0, 0, 6, 0));
		rp.add(retv, java.awt.BorderLayout.NORTH);
		rp.add(cardPanel, java.awt.BorderLayout.CENTER);
		return rp;
	}
		
	private SortKey subkey;
	private SortOptionsPanel optionsPanel;
	private Element2 target;
	private JTextField subkeyTypeField;
	private ExprEditor expressionPanel = null;
	private PathsPanel pathPanel;	
		
	/**
	 * Builds a separate key each time, so the stored subkey does not change until isApplicable
	 * runs.
	 */
	final void refreshView() {
		SortKey key = createSubkey();
		subkeyTypeField.setText(key.getResultTypeName());
		optionsPanel.updateForType(key);
	}
	
	/**
	 * Expression editor events are consumed here, and clearChanged ensures the next event
	 * refreshes only after a new edit. A source radio updates sourceType and the card before
	 * refreshing. Any other event goes to BaseDialog.
	 */
	public final void actionPerformed(java.awt.event.ActionEvent evt) {
		Object src;
		if((src = evt.getSource()) == expressionPanel) {
			if(expressionPanel.isChanged()) {
				refreshView();
				expressionPanel.clearChanged();
			}
			return;
		} else {
			for(int i = sourceButtons.length; --i >= 0; ) {
				if(src == sourceButtons[i]) {
					sourceType = sourceTypes[i];
					cards.show(cardPanel, String.valueOf(sourceType));
					refreshView();
					return;
				}
			}
		}
		super.actionPerformed(evt);
	}
	
	/**
	 * An invalid expression blocks the dialog. For the paths source, a null path list only asks
	 * for confirmation, and a yes still accepts the input. Other source types are always accepted.
	 */
	public final boolean isInputValid() {
		switch(sourceType) {
			default: break;
			case 0:
				if(!expressionPanel.checkExpression()) return false;
				break;
			case 2:
				if(pathPanel.getPaths() == null) {
					String message = StringUtil.substitute("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?",
							"No Location Path(s) specified !");
					if(!ComponentUtil.requestConfirmation(pathPanel, message))
						return false;
				}
		}
		return true;
	}
	
	/**
	 * Always returns true, after building the final subkey from the current inputs.
	 */
	public final boolean isApplicable() {
		subkey = createSubkey();
		return true;
	}
	
	/**
	 * The expression is trimmed before the key is made, and the options are applied before
	 * prepare. A TemplateException from prepare is ignored, and the key is returned anyway.
	 */
	private SortKey createSubkey() {
		SortKey key = null;
		switch(sourceType) {
			case 0:
				String expression = expressionPanel.getExpression().trim();
				key = new SortKey(expression);
				break;
			case 2:
				LocationPath[] paths = pathPanel.getPaths();
				key = new SortKey(paths);
				break;
		}
		optionsPanel.applyTo(key);
		try {
			key.prepare(app.getQueryContext(), target, false);
		} catch(TemplateException ex) {}
		return key;
	}

	/**
	 * Returns the key passed to the constructor, or the blank one created there, until
	 * isApplicable has replaced it.
	 */
	public final SortKey fireDoneEvent() {
		return subkey;
	}	
}
