/*
 * Presents a combo box of sorting modes above a CardLayout that holds one SortModePanel per mode,
 * keyed by the mode number. Combo index i stands for modes[i], and every lookup goes through that
 * array. Choosing an item shows the matching card. hasChanged writes the chosen mode and the
 * selected card's sort key into the element. Page settings store the mode at key 0, plus the state
 * of the selected card's panel. A target_et event updates the shared target and notifies every
 * card.
 */
package xyz.sellevia.d.step;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.Constants;
import xyz.sellevia.element.ForEachElement;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Sorting panel: selects the sorting mode and shows
 * the settings panel of the selected mode.
 *
 */
public final class SortingPanel extends SettingsPanel implements java.awt.event.ActionListener {

	/**
	 * Read directly by the mode panels: element in their constructors, target through getTarget.
	 */
	ForEachElement element;
	Element2 target;

	/**
	 * Constructor
	 * 
	 * @param frame the main frame
	 * @param element the edited element
	 */
	public SortingPanel(TemplateFrame frame, ForEachElement element) {
		super(frame);
		this.element = element;
		target = element.getTargetEt();
		setGroup("Sorting");
		setLayout(new BorderLayout());
		add(buildPanel(), java.awt.BorderLayout.CENTER);
	}
	
	public final String getTabName() {
		return "03101514";
	}

	/**
	 * If the element's stored sorting type is not in modes, select stays -1 and the combo starts
	 * with no selection.
	 */
	private JPanel buildPanel() {
		int mode = element.getSortingType();
		modeCombo = new JComboBox();
		int select = -1;
		for(int i = 0; i < modes.length; i ++) {
			int m = modes[i];
			String text = " " + StringUtil.substitute(Constants.sortLabels[m], "element ") + " ";
			modeCombo.addItem(text);
			if(m == mode) select = i;
		}
		modeCombo.setSelectedIndex(select);
		modeCombo.addActionListener(this);
		cards = new CardLayout();
		cardPanel = new JPanel(cards);
		panels = new SortModePanel[modes.length];
		for(int i = 0; i < modes.length; i ++) {
			final int m = modes[i];
			SortModePanel pan = null;
			// Modes 0 and 1 get the base panel, which builds no key. Selecting one of them
			// therefore clears any key the element holds once hasChanged runs.
			switch(m) {
				case 2: pan = new AttributePanel(this); break;
				case 3: pan = new RangePanel(this); break;
				case 4: pan = new CountPanel(this); break;
				case 5: pan = new LimitPanel(this); break;
				case 6: pan = new FirstItemPanel(this); break;
				case 7: pan = new ReversePanel(this); break;
				default: pan = new SortModePanel(this); break;
			}
			panels[i] = pan;
			// The card name is the mode number as a string, the same name each cards.show call
			// uses.
			cardPanel.add(pan, String.valueOf(m));
		}
		cards.show(cardPanel, String.valueOf(mode));
		JPanel panel = new JPanel(new java.awt.BorderLayout());
		panel.setBorder(new javax.swing.border.EmptyBorder(0, 0, 6, 0));
		JPanel modePanel = new JPanel(new java.awt.BorderLayout(8,0));
		modePanel.setBorder(new javax.swing.border.EmptyBorder(6, 4, 4, 2));
		modePanel.add(new JLabel("Sorting mode:"), java.awt.BorderLayout.WEST);
		modePanel.add(modeCombo, java.awt.BorderLayout.CENTER);
		panel.add(modePanel, java.awt.BorderLayout.NORTH);
		panel.add(cardPanel, java.awt.BorderLayout.CENTER);
		return panel;
	}
	
	/**
	 * Combo index to mode mapping. Index 0 is also the mode resetSettings returns to.
	 */
	private int[] modes = {0, 1, 2, 3, 4, 5, 6, 7};
	private SortModePanel[] panels;
	private JComboBox modeCombo;
	private CardLayout cards;
	private JPanel cardPanel;
		
	public final void actionPerformed(java.awt.event.ActionEvent evt) {
		Object src;
		if((src = evt.getSource()) == modeCombo) {
			int m = modes[modeCombo.getSelectedIndex()];
			cards.show(cardPanel, String.valueOf(m));
		} else
			super.actionPerformed(evt);
	}
	
	/**
	 * Every card is notified, not only the visible one, so hidden cards are already current when
	 * selected.
	 */
	protected final void handleEvent(String name, Object newValue, Object oldValue) {
		if(name == "target_et") {
			target = (Element2)newValue;
			for(int i = 0; i < modes.length; i ++)
				panels[i].targetChanged();
		}
	}

	/**
	 * Only the selected card's input is checked. The other cards may hold invalid input.
	 */
	public final boolean validatePage() {
		if(!panels[modeCombo.getSelectedIndex()].isInputValid())
			return false;
		return true;
	}

	/**
	 * Both steps always run. The mode is stored first, then the selected card's key is applied,
	 * and true means at least one of them changed the element.
	 */
	public final boolean hasChanged() {
		boolean retv = false;
		int select = modeCombo.getSelectedIndex();
		int mode = modes[select];
		if(mode != element.getSortingType()) {
			element.setSortingType(mode);
			retv = true;
		}
		if(panels[select].applySortKey())
			retv = true;
		return retv;
	}
	
	/**
	 * The card's own state uses other keys of the same map; its options panel uses 1 to 3.
	 */
	protected final void writeSettings(IntHashMap si) {
		int m = modeCombo.getSelectedIndex();
		si.putInt(0, modes[m]);
		panels[m].saveState(si);
	}

	/**
	 * A stored mode missing from modes leaves the combo, the card and all panel states unchanged.
	 */
	protected final void readSettings(IntHashMap si) {
		int mode = si.getInt(0),
		    p = MathUtil.indexOf(modes, mode);
		if(p < 0) return;
		modeCombo.setSelectedIndex(p);
		cards.show(cardPanel, String.valueOf(mode));
		panels[p].loadState(si);
	}

	/**
	 * Resets every card, not only the visible one, so later switching shows defaults everywhere.
	 */
	public final void resetSettings() {
		modeCombo.setSelectedIndex(0);
		cards.show(cardPanel, String.valueOf(modes[0]));
		for(int i = 0; i < panels.length; i ++)
			panels[i].reset();
	}
	
	/**
	 * Non-default means a mode other than the first, or any card, visible or not, with changed
	 * options.
	 */
	public final boolean hasSettings() {
		if(modeCombo.getSelectedIndex() != 0) return true;
		for(int i = 0; i < panels.length; i ++)
			if(panels[i].isModified()) return true;
		return false;
	}
}
