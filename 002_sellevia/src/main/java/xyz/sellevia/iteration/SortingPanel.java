package xyz.sellevia.iteration;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.SortSpec;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.IntHashMap;

/**
 * Assistant to set up the sorting order of records within iteration loop.
 */

public final class SortingPanel extends SettingsPanel
{

	/**
	 * Associate sub-element
	 */
	SortSpec settings;
	
	/**
	 * <p>Responsible for switching the panel layout depending
	 * on the iteration scope.</p>
	 */
	private CardLayout cardLayout;
	private JPanel cardPanel;
	private int iterationScope;
	private SortingOrderPanel orderedPanel;
	private SortingOrderPanel descriptionPanel;
	
	/**
	 * Constructor
	 */
	public SortingPanel(TemplateFrame parent, SortSpec settings)
	{
		super(parent);
		
		this.settings = settings;
		this.context = settings.getContext();

		setGroup("Sorting");
		
		setLayout(new BorderLayout());
		
		// "CardLayout" panel
		this.cardPanel = new JPanel();
		add(this.cardPanel, BorderLayout.CENTER);
		
		this.cardLayout = new CardLayout();
		this.cardPanel.setLayout(this.cardLayout);
		
		// Add 'orderedPanel'
		this.orderedPanel = new SortingOrderPanel(this, 0);
		this.cardPanel.add(this.orderedPanel, "0");
		
		// Add 'descriptionPanel'
		this.descriptionPanel = new SortingOrderPanel(this, 3);
		this.cardPanel.add(this.descriptionPanel, "3");
		
		// Add default panel
		Box v = Box.createVerticalBox();
		v.add(new JLabel("Please, specify the sorting order in \"Selected Attributes\" list-box."));
		v.add(new JLabel("Drag list items with the mouse or use local menu."));
		
		JPanel p1 = new JPanel(new FormLayout());
		p1.add(v);
		// Card names are iteration scope numbers. Card "1" tells the user to order by the selected
		// attributes list instead.
		this.cardPanel.add(p1, "1");
		
		this.iterationScope = settings.getScope();
		// scope 2 shares the panel of scope 0
		this.cardLayout.show(
				this.cardPanel, String.valueOf(
						this.iterationScope == 2 ? 0 : this.iterationScope));
	}

	/**
	 * @see xyz.sellevia.renderer.SettingsPanel#getTabName()
	 */
	@Override
	public final String getTabName()
	{
		return "03101526";
	}
	
	/* ************************************************************ */
	/*              S E T T I N G S   P A N E L                     */
	/* ************************************************************ */
	
	/**
	 * <p>Reacts on changes of the iteration scope and
	 * of the context element.</p> 
	 */
	@Override
	protected final void handleEvent(String changeType,
		Object value, Object oldValue)
	{
		// Compared by reference, so the sender must pass this same interned literal.
		if(changeType == "iteration_scope")
		{
			// Sets up the iteration scope attribute
			this.iterationScope = ((Integer) value).intValue();
			this.cardLayout.show(
					this.cardPanel, String.valueOf(
							this.iterationScope == 2 ? 0 : this.iterationScope));
			return;
		}
		else if(changeType == "context_et")
		{
			this.context = (Element2) value;
			
			// Both panels get the new context, since either may be shown after a scope change.
			this.orderedPanel.setContext(this.context);
			this.descriptionPanel.setContext(this.context);
			return;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see xyz.sellevia.renderer.SettingsPanel#validateInput()
	 */
	@Override
	public final boolean validatePage()
	{
		// Scope 2 shares the ordered panel with scope 0. Other scopes have no sorting input here,
		// so they always validate.
		switch (this.iterationScope)
		{
		case 0:
		case 2:
			return this.orderedPanel.isValidInput();
		case 3:
			return this.descriptionPanel.isValidInput();
		default:
			return true;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see xyz.sellevia.renderer.SettingsPanel#applyInput()
	 */
	@Override
	public final boolean hasChanged()
	{
		boolean hasChanged = false;
		
		switch(this.iterationScope)
		{
		case 0:
		case 2:
			if(this.orderedPanel.applyInput())
				hasChanged = true;
			break;
		case 3:
			if(this.descriptionPanel.applyInput())
				hasChanged = true;
			break;
		default:
			break;
		}
		
		return hasChanged;
	}

    /**
     * Stores the state of the current sorting panel.
     */
	@Override
	protected final void writeSettings(IntHashMap store)
	{
		// Only the panel for the current scope writes, so the shared MODE, KEY and REVERSE keys
		// get a single writer.
		switch(this.iterationScope)
		{
		case 0:
		case 2:
			this.orderedPanel.saveState(store);
			break;
		case 3:
			this.descriptionPanel.saveState(store);
			break;
		default:
			return;
		}
	}

    /**
     * Restores the state of the current sorting panel.
     */
	@Override
	protected final void readSettings(IntHashMap store)
	{
		switch(this.iterationScope)
		{
		case 0:
		case 2:
			this.orderedPanel.loadState(store);
			break;
		case 3:
			this.descriptionPanel.loadState(store);
			break;
		default:
			return;
		}
	}

	/* (non-Javadoc)
	 * @see xyz.sellevia.renderer.SettingsPanel#resetInput()
	 */
	@Override
	public final void resetSettings()
	{
		// Reset everything
		this.orderedPanel.resetInput();
		// Both panels are reset whatever the scope, so a later scope change shows defaults.
		this.descriptionPanel.resetInput();
	}

	/* (non-Javadoc)
	 * @see xyz.sellevia.renderer.SettingsPanel#hasInput()
	 */
	@Override
	public final boolean hasSettings()
	{
		// True if either panel differs from its reset state, even the one not shown for the
		// current scope.
		if(this.orderedPanel.isComplete() ||
				this.descriptionPanel.isComplete())
			return true;
		
		return false;
	}
	
}
