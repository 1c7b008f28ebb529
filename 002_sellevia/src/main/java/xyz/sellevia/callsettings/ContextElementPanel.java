/*
 * Edits which context element a call passes: either the caller's current context (checkbox ticked)
 * or an expression whose result must match the types chosen in matchingField. updateMatchingType
 * derives the matching type from these controls and routes a "matching_et" event with the new and
 * old values whenever it changes; CalledStockSectionPanel's handleEvent consumes it. hasChanged
 * writes the expression and type into the selector. writeSettings, readSettings and pasteSettings
 * exchange them through IntHashMap buffers, and pasting also accepts a buffer under a second
 * clipboard key that has its own layout.
 */
package xyz.sellevia.callsettings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.StockSectionSelector;
import xyz.sellevia.ui.ItemSelection;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.tree.ElementSelector;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.SwingUtils;

public final class ContextElementPanel extends SettingsPanel implements ActionListener {

	private StockSectionSelector selector;

	/**
	 * Type last routed; it starts as the selector's stored element, so the constructor's
	 * updateMatchingType call fires an event only on a real difference.
	 */
	private Element2 matchingType;
	private JCheckBox passContextCheckBox;
	/**
	 * Package-visible because MatchingElementTypeField reads the editor and the field through its
	 * owner.
	 */
	ExprEditor typeTable;
	ElementSelector matchingField;

