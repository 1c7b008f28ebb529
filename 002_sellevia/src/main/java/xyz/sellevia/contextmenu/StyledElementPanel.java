/*
 * Base panel that puts a ValuePropertyEditor in a scroll pane, optionally split with a side
 * component, and listens to it. initView must run once before other methods, because content is
 * created there; subclasses using the one-argument constructor call it themselves. actionPerformed
 * opens a StylesDialog for the style menu commands. When that dialog reports changes, it commits
 * edits, refreshes the layout and sends a "styles" event. refresh, resetContent, restoreDefaults
 * and readSettings all end in onContentChanged.
 */
package xyz.sellevia.contextmenu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.Style;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.ui.formatting.StylesDialog;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.inspector.PropertyListener;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.PropertyTable;
import xyz.sellevia.util.property.ValueProvider;

/**
	A base class for the style property panels. It shows the properties
	in a {@link ValuePropertyEditor} and handles the style management actions.
*/
public class StyledElementPanel extends SettingsPanel
	implements PropertyListener
{
	/**
	 * Created in initView and null until then.
	 */
	protected ValuePropertyEditor content;
	
	public StyledElementPanel(TemplateFrame l,
		PropertyNode propertyHandle, ValueProvider valueProvider,
		int[] areas, int[] showing)
	{
		super(l);
		initView(propertyHandle, valueProvider, areas, showing);
	}
	
	public StyledElementPanel(TemplateFrame l,
		PropertyNode propertyHandle, 
		int[] areas, int[] showing)
	{
		super(l);
		initView(propertyHandle, null, areas, showing);
	}
	
	protected StyledElementPanel(TemplateFrame l)
		{ super(l); }
		
	public String getTabName()
		{ return "03101530"; }
	
	/**
	 * The two public constructors call this from the superclass constructor, before subclass field
	 * initializers run. createSideComponent and onInitialized are called from here, with
	 * onInitialized last.
	 */
	protected final void initView(PropertyNode propertyHandle,
		ValueProvider valueProvider,
		int[] areas,
		int[] showing)
	{
		setLayout(new BorderLayout());
		
		content = new ValuePropertyEditor(
			app,
			propertyHandle,
			valueProvider,
			areas,
			showing);
		
		content.addListener(this);
			
		JScrollPane scrollPane = new JScrollPane(content);
		scrollPane.getViewport().setBackground(getBackground());
		
		JComponent header = createSideComponent();
		
		if (header != null)
		{
			// With a side component, the table is set to 13 visible rows.
			content.setVisibleRows(13);
			
			ColorUIResource shade = MetalLookAndFeel.getControlDarkShadow(); 
			ColorUIResource light = MetalLookAndFeel.getControlHighlight();
			Border inner = SwingUtils.createFourColorBorder(null,
				null, light, light);
			Border outer = SwingUtils.createFourColorBorder(shade, shade, shade, shade);
			
			header.setBorder(SwingUtils.createPairBorder(inner, outer));
			
			JSplitPane splitPane = new JSplitPane(
				JSplitPane.VERTICAL_SPLIT, scrollPane, header);
			splitPane.setBorder(null);
			SwingUtils.trimDividerBorder(splitPane);
			
			// Example: a 4-row table gets weight .5 and a 10-row table gets .85.
			SwingUtils.setSplitResizeWeight(splitPane, (content.getRowCount()
				<= 6) ? .5 : .85, 1);
			
			add(splitPane, BorderLayout.CENTER);
		}
		else
			add(scrollPane, BorderLayout.CENTER);
		
		setBorder(BorderFactory.createEmptyBorder(2,2,1,1));
		
		onInitialized();
	}
	
	protected void onInitialized() {}
	
	protected JComponent createSideComponent() { return null; }
	
	protected void onContentChanged() {}
	
	/**
	 * Empty by default. Subclasses call super first and then switch on the property id.
	 */
	public void onPropertyEdited(PropertyEvent e) {}
	
	/**
	 * Selection events are ignored here; subclasses react to edits in onPropertyEdited.
	 */
	public final void onSelectionChanged(PropertyEvent e) {}
	
	public final ValuePropertyEditor getContentView()
		{ return content; }
	
	public void refresh()
	{
		content.refresh();
		onContentChanged();
	}
	
	public final void resetContent()
	{
		content.reset();
		onContentChanged();
	}
	
	protected void refreshState() { refresh(); }
	
	public boolean supportsDefaults() { return true; }
	
	/**
	 * Commits pending edits and returns whatever commitEditing reports.
	 */
	public boolean hasChanged() { return content.commitEditing(); }
	
	public void actionPerformed(ActionEvent e)
	{
		BaseDialog window = getDialog();
		
		String action = e.getActionCommand();
		
		// Commands are compared by identity, so they must be the same String instances, such as
		// the literals set on the menu items.
		if (action == "Styles...")
		{
			// Pending edits are committed so the panel's values are stored before the dialog
			// opens.
			content.commitEditing();
			
			StylesDialog dialog =
				new StylesDialog(window);
			
			// Registers this panel so that events whose source is the dialog reach the
			// StylesDialog branch below.
			dialog.addDialogListener(this);
			dialog.show();
			
			return;
		}
		else if (action == "Copy to New Style...")
		{
			content.commitEditing();
			
			StylesDialog dialog =
				new StylesDialog(window);
			
			dialog.addDialogListener(this);
			
			// The source must be the menu item built with a Style.styleClass Integer, or these casts
			// fail.
			int type = ((Integer)((JMenuItem)
				e.getSource()).getClientProperty(
				Style.styleClass)).intValue();
	
			// The copy task is queued before show and runs later on the event queue.
			EventQueue.invokeLater(new StyleCopyTask(this, type, dialog));
			
			dialog.show();
			
			return;
		}
		else if (e.getSource() instanceof StylesDialog)
		{
			StylesDialog 
				styleDialog = (StylesDialog)
			
				e.getSource();
			
			// Only a dialog reporting changes triggers the commit, the layout refresh and the
			// "styles" event, which HorizontalRuleEditor checks for in handleEvent.
			if (styleDialog.hasChanges())
			{
				content.commitEditing();
				app.refreshLayout();
				sendEvent("styles");
			}
			
			return;
		}
		
		// Other commands go to SettingsPanel.
		super.actionPerformed(e);
	}
	
	/**
	 * The snapshot is stored under key 0, which readSettings reads back.
	 */
	protected void writeSettings(IntHashMap settings)
		{ settings.put(0, content.createSnapshot()); }

	protected void readSettings(IntHashMap settings)
	{
		// Expects the PropertyTable that writeSettings stored under key 0.
		content.loadSnapshot(
			(PropertyTable)settings.get(0));
		refresh();
	}
	
	/**
	 * Adds the value commands of the selected row (Reset, Copy and Paste Value), which the
	 * inspector handles.
	 */
	protected final void addEditItems(JPopupMenu menu)
	{
		PropertyItem item = content.getSelectedItem();
		if (item == null)
			return;
		// Reuses the entries of the inspector's own popup for that row. In Swing, adding them here
		// moves them out of that popup.
		Component[] items = content.createPopupMenu(item).getComponents();
		for (int i = 0; i < items.length; i++)
			menu.add(items[i]);
	}
	
	/**
	 * Adds only the reset item.
	 */
	protected final void addValueItems(JPopupMenu menu)
		{ addResetItem(menu); }
	
	protected final void addStyleItems(JPopupMenu menu)
	{
		addCopyItem(menu);
		addPasteItem(menu);
	}
	
	public void restoreDefaults()
	{
		content.reset();
		refresh();
	}
	
	/**
	 * HorizontalRuleEditor uses this to enable copying to a new style.
	 */
	public boolean hasValues()
		{ return content.isDirty(); }
}
