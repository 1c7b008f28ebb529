package xyz.sellevia.iteration;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.Constants;
import xyz.sellevia.element.SortSpec;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Assistant to set up the sorting order of records within
 * iteration loop. It is a sub-panel managed by the sorting panel.
 */

final class SortingOrderPanel extends JPanel
	implements ActionListener
{
	/**
	 * Shared with the owning SortingPanel; applyInput writes the mode and the reverse flag back
	 * into it.
	 */
	private SortSpec sourceSettings;
	
	/**
	 * <p>This array establishes the correspondence between index
	 * of current item in the combo box and the sorting mode.</p> 
	 */
	private int[] sortKeys;
	/**
	 * <p>Controls the currently used sorting mode.</p>  
	 */
	private JComboBox modeCombo;
	/**
	 * <p>Responsible for switching the panel layout depending
	 * on the currently selected item in 'modeCombo'.</p>
	 */
	private CardLayout cardLayout;
	private JPanel cardPanel;
	/**
	 * <p>Editor of the sorting key expression.</p>   
	 */
	private ExprEditor keyExpressionPanel = null;
	private JCheckBox reverseCheckBox;
	
	/**
	 * Constructor
	 */
	public SortingOrderPanel(SortingPanel owner, int iterationScope)
	{
		this.sourceSettings = owner.settings;
		
		/*
		 * Add appropriate sorting modes to "modeCombo" depending on
		 * the iteration scope
		 */
		switch(iterationScope)
		{
		case 0:
			this.sortKeys = new int[] { 0, 5, 6, SORTING_EXPRESSION };
			break;
		case 3:
			this.sortKeys = new int[] { 0, 6, SORTING_EXPRESSION };
			break;
		default:
			break;
		}

		this.setLayout(new BorderLayout());
		
		JPanel p1 = new JPanel(new BorderLayout(8, 0));
		p1.setBorder(BorderFactory
			.createEmptyBorder(6, 3, 1, 2));
		add(p1, BorderLayout.NORTH);
		
 		this.modeCombo = new JComboBox();
		// The listener indexes sortKeys, so sortKeys must be set before items are added. Adding
		// the first item selects it and fires an action.
		this.modeCombo.addActionListener(this);
		
		p1.add(new JLabel("Sorting Mode:"), BorderLayout.WEST);
		p1.add(this.modeCombo, BorderLayout.CENTER);

		// "CardLayout" panel
		this.cardPanel = new JPanel();
		add(this.cardPanel, BorderLayout.CENTER);
		
		this.cardLayout = new CardLayout();
		this.cardPanel.setLayout(this.cardLayout);
		
		int defIndex = 0;
		for(int i = 0; i < this.sortKeys.length; i++)
		{
			// Get the current sort key constant
			int sortKey = this.sortKeys[i];
			
			// The label is looked up by sort key, filled with an empty argument and padded with
			// one space on each side.
			String caption = " " + StringUtil.format(
				Constants.sortLabels[sortKey], "") + " ";
			this.modeCombo.addItem(caption);
			
			JPanel pnl;
			switch(sortKey)
			{
			case SORTING_EXPRESSION:
				this.keyExpressionPanel = new ExprEditor(
					owner.getApp(), this.sourceSettings
						.getSortingExpr());
				this.keyExpressionPanel.setTitle("Key Expression");
				this.keyExpressionPanel.setExpressionContext(owner.getContext());
				
				pnl = this.keyExpressionPanel;
				break;
			default:
				pnl = new JPanel();
				break;
			}
			// Cards are named by sort key, so actionPerformed and loadState can show a card
			// straight from sortKeys.
			this.cardPanel.add(pnl, String.valueOf(sortKey));
			
			// defIndex stays 0 when the stored mode is not offered for this scope.
			if(sortKey == this.sourceSettings.getSortingModeValue())
				defIndex = i;
		}
		
		// Options panel
		p1 = new JPanel(new BorderLayout());
		p1.setBorder(BorderFactory
			.createEmptyBorder(1, 2, 2, 2));
		add(p1, BorderLayout.SOUTH);
		
		this.reverseCheckBox = new JCheckBox(
			"Reverse order", this.sourceSettings.isReverse());
		
		p1.add(this.reverseCheckBox, BorderLayout.NORTH);
		
		this.modeCombo
			.setSelectedIndex(defIndex);
		this.cardLayout.show(this.cardPanel,
			String.valueOf(this.sourceSettings.getSortingModeValue()));
	}
	
    /* ************************************************************ */
    /*        S U P P O R T     F O R   C H O I C E S               */
    /* ************************************************************ */

	/**
	 * Reacts on changing the selection
	 */
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// Combo index i maps to sortKeys[i]. For example, for scope 3, index 1 is mode 6.
		final int sortKey = this.sortKeys[this.modeCombo.getSelectedIndex()];
		
		this.cardLayout.show(this.cardPanel, String.valueOf(sortKey));
	}
	
	/**
	 * <p>Sets the context element of the key expression editor.</p> 
	 * 
	 * @param context the context element
	 */
	final void setContext(Element2 context)
	{
		if(this.keyExpressionPanel != null)
			this.keyExpressionPanel.setExpressionContext(context);
	}
    
	/* ************************************************************ */
    /*                      I N P U T                               */
    /* ************************************************************ */
	
	/**
	 * @return the result of validation of the key expression editor
	 * if the expression mode is selected or <tt>true</tt> otherwise.  
	 */
	public final boolean isValidInput()
	{
		int idx;
		// No selection counts as valid. Only the expression mode needs checking.
		if((idx = this.modeCombo
			.getSelectedIndex()) < 0)
			return true;
		
		if(this.sortKeys[idx] == SORTING_EXPRESSION
				&& !this.keyExpressionPanel.validateForSave())
			return false;

		return true;
	}

	/**
	 * <p>Makes the changes to the underlying settings.</p> 
	 */
	public final boolean applyInput()
	{
		boolean hasChanged = false;
		
		int idx;
		if(
				// this prevents from unintended empty selection of the combo
				(idx = this.modeCombo.getSelectedIndex()) >= 0 &&
			this.sourceSettings.getSortingModeValue() != this.sortKeys[idx])
		{
			this.sourceSettings.setSortingModeValue(this.sortKeys[idx]);
			hasChanged = true;
		}

		// A modified expression counts as a change even when the mode stayed the same.
		if(idx >= 0 && 
				this.sortKeys[idx] == SORTING_EXPRESSION
				&& this.keyExpressionPanel.isChanged())
		{
			// The same in case when the panel has been changed
			hasChanged = true;
		}
		
		if(this.reverseCheckBox.isSelected() != this.sourceSettings
			.isReverse())
		{
			this.sourceSettings.setReverse(this
				.reverseCheckBox.isSelected());
			
			hasChanged = true;
		}
		
		return hasChanged;
	}
	
    /* ************************************************************ */
    /*                       S T A T E                              */
    /* ************************************************************ */
	
	protected final void saveState(IntHashMap store)
	{
		int idx;
		// Nothing is saved without a selection. KEY is written only in expression mode, so a
		// loaded state may lack it.
		if((idx = this.modeCombo.getSelectedIndex()) < 0)
			return;

		// Mode
		final int sortKey = this.sortKeys[idx];
		store.putInt(MODE, sortKey);
		
		if(sortKey == SORTING_EXPRESSION)
		{
			// Sort expression
			store.put(KEY, this.keyExpressionPanel.getExpression());
		}

		// Reverse order
		store.putBoolean(REVERSE, this.reverseCheckBox.isSelected());
	}
	
	protected final void loadState(IntHashMap store)
	{
		if(!store.containsKey(MODE))
			return;

		// Mode
		final int sortKey = store.getInt(MODE);
		
		int idx;
		// A mode not offered for this scope is ignored entirely, including its reverse flag.
		if((idx = MathUtil.indexOf(this.sortKeys, sortKey)) < 0)
			return;
		
		this.modeCombo
			.setSelectedIndex(idx);
		this.cardLayout.show(this.cardPanel, String.valueOf(sortKey));

		if(sortKey == SORTING_EXPRESSION)
		{
			// Sort expression
			this.keyExpressionPanel
				.setExpression(store.getString(KEY));
		}

		// Reverse order
		this.reverseCheckBox
			.setSelected(store.getBoolean(REVERSE));
	}
	
	/**
	 * Restores the first mode, no expression and no reverse order, which is the state isComplete
	 * reports as empty.
	 */
	protected final void resetInput()
	{
		// Reset everything
		this.modeCombo.setSelectedIndex(0);
		this.cardLayout.show(this.cardPanel, String.valueOf(this.sortKeys[0]));

		this.keyExpressionPanel.setExpression(null);
		this.reverseCheckBox.setSelected(false);
	}
	
	protected final boolean isComplete()
	{
		// Returns false only when the panel matches its reset state.
		if(this.modeCombo.getSelectedIndex() == 0 &&
				!this.keyExpressionPanel.hasContent() && !this.reverseCheckBox.isSelected())
			return false;
		
		return true;
	}
	
	/**
	 * Sorting mode using the key expression
	 */
	private static final int SORTING_EXPRESSION = 4;

	/**
	 * Id-identifiers for the state parameters
	 */
	private static final int MODE = 0;
	/**
	 * These are keys in the settings store. Both panels use the same keys, and SortingPanel hands
	 * the store to only one of them.
	 */
	private static final int KEY  = 1;
	private static final int REVERSE = 2;
}
