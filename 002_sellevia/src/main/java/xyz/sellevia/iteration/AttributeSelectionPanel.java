package xyz.sellevia.iteration;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.AttributeMap;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.WeightedLayout;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Two-list picker: attributes move between the 'available' and 'selected' lists with one toggle
 * button, and the selected list can be reordered by dragging or through its popup menu. An
 * attribute is not shown in both lists, because refreshAvailable skips whatever is selected.
 */
final class AttributeSelectionPanel extends BasePanel 
	implements ActionListener, MouseListener, MouseMotionListener, 
	ListSelectionListener
{

	private JList availableList;
	private JList selectedList;

	private DefaultListModel availableModel = new DefaultListModel();
	private DefaultListModel selectedModel = new DefaultListModel();

	/*
	 * Attributes created on the fly for the names which were not
	 * found in the attribute source. They are kept here so that
	 * they can be offered in the lists again.
	 */
	
	private Vector pendingAttributes = new Vector(); 

	private AttributeMap attributeSource;

	/**
	 * Key of the selected attribute names in the settings store
	 */
	private static final int SELECTED_ATTRIBUTES = 200;

	/**
	 * Constructor
	 */
	AttributeSelectionPanel(IterationScopePanel scope)
	{
		super(scope);
		
		// Initialize drag cursor
		
		Image image;
		if((image = this.app.getMessages()
			.getImage("xyz/sellevia/icons/dialogs/drop-cursor.gif")) != null)
		{
			// new Point() puts the cursor hotspot at the top-left corner of the image.
			this.dragCursor = getToolkit().createCustomCursor(image, 
					new Point(), "xyz/sellevia/icons/dialogs/drop-cursor.gif");
		}
		else
		{
			this.dragCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		}
		
		this.attributeSource = getScope().getModifiers();

		/*
		 * Read the currently used attributes and fill-in
		 * the 'selectedModel' collection
		 */

		HashMap store = new HashMap();

		for (String attrName : (List<String>) this.spec.getAttrNameList())
		{
			// The map drops repeated names, so a name saved twice is shown once.
			if (!store.containsKey(attrName))
			{
				/*
				 * If the attribute definition is not found in the
				 * attribute source, a new attribute definition is
				 * created on the fly to add it to the selection list.
				 */

				AttributeDef attrDef;
				if ((attrDef = this.attributeSource
					.findAttributeDef(attrName)) == null)
				{
					// The source does not offer this definition, so without 'pendingAttributes' it
					// would vanish from both lists once it is deselected.
					attrDef = new AttributeDef(attrName);
					
					/*
					 * Remember it in the 'pendingAttributes'
					 * collection to allow further re-indexing.
					 */
					
					this.pendingAttributes.add(attrDef);
				}

				this.selectedModel.addElement(attrDef);
				store.put(attrName, attrDef);
			}
		}

		// Fill in the list of available attributes

		refreshAvailable();

		AttributeCellRenderer renderer = new AttributeCellRenderer();
		this.availableList = new JList(this.availableModel);
		SwingUtils.setPlainFont(this.availableList);
		this.availableList.setCellRenderer(renderer);
		this.availableList.setVisibleRowCount(3);
		this.availableList.setSelectionMode(ListSelectionModel
				.MULTIPLE_INTERVAL_SELECTION);

		// Both lists report selection changes so that the move button can switch its direction.
		this.availableList.addListSelectionListener(this);

		this.selectedList = new JList(this.selectedModel);
		SwingUtils.setPlainFont(this.selectedList);
		this.selectedList.setCellRenderer(renderer);
		this.selectedList.setVisibleRowCount(3);
		this.selectedList.setSelectionMode(ListSelectionModel
				.MULTIPLE_INTERVAL_SELECTION);

		this.selectedList.addListSelectionListener(this);
		// Only the selected list gets mouse handling, because reordering applies to it alone.
		this.selectedList.addMouseListener(this);
		this.selectedList.addMouseMotionListener(this);

		this.moveButton = new JButton(">>");
		this.moveButton.setMargin(new Insets(1, 7, 1, 7));
		// Stays disabled until a row is selected in either list.
		this.moveButton.setEnabled(false);
		this.moveButton.addActionListener(this);

		JPanel availablePanel, buttonPanel, selectedPanel;

		this.setLayout(new WeightedLayout(SwingConstants.HORIZONTAL, 4,
				new int[] { 1, 0, 1 }));

		availablePanel = new JPanel(new BorderLayout(0, 2));
		availablePanel.add(new JLabel("Available attributes:"), BorderLayout.NORTH);
		availablePanel.add(new JScrollPane(this.availableList), BorderLayout.CENTER);
		add(availablePanel);

		buttonPanel = new JPanel(new FormLayout());
		buttonPanel.add(this.moveButton);
		add(buttonPanel);

		selectedPanel = new JPanel(new BorderLayout(0, 2));
		selectedPanel.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
		selectedPanel.add(new JLabel("Selected attributes:"), BorderLayout.NORTH);
		selectedPanel.add(new JScrollPane(this.selectedList), BorderLayout.CENTER);
		add(selectedPanel);
	}
	
	/**
	 * Rebuilds the list from scratch. Call it after every change to selectedModel so the two lists
	 * stay disjoint. Membership is tested with contains(), which uses equals() on AttributeDef.
	 */
	private void refreshAvailable()
	{
		/*
		 * The attributes created on the fly come first, then those
		 * of the attribute source; the selected ones are skipped.
		 */ 
		
		this.availableModel.clear();
		
		for (AttributeDef attr : (Vector<AttributeDef>) this
			.pendingAttributes)
		{
			if (!this.selectedModel.contains(attr))
				this.availableModel.addElement(attr);
		}
		
		for (AttributeDef attr : (List<AttributeDef>) this.attributeSource
			.getSortedAttributes())
		{
			if (!this.selectedModel.contains(attr))
				this.availableModel.addElement(attr);
		}
	}
	
	/* (non-Javadoc)
	 * @see xyz.sellevia.iteration.BasePanel#reloadAttributes()
	 */
	@Override
	protected final void setContext()
	{
		// Reload the attribute source
		this.attributeSource = getScope().getModifiers();
		
		// Re-index the 'pendingAttributes' collection
		
		for (Iterator it = this.pendingAttributes.iterator(); it.hasNext();)
		{
			// Entries are removed through the iterator. Removing from the vector directly inside
			// this loop would throw ConcurrentModificationException.
			AttributeDef attr = (AttributeDef) it.next();
			if(this.attributeSource.findAttributeDef
				(attr.getName()) != null)
			{
				/*
				 * The attribute is defined by the current attribute
				 * source, so it is no longer pending.
				 */
				
				it.remove();
			}
		}
		
		/*
		 * Re-index the 'selectedModel' to match
		 * currently defined attributes
		 */
		
		// Copy current content
		
		AttributeDef[] existedAttributes = new AttributeDef[this.selectedModel.size()]; 
		// Copied into an array first because the model is cleared before the entries are resolved
		// again.
		for(int i = 0; i < this.selectedModel.size(); i++)
		{
			existedAttributes[i] = (AttributeDef) this.selectedModel.get(i);
		}
		
		// Clear the model
		
		this.selectedModel.clear();
		
		for(AttributeDef attr: existedAttributes)
		{
			String attrName = attr.getName();
			AttributeDef selAttr = this.attributeSource.findAttributeDef(attrName);
			if(selAttr == null)
			{
				/*
				 * The attribute was not found in the current attribute
				 * collection, so we: 
				 * 1. keep it if it is an inline one.
				 * 2. or create a new one and add it to the
				 * 'pendingAttributes' list.
				 */
				
				if(attr.isInline())
				{
					// An inline attribute keeps its object and is not made pending, so once
					// deselected it does not return to the available list.
					selAttr = attr;
				}
				else
				{
					// A fresh definition replaces the old one, so no object from the previous
					// source stays in the list.
					selAttr = new AttributeDef(attrName);
					this.pendingAttributes.remove(attr);
					this.pendingAttributes.add(selAttr);
				}
			}
			
			this.selectedModel.addElement(selAttr);
		}

		refreshAvailable();
		
		// Both lists were rebuilt, so any earlier selection no longer applies.
		this.moveButton.setEnabled(false);
	}

	/**
	 * Tracks to the changes of the list selection and toggles
	 * the buttons state accordingly.
	 *
	 * @param evt
	 */
	@Override
	public final void valueChanged(ListSelectionEvent evt)
	{
		Object src = evt.getSource();

		if (src == this.availableList)
		{
			// This check is needed because clearing the other list also fires here with index -1,
			// which would otherwise flip the button text back. Keeping the selection in one list
			// only lets actionPerformed pick the direction.
			if (this.availableList.getSelectedIndex() >= 0)
			{
				this.moveButton.setEnabled(true);
				this.moveButton.setText(">>");
				this.selectedList.clearSelection();
			}

			return;
		}
		else if (src == this.selectedList)
		{
			if (this.selectedList.getSelectedIndex() >= 0)
			{
				this.moveButton.setEnabled(true);
				this.moveButton.setText("<<");
				this.availableList.clearSelection();
			}

			return;
		}
	}
	
    /****************************************************************/
    /*							D	R	A	G							*/
    /****************************************************************/
	
	private AttributeDef dragSource = null;
	private Cursor dragCursor;
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mousePressed(MouseEvent e)
	{
		Object obj = e.getSource();
		
		if(obj != this.selectedList)
			return;
		
		// Popup triggers are tested on both press and release, since platforms differ in which
		// event carries them.
		if(e.isPopupTrigger())
		{
			showPopupMenu(e);
			return;
		}
			
		if(SwingUtilities.isLeftMouseButton(e))
		{
			// The row selected when the left button goes down becomes the item being dragged.
			this.dragSource = (AttributeDef) this
				.selectedList.getSelectedValue();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseReleased(MouseEvent e)
	{
		Object obj = e.getSource();
		
		if(obj != this.selectedList)
			return;
		
		// Ends any drag. A null cursor makes the list use its parent's cursor again.
		this.dragSource = null;
		this.selectedList.setCursor(null);
		
		if(e.isPopupTrigger())
			showPopupMenu(e);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseDragged(MouseEvent e)
	{
		Object obj = e.getSource();
		
		if(obj != this.selectedList)
			return;

		// With one entry there is nothing to reorder, so the drag cursor is not shown either.
		if(this.selectedModel.size() <= 1)
			return;
		
		this.selectedList.setCursor(this.dragCursor);
		
		// While dragging, the list moves its selection to the row under the mouse, so this is the
		// hovered item.
		AttributeDef overItem = (AttributeDef) this
			.selectedList.getSelectedValue();
		
		if(overItem != null)
		{
			if(this.dragSource != null && overItem != this.dragSource)
			{
				// The dragged item is swapped into the hovered row, so it moves one step per row
				// crossed. For example, dragging A down in [A, B, C] gives [B, A, C] over B, then
				// [B, C, A] over C.
				int selectedIdx = this.selectedList.getSelectedIndex();
				int dragIdx = this.selectedModel.indexOf(this.dragSource);
				
				// Replace the items in the ListModel
				this.selectedModel.set(selectedIdx, this.dragSource);
				this.selectedModel.set(dragIdx, overItem);
			}
		}
	}

	
	/* ************************************************************ */
	/*         E M P T Y	M E T H O D S								*/
	/* ************************************************************ */
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseClicked(MouseEvent e) 
	{
		//EMPTY
	}
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseEntered(MouseEvent e)
	{
		//EMPTY
	}
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseExited(MouseEvent e)
	{
		//EMPTY
	}
	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseMoved(MouseEvent e)
	{
		//EMPTY
	}
	
	private void showPopupMenu(MouseEvent e)
	{
		Point popPoint = e.getPoint();
		// Returns -1 only for an empty list. A point below the last row maps to the last row.
		int overIndex = this.selectedList.locationToIndex(popPoint);
		
		if(overIndex < 0)
			return;
		
		// The row is selected first because Move Up and Move Down act on the selected index.
		this.selectedList.setSelectedIndex(overIndex);
		this.selectedList.ensureIndexIsVisible(overIndex);
		this.selectedList.requestFocus();
		
		JPopupMenu pop = new JPopupMenu();

		JMenuItem menuItem = new JMenuItem("Move Up", this.app.config.moveUpIcon);
		menuItem.setActionCommand("Move Up");
		menuItem.addActionListener(this);
		// These enable rules keep newIndex in actionPerformed within 0..size-1.
		menuItem.setEnabled(overIndex > 0);
		pop.add(menuItem);
		
		menuItem = new JMenuItem("Move Down", this.app.config.moveDownIcon);
		menuItem.setActionCommand("Move Down");
		menuItem.addActionListener(this);
		menuItem.setEnabled(overIndex < (this.selectedModel.size() - 1));
		pop.add(menuItem);
		
		SwingUtils.showPopupWithinScreen(
			pop, this.selectedList, popPoint.x, popPoint.y);
	}
	
    /* ************************************************************ */
    /*							B U T T O N S						*/
    /* ************************************************************ */

    private JButton moveButton;

    /**
     * @param evt
     */
    @Override
    public final void actionPerformed(ActionEvent evt)
    {
    	Object source = evt.getSource();

    	if (source == this.moveButton)
    	{
    		if (this.availableList.getSelectedIndex() >= 0)
    		{
    			// Items move from the available list to the end of the selected list.
    			List items = this.availableList.getSelectedValuesList();
    			int[] indices = new int[items.size()];

    			for (Iterator it = items.iterator(); it.hasNext();)
    			{
    				AttributeDef attr = (AttributeDef) it.next();
    				this.selectedModel.addElement(attr);
    			}

    			// Runs after the adds so that the moved items drop out of the available list.
    			refreshAvailable();
    			
    			int cnt = 0;
    			for (Iterator it = items.iterator(); it.hasNext();)
    			{
    				// Indices are looked up only after the model has changed.
    				indices[cnt++] = this.selectedModel.indexOf(it.next());
    			}

				this.selectedList.setSelectedIndices(indices);
    			// indices[0] exists because a selected index was found above.
    			this.selectedList.ensureIndexIsVisible(indices[0]);
    			this.selectedList.requestFocus();
    		}
    		else if (this.selectedList.getSelectedIndex() >= 0)
    		{
    			// Removed items return in refreshAvailable order (pending first, then the sorted
    			// source), not at their former places, so their indices are looked up after the
    			// refresh.
    			List items = this.selectedList.getSelectedValuesList();
    			int[] indices = new int[items.size()];

    			for (Iterator it = items.iterator(); it.hasNext();)
    			{
    				AttributeDef attr = (AttributeDef) it.next();
    				this.selectedModel.removeElement(attr);
    			}

    			// Re-populate the model
    			refreshAvailable();
    			
    			int cnt = 0;
    			for (Iterator it = items.iterator(); it.hasNext();)
    			{
    				indices[cnt++] = this.availableModel.indexOf(it.next());
    			}

				this.availableList.setSelectedIndices(indices);
    			this.availableList.ensureIndexIsVisible(indices[0]);
    			this.availableList.requestFocus();
    		}
    		
    		return;
    	}
    	
    	String command = evt.getActionCommand();

    	int oldIndex = this.selectedList.getSelectedIndex();
    	int newIndex = oldIndex;

    	// Compared by reference. This matches only because the menu items were given these same
    	// literals, which Java interns.
    	if(command == "Move Up")
    	{
    		newIndex--;
    	}
    	else if(command == "Move Down")
    	{
    		newIndex++;
    	}
    	else
    	{
    		return;
    	}
    	
		// Both indices are valid here, since the popup selected this row and enabled only moves
		// that stay in range.
		AttributeDef attr = (AttributeDef) this.selectedList.getSelectedValue();
		
		// Swap the items in the ListModel
		this.selectedModel.set(oldIndex,
				(AttributeDef) this.selectedModel.get(newIndex));
		this.selectedModel.set(newIndex, attr);
    	
		// Update the selection
		this.selectedList.setSelectedIndex(newIndex);
		this.selectedList.ensureIndexIsVisible(newIndex);
		this.selectedList.requestFocus();
    }

    /* ************************************************************ */
    /*							I N P U T							*/
    /* ************************************************************ */
    /**
     * Asks for confirmation when no attributes are selected.
     */
	@Override
	public final boolean verify()
	{
		// An empty selection is allowed, but only after the user confirms it. The user's answer is
		// returned.
		if(this.selectedModel.isEmpty())
		{
			String msg = StringUtil.format("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?", "No attributes selected !");
			return ComponentUtil.requestConfirmation(this.selectedList, msg);
		}
		
		return true;
	}

    /**
     * Passes the selected attributes on.
     */
	@Override
	public final boolean applyChanges()
	{
		int size = this.selectedModel.getSize();
		// List order is kept; the sorting panel asks the user to set the sorting order in this
		// list.
		Vector attrs = new Vector(size);
		
		for(int i = 0; i < size; i++)
		{
			AttributeDef attr = (AttributeDef) this.selectedModel.get(i);
			attrs.add(attr);
		}

		return this.spec.updateAttrRefs(attrs);
	}

    /**
     * Stores the names of the selected attributes.
     */
    @Override
    protected final void writeSettings(IntHashMap store)
    {
    	// Only names are stored, so readSettings resolves them against whatever attribute source
    	// is current at that time.
    	int size = this.selectedModel.getSize();
		Vector<String> attrs = new Vector<String>(size);
		
		for(int i = 0; i < size; i++)
		{
			AttributeDef attr = (AttributeDef) this.selectedModel.get(i);
			attrs.add(attr.getName());
		}

		store.put(SELECTED_ATTRIBUTES, attrs);
    }

    /**
     * Restores the selected attributes by their names.
     */
	@Override
	protected final void readSettings(IntHashMap store)
	{
		Vector<String> attrs = (Vector<String>) store.get(SELECTED_ATTRIBUTES);
		
		this.selectedModel.clear();
		
		for(String attrName: attrs)
		{
			// Each name is resolved against the current source first, then the pending list, then
			// as a new pending definition, so repeated reads reuse the same pending object for a
			// name.
			AttributeDef attr = this.attributeSource
				.findAttributeDef(attrName);
			if(attr == null)
			{
				// Look it up among the pending attributes
				
				for(AttributeDef pending: (Vector<AttributeDef>) this
					.pendingAttributes)
				{
					if(pending.getName().equals(attrName))
					{
						attr = pending;
						break;
					}
				}
				
				if(attr == null)
				{
					/*
					 * Create new attribute here to keep
					 * that attribute available in the list
					 */
					
					attr = new AttributeDef(attrName);
					this.pendingAttributes.add(attr);
				}
			}
			
			this.selectedModel.addElement(attr);
		}
		
		refreshAvailable();
	}

    /**
     * Removes all selected attributes.
     */
	@Override
	protected final void reset()
	{
		this.selectedModel.clear();
		refreshAvailable();
	}

	/**
	 * @return whether any attribute is selected
	 */
	@Override
	protected final boolean isModified()
	{
		if(!this.selectedModel.isEmpty())
			return true;
		
		return false;
	}

}