	ContextElementPanel(TemplateFrame app, StockSectionSelector owner) {
		super(app);
		setGroup("Passed Context Element");

		selector = owner;
		context = owner.getOwner().getContext();
		matchingType = owner.getContextElement();

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		
		typeTable = new ExprEditor(app, selector.getContextExpr());
		typeTable.refreshTemplateCaption();
		typeTable.setTextRows(2);
		// The editor is enabled only when the stored expression has content, while the checkbox
		// below starts ticked when that expression is empty.
		typeTable.setEnabled(typeTable.hasContent());
		typeTable.setExpressionContext(context);
		mainPanel.add(typeTable, BorderLayout.CENTER);

		matchingField = new MatchingElementTypeField(this, app, true);
		matchingField.setActionListener(this);
		matchingField.setBorder(SwingUtils.createTitledBorder("Matching Element Type(s)", 0, 2, 3, 2));
		matchingField.setContextElement(context);
		matchingField.setElement(matchingType);
		mainPanel.add(matchingField, BorderLayout.SOUTH);

		add(mainPanel, BorderLayout.CENTER);

		passContextCheckBox = new JCheckBox("Pass current context element", owner.getContextExpr().isEmpty());
		passContextCheckBox.addActionListener(this);
		JPanel panel = SwingUtils.createPanelWithGlue(passContextCheckBox, BorderLayout.WEST);
		panel.setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));
		add(panel, BorderLayout.SOUTH);
		
		// Runs last because it needs both the checkbox and matchingField to be built.
		updateMatchingType();
	}
	
	private ContextElementPanel() {
		super(null);
	}
	
	@Override
	public final String getTabName() { return "03101509"; }

	private void updateMatchingType() {
		// When ticked, the field is disabled and shows the context, and the type stays null. When
		// unticked, restorePrevious brings back the field's earlier choice before combineElements
		// yields the type. The event is routed before matchingType is replaced, so the old value
		// can be passed along.
		Element2 type = null;
		if (passContextCheckBox.isSelected()) {
			matchingField.setEnabled(false);
			matchingField.setElement(context);
		} else {
			matchingField.restorePrevious();
			matchingField.setEnabled(true);
			type = matchingField.combineElements();
		}
		if (matchingType != type) {
			routeEvent("matching_et", type, matchingType);
			matchingType = type;
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == passContextCheckBox) {
			// The expression editor is enabled exactly when the current context is not being
			// passed.
			typeTable.setEnabled(!passContextCheckBox.isSelected());
			updateMatchingType();
		} else if (o == matchingField) {
			updateMatchingType();
		} else {
			super.actionPerformed(e);
		}
	}

	@Override
	protected final void onContextSet() {
		typeTable.setExpressionContext(context);
		matchingField.setContextElement(context);
		if (passContextCheckBox.isSelected())
			updateMatchingType();
	}
	
	@Override
	public final boolean validatePage() {
		// When the context is passed nothing needs checking; otherwise the expression must
		// validate and at least one matching type must be chosen.
		if (!passContextCheckBox.isSelected()) {
			if (!typeTable.validateForSave())
				return false;
			if (!passContextCheckBox.isSelected() && matchingField.isEmpty()) {
				showInfo(matchingField, "No Matching Element Type(s) for Passed Context Element specified !");
				return false;
			}
		}
		return true;
	}

	@Override
	public final boolean hasChanged() {
		boolean update = false;
		// updatePattern runs every time, before the type check, so an expression change is applied
		// whichever branch follows.
		if (typeTable.updatePattern())
			update = true;
		if (passContextCheckBox.isSelected()) {
			if (selector.getContextElement() != null) {
				selector.setContextElement((Element2) null);
				update = true;
			}
		} else {
			// MathUtil.areEqual is used here instead of the reference test in updateMatchingType,
			// so an equal but distinct type object causes no write.
			if (!MathUtil.areEqual(matchingType, selector.getContextElement())) {
				selector.setContextElement(matchingType);
				update = true;
			}
		}
		return update;
	}

	@Override
	protected final void writeSettings(IntHashMap buffer) {
		// Buffer layout: key 0 holds the checkbox state, key 1 the expression (the saved one when
		// ticked, the editor's current one otherwise) and key 2 the matching type.
		if (passContextCheckBox.isSelected()) {
			buffer.putBoolean(0, true);
			buffer.put(1, typeTable.getSavedExpression());
		} else {
			buffer.putBoolean(0, false);
			buffer.put(1, typeTable.getExpression());
		}
		buffer.put(2, matchingType);
	}

	@Override
	public final boolean canPaste() {
		ItemSelection selection = app.getClipboard();
		// Pasting is offered for this tab's own buffer key or for the second key read in
		// pasteSettings.
		return selection.hasProperty("03101509") || selection.hasProperty("10122004");
	}

	@Override
	public final void pasteSettings() {
		if (!app.confirmAddedValues())
			return;
		ItemSelection selection = app.getClipboard();
		IntHashMap buffer;
		// This tab's own layout is preferred. The other layout keeps the expression under key 1, a
		// pass flag under key 2 and the type under key 3, and it ticks the box only when the
		// pasted expression is empty and the flag is set.
		if ((buffer = (IntHashMap) selection.getProperty("03101509")) != null) {
			readSettings(buffer);
		} else if ((buffer = (IntHashMap) selection.getProperty("10122004")) != null) {
			typeTable.setExpression(buffer.getString(1));
			if (!typeTable.hasContent() && buffer.getBoolean(2)) {
				passContextCheckBox.setSelected(true);
				typeTable.setEnabled(false);
			} else {
				passContextCheckBox.setSelected(false);
				typeTable.setEnabled(true);
			}
			Element2 t = (Element2) buffer.get(3);
			// A type is applied only when it is null or belongs to the scope returned by
			// app.getDsm(); otherwise the field keeps its current element.
			if (t == null || t.getScope() == app.getDsm()) {
				matchingField.setElement(t);
				matchingField.clearPrevious();
			}
		}
		// Recomputes the type from the pasted controls and routes the change event, which
		// readSettings does not do on its own.
		updateMatchingType();
	}

	@Override
	protected final void readSettings(IntHashMap buffer) {
		typeTable.setExpression(buffer.getString(1));
		if (buffer.getBoolean(0)) {
			passContextCheckBox.setSelected(true);
			typeTable.setEnabled(false);
		} else {
			passContextCheckBox.setSelected(false);
			typeTable.setEnabled(true);
		}
		Element2 t = (Element2) buffer.get(2);
		if (t == null || t.getScope() == app.getDsm()) {
			matchingField.setElement(t);
			matchingField.clearPrevious();
		}
	}

	@Override
	public final void resetSettings() {
		// Returns to passing the current context with an empty, disabled expression, which
		// hasSettings reports as no settings.
		passContextCheckBox.setSelected(true);
		typeTable.setExpression("");
		typeTable.setEnabled(false);
		updateMatchingType();
	}

	@Override
	public final boolean hasSettings() {
		return !passContextCheckBox.isSelected() || typeTable.hasContent();
	}

}
