/*
 * Lets the user choose which stock-section a call targets. Mode 0 picks it from a list filtered by
 * element type, and mode 1 gives it as a name expression; a CardLayout whose card names are the
 * mode numbers switches between them. The list follows an effective type, which is the called type
 * when set and the context otherwise. handleEvent updates either input, and refreshEffectiveType
 * then refills the list while keeping the selection. hasChanged copies the mode, section or
 * expression into the selector, and writeSettings/readSettings exchange the same values through an
 * IntHashMap.
 */
package xyz.sellevia.callsettings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.EmptyRenderContext;
import xyz.sellevia.element.StockSectionSelector;
import xyz.sellevia.element.StockSections;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

final class CalledStockSectionPanel extends SettingsPanel implements ActionListener {

	private StockSectionSelector selector;
	private StockSections stockSections;
	
	/**
	 * Type routed from the Passed Context Element tab as "matching_et"; it starts from the
	 * selector's stored context element.
	 */
	private Element2 calledType;
	/**
	 * Type the list is filtered by, always calledType when non-null and otherwise context.
	 */
	private Element2 effectiveType;
	/**
	 * Set only when the selector has a section name but no section; selectSection puts it at the
	 * top of every list it builds.
	 */
	private EmptyRenderContext contextSection = null;

	private CardLayout cardLayout;
	private JPanel cardPanel;
	
	/**
	 * 0 shows the section list and 1 the expression editor; String.valueOf(mode) is also the card
	 * name passed to cardLayout.show.
	 */
	private int mode;

	private JRadioButton byNameButton;
	private JRadioButton byExpressionButton;

	private JList sectionList;
	private ExprEditor expressionPanel;

	CalledStockSectionPanel(TemplateFrame app, StockSectionSelector owner) {
		super(app);
		selector = owner;
		stockSections = app.getStockSections();
		
		context = owner.getOwner().getContext();
		calledType = owner.getContextElement();
		effectiveType = calledType != null ? calledType : context;

		setGroup("Called Stock-Section");
		
		cardLayout = new CardLayout();
		cardPanel = new JPanel();
		cardPanel.setLayout(cardLayout);
		
		JPanel listPanel = new JPanel(new BorderLayout());
		sectionList = new JList();
		SwingUtils.setPlainFont(sectionList);
		sectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sectionList.setCellRenderer(new StockSectionRenderer(app));
		listPanel.add(new JScrollPane(sectionList), BorderLayout.CENTER);
		listPanel.setBorder(SwingUtils.createTitledBorder("Select Stock-Section", 0, 2, 3, 2));
		
		// a section known only by name is shown through a placeholder entry
		AbstractStockSection section;
		// This must run before selectSection so that contextSection is already set and the
		// placeholder lands in the first list built.
		if ((section = selector.getSection()) == null && selector.getSectionName() != null)
			section = contextSection = new EmptyRenderContext(selector.getSectionName());
		
		selectSection(section);
		// Card names "0" and "1" must stay equal to String.valueOf(mode) for every show call in
		// this class.
		cardPanel.add(listPanel, "0");

		expressionPanel = new ExprEditor(app, selector.getNameExpr());
		expressionPanel.refreshTemplateCaption();
		expressionPanel.setExpressionContext(context);
		cardPanel.add(expressionPanel, "1");

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));

		mode = selector.getMode();
		JPanel modePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5 , 0));
		ButtonGroup group = new ButtonGroup();
		byNameButton = new JRadioButton("By name", mode == 0);
		byNameButton.addActionListener(this);
		group.add(byNameButton);
		modePanel.add(byNameButton);
		byExpressionButton = new JRadioButton("By expression", mode == 1);
		byExpressionButton.addActionListener(this);
		group.add(byExpressionButton);
		modePanel.add(byExpressionButton);
		
		JPanel choicePanel = new JPanel(new BorderLayout(5, 0));
		choicePanel.setBorder(BorderFactory.createEmptyBorder(8, 3, 6, 2));
		choicePanel.add(new JLabel("Specify:"), BorderLayout.WEST);
		choicePanel.add(modePanel, BorderLayout.CENTER);
		
		add(choicePanel, BorderLayout.NORTH);
		add(cardPanel, BorderLayout.CENTER);
		
		// For example, a stored mode of 1 shows card "1", the expression editor, with "By
		// expression" already selected.
		cardLayout.show(cardPanel, String.valueOf(mode));
	}
	
	@Override
	public final String getTabName() { return "03101511"; }

	private void selectSection(AbstractStockSection section) {
		// Builds the list as the sections for effectiveType, with the placeholder first. It then
		// selects the given section if that section is in the list; otherwise it remembers it in
		// lastSelected so a later type change can bring it back.
		List list = stockSections.getSectionsFor(effectiveType);
		if (contextSection != null)
			list.add(0, contextSection);
		sectionList.setListData((AbstractStockSection[]) list.toArray(new AbstractStockSection[list.size()]));
		if (section != null) {
			int index;
			if ((index = list.indexOf(section)) >= 0) {
				sectionList.setSelectedIndex(index);
				// Scrolling is deferred through ComponentUtil, presumably so it happens after the
				// new list data has been laid out.
				ComponentUtil.scrollIndexToVisibleLater(sectionList, index);
			} else
				lastSelected = section;
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		// The radio buttons only switch mode and card; nothing reaches the selector until
		// hasChanged runs.
		if (o == byNameButton) {
			mode = 0;
			cardLayout.show(cardPanel, String.valueOf(mode));
		} else if (o == byExpressionButton) {
			mode = 1;
			cardLayout.show(cardPanel, String.valueOf(mode));
		} else {
			super.actionPerformed(e);
		}
	}

	@Override
	protected final void handleEvent(String event, Object value, Object oldValue) {
		// A new context can change the effective type when no called type is set, and it also
		// retargets the expression editor.
		if (event == "context_et") {
			context = (Element2) value;
			refreshEffectiveType();
			expressionPanel.setExpressionContext(context);
			return;
		}
		if (event == "matching_et") {
			// value is the new matching type, null while the context element is passed.
			calledType = (Element2) value;
			refreshEffectiveType();
			return;
		}
	}

	/**
	 * Section to restore after a type change when the list has no current selection, including one
	 * that was missing from the previous filtered list.
	 */
	private AbstractStockSection lastSelected = null;

	private void refreshEffectiveType() {
		// Worked trace: select S under type A, then switch to type B, whose list lacks S, so S is
		// kept in lastSelected and nothing is selected. Switch back to A and the empty selection
		// falls back to S, which is selected again.
		Element2 t = calledType != null ? calledType : context;
		// Compared by reference, so the list is refilled only when the effective type object
		// actually changes.
		if (effectiveType != t) {
			effectiveType = t;
			AbstractStockSection section;
			if ((section = (AbstractStockSection) sectionList.getSelectedValue()) != null)
				lastSelected = section;
			else
				section = lastSelected;
			selectSection(section);
		}
	}

	@Override
	public final boolean validatePage() {
		switch (mode) {
		case 0:
			// In name mode an empty selection only warns: the list is focused and OK accepts the
			// page, while Cancel or closing the box returns false.
			if (sectionList.getSelectedValue() == null) {
				String message = StringUtil.format("No Called Stock-Section selected.\n%1% will not work properly !", TemplateElement.TYPE_NAMES[selector.getOwner().getType()]);
				select();
				sectionList.requestFocus();
				if (JOptionPane.showConfirmDialog(this, message, MathUtil.getAppTitle(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION)
					return false;
			}
			break;
		case 1:
			// Expression mode defers entirely to the editor's own check.
			return expressionPanel.validateForSave();
		}
		return true;
	}

	@Override
	public final boolean hasChanged() {
		boolean update = false;
		// The mode is written first so that a mode switch alone counts as an update even when
		// nothing else differs.
		if (mode != selector.getMode()) {
			selector.setMode(mode);
			update = true;
		}
		switch (mode) {
		case 0:
			AbstractStockSection section = (AbstractStockSection) sectionList.getSelectedValue();
			AbstractStockSection currentSection;
			// If the mode is unchanged and nothing is selected, the selector's current section is
			// left as it is.
			if (!update && section == null)
				break;
			// When the selector has a section, any different selection, including null after a
			// mode switch, replaces it. When it has none, everything except the name-only
			// placeholder is written, because choosing the placeholder changes nothing.
			if ((currentSection = selector.getSection()) != null ? currentSection != section : !(section instanceof EmptyRenderContext)) {
				selector.setSection(section);
				update = true;
			}
			break;
		case 1:
			if (expressionPanel.updatePattern())
				update = true;
			break;
		}
		return update;
	}

	@Override
	protected final void writeSettings(IntHashMap buffer) {
		// Key 0 holds the mode; only the active mode's value is written, under key 1 for the
		// selected section or key 2 for the expression text.
		buffer.putInt(0, mode);
		switch (mode) {
		case 0:
			buffer.put(1, sectionList.getSelectedValue());
			break;
		case 1:
			buffer.put(2, expressionPanel.getExpression());
		}
	}

	@Override
	protected final void readSettings(IntHashMap buffer) {
		int mode = buffer.getInt(0);
		// The local mode shadows the field, and the assignment inside the call keeps the field in
		// step with the card shown.
		cardLayout.show(cardPanel, String.valueOf(this.mode = mode));
		AbstractStockSection section;
		ListModel model;
		switch (mode) {
		case 0:
			byNameButton.setSelected(true);
			if ((section = (AbstractStockSection) buffer.get(1)) != null) {
				String name = section.getName();
				model = sectionList.getModel();
				// The match is by name, not identity, so a section buffered from another list
				// still selects its same-named entry; the loop does not stop, so the last match is
				// the one left selected.
				for (int i = 0; i < model.getSize(); i++) {
					if (((AbstractStockSection) model.getElementAt(i)).getName().equals(name)) {
						sectionList.setSelectedIndex(i);
						ComponentUtil.scrollIndexToVisibleLater(sectionList, i);
					}
				}
			}
			break;
		case 1:
			byExpressionButton.setSelected(true);
			expressionPanel.setExpression(buffer.getString(2));
		}
	}

	@Override
	public final void resetSettings() {
		// Returns to name mode with no selection and an empty expression, the state that
		// hasSettings reports as having no settings.
		cardLayout.show(cardPanel, String.valueOf(mode = 0));
		byNameButton.setSelected(true);
		sectionList.clearSelection();
		expressionPanel.setExpression(null);
	}

	@Override
	public final boolean hasSettings() {
		// Expression mode always counts as set; in name mode only a selection, or leftover text in
		// the hidden expression editor, counts.
		if (mode != 0)
			return true;
		if (byNameButton.isSelected()) {
			if (sectionList.getSelectedValue() == null) {
				if (expressionPanel.hasContent()) {
					return true;
				}
				return false;
			}
		}
		return true;
	}

}
