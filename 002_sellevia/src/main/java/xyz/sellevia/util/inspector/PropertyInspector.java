/*
 * Shows a PropertyTableModel as a JTable with a name column, a value column and, when the model
 * has an extra column, a default column, and also serves the same items by id through the
 * TypedReader getters. initialize must run once after construction, because it creates the model,
 * columns, renderers and editors that the other methods read. Group rows are shown or hidden by
 * changing an Option's mode and then calling model.rebuildVisible and fireTableDataChanged, after
 * which the code reads item.rowIndex again. Mouse handlers drive these toggles and, through the
 * subclass hooks canEdit and createPopupMenu, row selection and pop-up menus. Registered
 * PropertyListeners hear of selection changes and finished edits, and cell renderers and editors
 * are built by class and cached under a RendererKey.
 */
package xyz.sellevia.util.inspector;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import xyz.sellevia.util.ButtonFactory;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.property.Option;
import xyz.sellevia.util.property.Property;
import xyz.sellevia.util.property.PropertyTable;
import xyz.sellevia.util.property.TypedReader;
import xyz.sellevia.util.property.ValueProvider;
import xyz.sellevia.util.property.ValueStore;

/**
 * The base class for a table-driven editor for name-value pairs.
 */

public class PropertyInspector extends JTable
			implements MouseListener, ListSelectionListener,
						TypedReader {

	/**
	 * Created in initialize; every method that reaches the model assumes initialize has already
	 * run.
	 */
	PropertyTableModel model;	// 추상화된 PropertyItem 모델과 연결
	Border border;

	private Color textColor;	// 텍스트 색상. null이면 컴포넌트 전경색 사용.

	private Color alternateColor;// 선택적인 교번 행 색상

	boolean locked = false;

	private String prefix = null;// 선택적인 이름 프리픽스

	private boolean selectionEnabled = true;

	/**
	 * The pop-up listener saves the flag when a menu opens and restores that saved value when it
	 * closes, so an outer pop-up still reads true after an inner one closes.
	 */
	boolean popupShowing = false;//field updated by InspectorPopupListener

	private boolean initialized = false;

	/**
	 * A value of zero or less leaves the width computed by the superclass unchanged; see
	 * getPreferredSize and getPreferredScrollableViewportSize.
	 */
	private int preferredWidth = 0;
									// 예상되는 표 너비 
	private int visibleRows = 0;// 유효한 값인 경우, 예상되는 높이 스크롤 창을 결정하는 데 사용,

	private Properties properties = null;//If present, display names for items will be
										//looked up using this
	private NameRenderer nameRenderer;	//항목 이름열의 렌더러에 대한 직접 참조
	private ValueRenderer valueRenderer;//항목 값 열의 렌더러에 대한 직접 참조

	/**
	 * Set in mousePressed after a group toggle and cleared on every mouse release.
	 */
	private boolean dragging = false;	//트리 토글 후 마우스 이동 이벤트 처리를 방지하는 플래그

	/**
	 * Short form with no value provider and no offset arrays; one of the initialize overloads must
	 * run before any other method touches the model.
	 */
	public final void initialize(PropertyTable options) {
		initialize(options, null, null, null);
	}

	/**
	 * Class initialization.
	 * Call to finish construction after initial construction and option additions.
	 */
	protected final void initialize(PropertyTable options,
										ValueProvider provider) {
		initialize(options, provider, null, null);
	}

	/**
	 * Order matters here: the prefixes are read before the first lookupWithDefault call uses them,
	 * and setModel runs before the column setup because the column model it builds is what the
	 * getColumn calls index; column 2 is only touched when the model reports an extra column.
	 */
	protected final void initialize(PropertyTable options,
										ValueProvider provider,
											int[] attrOffsets,
												int[] defOffsets) {
		border = BorderFactory.createLineBorder(
					SwingUtils.getTabFocusColor());
		// The base getPrefixes returns null, so lookups use the bare key unless a subclass
		// supplies prefixes.
		prefixes = getPrefixes();

		model = new PropertyTableModel(this, options, provider,
										attrOffsets, defOffsets);
		this.setModel(model);

		// getTextColor falls back to the component foreground only if setTextColor(null) is called
		// later.
		textColor = Color.black;

		this.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

		this.setShowGrid(true);
		this.setCellSelectionEnabled(true);
		this.setRowHeight(23);
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JTableHeader th = this.getTableHeader();
		th.setResizingAllowed(true);
		th.setReorderingAllowed(false);

		TableColumnModel columns = this.getColumnModel();

		nameRenderer = new NameRenderer(this);

		TableColumn nameCol = columns.getColumn(0);
		nameCol.setPreferredWidth(200);
		nameCol.setCellRenderer(nameRenderer);

		setNameColumnTitle(lookupWithDefault("inspector.nameColumn.title",
				"Property"));

		valueRenderer = new ValueRenderer(this);

		TableColumn valueCol = columns.getColumn(1);
		valueCol.setPreferredWidth(400);
		valueCol.setCellRenderer(valueRenderer);
		valueCol.setCellEditor(new ValueEditor(this));

		setValueColumnTitle(lookupWithDefault("inspector.valueColumn.title",
				"Value"));

		if (model.hasExtraColumn()) {
			TableColumn defaultCol = columns.getColumn(2);
			defaultCol.setPreferredWidth(60);
			defaultCol.setCellRenderer(new DefaultColumnCell(this, true));
			defaultCol.setCellEditor(new DefaultColumnCell(this, false));

			setDefaultColumnTitle(lookupWithDefault("inspector.defaultColumn.title",
				"Default"));
		}

		this.addMouseListener(this);

		SwingUtils.installEnterHandlers(this);

		// The visible height is the row count plus three, capped at 15: 4 rows give 7 visible
		// rows, and 20 rows give 15.
		int vrows = model.getRowCount() + 3;
		if (vrows > 15)
			vrows = 15;
		setVisibleRows(vrows);

		// Registering with the shared ToolTipManager lets the table show the hint text set through
		// setHintText.
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	public final void setNameColumnTitle(String name) {
		model.setHeader(0, name);
	}

	public final void setValueColumnTitle(String name) {
		model.setHeader(1, name);
	}

	private void setDefaultColumnTitle(String name) {
		model.setHeader(2, name);
	}

	public final boolean hasDefaultColumn() {
		return model.hasExtraColumn();
	}

	public MeasureUnit getSettings() {
		return null;
	}

	/**
	 * Flags the PropertyInspector as initialized.
	 */
	public final void setInitialized(boolean value) {
		initialized = true;
	}

	public final boolean isInitialized() {
		return initialized;
	}

	/**
	 * Sets the preferred width for this table; it is used for the
	 * preferred size and the scrollable viewport size when greater than zero.
	 */
	public final void setPreferredWidth(int pWidth) {
		preferredWidth = pWidth;
	}
	
	@Override
	public Dimension getPreferredSize() {
		// Only the width is overridden, and only when a positive preferred width was set; the
		// height still comes from the rows.
		Dimension ds = super.getPreferredSize();
		if (preferredWidth > 0)
			ds.width = preferredWidth;
		return ds;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		// With visibleRows at 7 and the row height of 23 set in initialize, the viewport asks for
		// 161 pixels of height.
		Dimension ds = super.getPreferredScrollableViewportSize();
		if (preferredWidth > 0)
			ds.width = preferredWidth;
		if (visibleRows > 0)
			ds.height = getRowHeight() * visibleRows;
		return ds;
	}

	/**
	 * Sets the initial column widths.
	 */
	public final void setColumnWidths(int[] widths) {
		TableColumnModel columns = this.getColumnModel();
		TableColumn nameCol = columns.getColumn(0);
		nameCol.setPreferredWidth(widths[0]);
		TableColumn valueCol = columns.getColumn(1);
		valueCol.setPreferredWidth(widths[1]);
		if (model.hasExtraColumn() == true && widths.length > 2) {
			TableColumn defaultCol = columns.getColumn(2);
			defaultCol.setPreferredWidth(widths[2]);
		}
	}

	/**
	 * Takes the widest name measured by the name renderer over the items from getRows and adds the
	 * intercell spacing twice, once for each side: a widest name of 120 with spacing 1 gives 122.
	 */
	public final int getNameColumnWidth() {
		int maxWidth = 0;
		PropertyItem[] items = model.getRows();
		for (int i = 0, count = items.length; i < count; i++) {
			int w = nameRenderer.measureWidth(items[i]);
			if (maxWidth < w)
				maxWidth = w;
		}
		return maxWidth + (getIntercellSpacing().width << 1);
	}

	/**
	 * Same measurement as getNameColumnWidth, using the value renderer.
	 */
	public final int getValueColumnWidth() {
		int maxWidth = 0;
		PropertyItem[] items = model.getRows();
		for (int i = 0, count = items.length; i < count; i++) {
			int w = valueRenderer.measureWidth(items[i]);
			if (maxWidth < w)
				maxWidth = w;
		}
		return maxWidth + (getIntercellSpacing().width << 1);
	}

	/**
	 * Sets the number of rows to display when layed-out in a scrollable
	 * panel. See initialize method.
	 */
	public final void setVisibleRows(int rows) {
		visibleRows = rows;
	}

	/**
	 * Sets the optional properties object.
	 * If present, display names for items will be
	 * looked up using this.
	 */
	public final void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * The display name is resolved in this order: the optional Properties object, then the bundle
	 * through the prefixes, then the option's label, and finally the raw key itself.
	 */
	protected String getDisplayName(Option item) {
		String key = item.getDisplayName();
		String name;
		String translate;

		if (properties != null) {
			if ((name = properties.getProperty(key)) != null)
				return name;
		}

		if ((translate = lookup(key)) != null)
			return translate;

		if ((name = item.getLabel()) != null)
			return name;

		return key;
	}

	/**
	 * If the optional textColor is set with setTextColor(Color),
	 * then that is the color returned. Otherwise, the foreground
	 * color for this component is returned.
	 */
	public final void setTextColor(Color color) {
		textColor = color;
	}

	public final Color getTextColor() {
		if (textColor != null)
			return textColor;
		else
			return getForeground();
	}

	public final Color getEffectiveTextColor() {
		return getTextColor();
	}
	
	/**
	 * Sets the optional alternate row color.
	 */
	public final void setAlternateColor(Color value) {
		alternateColor = value;
	}

	public final Color getAlternateColor() {
		return alternateColor;
	}

	public final void setLocked(boolean value) {
		locked = value;
	}

	/**
	 * Sets the optional prefix string.
	 */
	public final void setPrefix(String str) {
		prefix = str;
	}

	/**
	 * Returns the prefix, or null if none is set.
	 */
	public final String getPrefix() {
		return prefix;
	}

	/**
	 * Ignores editCellAt calls for the cell that is already being edited.
	 */
	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		if (isEditing() && getEditingRow() == row && getEditingColumn() == column)
			return false;
		return super.editCellAt(row, column, e);
	}

	public final void stopEditing() {
		if (isEditing() == true)
			getCellEditor().stopCellEditing();
	}

	/**
	 * Stopping the active editor first pushes its pending value into the model before anyModified
	 * is asked.
	 */
	public final boolean commitEditing() {
		if (isEditing())
			getCellEditor().stopCellEditing();
		return model.anyModified();
	}

	public final void setPopupShowing(boolean selected) {
		popupShowing = selected;
	}

	/**
	 * Whether the values may be edited; a table that may not is disabled.
	 */
	public final void setEditable(boolean editable) {
		setEnabled(editable);
	}

	/**
	 * The text shown as the table's tool tip.
	 */
	public final void setHintText(String text) {
		setToolTipText(text);
	}

	/**
	 * The object whose properties the table shows (kept with the table as its "source").
	 */
	public final void setSource(Object source) {
		putClientProperty("source", source);
	}

	public final void setSelectionEnabled(boolean selectionEnabled) {
		this.selectionEnabled = selectionEnabled;
	}

	@Override
	public void changeSelection(int row, int column, boolean toggle, boolean extend) {
		if (selectionEnabled) {
			if (column == 0)
				column = 1;//항목 이름에서 항목 값으로 이동
			super.changeSelection(row, column, toggle, extend);
		}
	}

	/**
	 * Integer.MAX_VALUE is never a real row, so while it is held the next selection event always
	 * notifies.
	 */
	private int lastSelectedRow = Integer.MAX_VALUE;
	/**
	 * Notifies the registered listeners when the selected row changes.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);
		int row = getSelectedRow();
		if (row != lastSelectedRow) {
			// getSelectedRow gives -1 when nothing is selected, and listeners then receive a null
			// item.
			PropertyItem selected = (row >= 0 ? model.getVisibleRow(row) : null);
			PropertyEvent ev = new PropertyEvent(this, selected);
			for (int i = listeners.size(); --i >= 0; )
				((PropertyListener) listeners.get(i)).onSelectionChanged(ev);
		}
		lastSelectedRow = (e.getValueIsAdjusting() ? row : Integer.MAX_VALUE);
	}

	public final PropertyItem findRowByName(String key) {
		return model.findRowByName(key);
	}

	/**
	 * The argument is treated as an item id by findRowById; the TypedReader getters below pass
	 * their idm through here.
	 */
	public final PropertyItem getRowAt(int modelRow) {
		return model.findRowById(modelRow);
	}

	/**
	 * Items that are not editable are never selected. A negative rowIndex marks an item that is
	 * not currently visible, so each ancestor's mode is set to 0 and the visible rows are rebuilt
	 * before the index is read again.
	 */
	public final void selectRow(PropertyItem item,
									boolean expandParents) {
		if (item.isEditable() == false)
			return;

		int row;
		if ((row = item.rowIndex) < 0) {
			//Expand parent items to make this row visible
			PropertyItem parent;
			parent = item.parent;
			while (parent != null) {
				parent.descriptor.setMode(0);
				parent = parent.parent;
			}
			// rebuildVisible must run before item.rowIndex is reread, and fireTableDataChanged
			// tells the JTable that the row set has changed.
			model.rebuildVisible();
			model.fireTableDataChanged();
			row = item.rowIndex;
		}

		setRowSelectionInterval(row, row);
		// A selected column of -1 means no column is selected and 0 is the name column, and in
		// both cases the value column is chosen.
		if (getSelectedColumn() <= 0)
			setColumnSelectionInterval(1, 1);

		Rectangle bounds = getCellRect(row, 0, true);
		scrollRectToVisible(bounds);
	}

	public final PropertyItem getSelectedItem() {
		int row = getSelectedRow();
		if (row >= 0)
			return model.getVisibleRow(row);
		else
			return null;
	}

	public final int getItemCount() {
		return model.visibleCount;
	}

	public final void setRowsEditable(int idx, boolean editable) {
		model.setRowsEditable(idx, editable);
	}

	/**
	 * Only groups that have children are toggled. After the mode flips and the visible rows are
	 * rebuilt, the row is reselected (when selection is enabled) and scrolled into view.
	 */
	private void toggleRow(PropertyItem item) {
		if (item.descriptor.isGroup() == false
				|| item.hasChildren() == false)
			return;

		Option group = item.descriptor;

		int row;
		group.toggleMode();
		model.rebuildVisible();
		model.fireTableDataChanged();
		row = item.rowIndex;

		if (selectionEnabled) {
			setRowSelectionInterval(row, row);
			setColumnSelectionInterval(1, 1);
		}

		//Retrieve bounding box for parent and descendents
		Rectangle bounds;
		bounds = getCellRect(row, 0, true);
		// When the group now reports mode off, the scroll rectangle grows over each following row
		// deeper than the item and stops at the first row at the same or a shallower depth.
		if (group.isModeOff()) {
			PropertyItem kid;

			int rows = model.getRowCount();
			int depth = item.depth;
			for (int i = row; ++i < rows; ) {
				kid = model.getVisibleRow(i);
				if (kid.depth <= depth)
					break;
				bounds.add(getCellRect(i, 0, true));
			}
		}
		scrollRectToVisible(bounds);
	}

	public final int getVisibleItemCount() {
		return model.visibleCount;
	}

	/**
	 * Counts only visible items (rowIndex of 0 or more) that are groups with children and whose
	 * mode is off.
	 */
	public final int countTogglable() {
		int count = 0;
		PropertyItem[] items;
		items = model.getRows();
		int i;
		for (i = items.length; --i >= 0; ) {
			PropertyItem item = items[i];
			if (item.rowIndex >= 0) {
				Option group = item.descriptor;
				if (group.isGroup() &&
				item.hasChildren()) {
					if (group.isModeOff())
						count++;
				}
			}
		}
		return count;
	}

	/**
	 * Every group with children whose mode is on is flipped; the model is rebuilt and the table
	 * reset only if at least one group changed.
	 */
	public final void collapseAll() {
		boolean changed = false;
		PropertyItem[] items;
		items = model.getRows();
		int i;
		for (i = items.length; --i >= 0; ) {
			PropertyItem item = items[i];
			Option group = item.descriptor;
			if (group.isGroup() &&
					item.hasChildren()) {
				if (group.isModeOn()) {
					group.toggleMode();
					changed = true;
				}
			}
		}
		if (changed) {
			model.rebuildVisible();
			model.fireTableDataChanged();
		}
	}

	/**
	 * Mirror of collapseAll: flips groups with children whose mode is off, and rebuilds only when
	 * something changed.
	 */
	public final void expandAll() {
		boolean changed = false;
		PropertyItem[] items;
		items = model.getRows();
		int i;
		for (i = items.length; --i >= 0; ) {
			PropertyItem item = items[i];
			Option group = item.descriptor;
			if (group.isGroup() &&
					item.hasChildren()) {
				if (group.isModeOff()) {
					group.toggleMode();
					changed = true;
				}
			}
		}
		if (changed) {
			model.rebuildVisible();
			model.fireTableDataChanged();
		}
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		if (dragging == false)
			super.processMouseMotionEvent(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
	int row;
	PropertyItem item;
		if (SwingUtilities.isRightMouseButton(e)
				|| e.isPopupTrigger()) {
			row = rowAtPoint(e.getPoint());
			item = (row >= 0 ? model.getVisibleRow(row) : null);
			if (canEdit(item)) {
				TableCellEditor editor;
				if (isEditing()) {
					editor = getCellEditor(getEditingRow(), getEditingColumn());
					if (editor.stopCellEditing() == false)
						return;
				}
				if (item != null)
					selectRow(item, true);
				requestFocus();
			}
		}
		// The pop-up trigger is checked on both press and release because platforms differ on
		// which of the two events reports it.
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
		else if (SwingUtilities.isLeftMouseButton(e)) {
			int col;
			Point p;
			p = e.getPoint();
			row = rowAtPoint(p);
			col = columnAtPoint(p);
			if (row >= 0 && col == 0) {
				item = model.getVisibleRow(row);
				Option group = item.descriptor;
				if (group.isGroup()
						&& nameRenderer.isToggleHit(p, row, col, item)) {
					toggleRow(item);
					dragging = true;
				}
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		dragging = false;
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	/**
	 * No pop-up is shown while a cell is being edited, when canEdit rejects the row, or when
	 * createPopupMenu returns null; a fresh InspectorPopupListener is attached to each menu shown.
	 */
	private void showPopup(MouseEvent e) {
		if (isEditing()) {
			return;
		}

		PropertyItem item;
		int row;
		row = rowAtPoint(e.getPoint());
		item = (row >= 0 ? model.getVisibleRow(row) : null);
		if (canEdit(item)) {
			JPopupMenu pop = createPopupMenu(item);
			if (pop != null) {
				pop.addPopupMenuListener(new InspectorPopupListener(this));
				SwingUtils.showPopupWithinScreen(pop, this,
										e.getX(), e.getY());
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)
				&& e.getClickCount() == 2) {
			Point p;
			int row;
			p = e.getPoint();
			row = rowAtPoint(p);
			int col = columnAtPoint(p);
			if (row >= 0 && col <= 1) {
				PropertyItem item = model.getVisibleRow(row);
				Option group = item.descriptor;
				if (group.isGroup()) {
					if (col == 0) {
						if (nameRenderer.isToggleHit(p, row, col, item))
							return;
					}
					else {
						if (item.isTyped()) {
							return;
						}
					}
					toggleRow(item);
				}
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) { }

	@Override
	public void mouseExited(MouseEvent e) { }

	/**
	 * The base class returns false, so right-click selection and pop-up menus do nothing until a
	 * subclass overrides this.
	 */
	protected boolean canEdit(PropertyItem item) {
		return false;
	}

	/**
	 * Creates the appropriate pop-up for the selected row.
	 * Hook method for specific PropertyInspector subclasses.
	 */
	protected JPopupMenu createPopupMenu(PropertyItem option) {
		return null;
	}

	/**
	 * Rebuilds the visible rows and restores the current selection.
	 */
	public final void refresh() {
		PropertyItem selected = getSelectedItem();
		model.rebuildVisible();
		model.fireTableDataChanged();
		if (selected != null)
			selectRow(selected, true);
	}

	/**
	 * Only resets the values; the visible rows are not rebuilt here.
	 */
	public final void reset() {
		model.resetAll();
		model.fireTableDataChanged();
	}

	/**
	 * Returns a new PropertyTable that the model fills through applyOptions.
	 */
	public final PropertyTable createSnapshot() {
		PropertyTable options = new PropertyTable();
		model.applyOptions(options);
		return options;
	}

	public final void loadSnapshot(PropertyTable source) {
		model.refreshFrom(source);
	}

	public final void clearModel() {
		model.unsetAll();
	}

	public final void removeRow(String name) {
		model.clearPrefix(name);
	}

	public final boolean containsName(String name) {
		return model.anyPrefixMatch(name);
	}

	public final boolean isDirty() {
		return model.anyFlagged();
	}

	//***************************************************************
	/**
	 * The ButtonFactory contains the localized strings to display
	 * for each item in the property table.
     */
	private ButtonFactory bundle = null;

	/**
	 * Each child Inspector may specialize the name prefixes used
	 * to lookup each property.
	 */
	private String[] prefixes;

	/**
	 * Returns the localization bundle, creating a default one on first use.
     */
	public ButtonFactory getBundle() {
		if (bundle == null)
			bundle = new ButtonFactory();
		return bundle;
	}

	/**
	 * refresh redraws the rows so their names are looked up in the new bundle; the column titles
	 * chosen in initialize are not looked up again.
	 */
	public final void setBundle(ButtonFactory bundle) {
		this.bundle = bundle;
		refresh();
	}

	public String[] getPrefixes() {
		return null;
	}

	/**
	 * Tries each prefix joined to uid in order and stops at the first hit: with prefixes "a." and
	 * "b." and uid "x" it tries "a.x", then "b.x". With no prefixes only the bare uid is tried.
	 * Returns null when nothing matches.
	 */
	final String lookup(String uid) {
		String translate = null;
		if (prefixes != null) {
			for (int i = 0;
			i < prefixes.length && translate == null;
			i++) {
				translate = getBundle().lookupText(prefixes[i] + uid);
			}
		}
		else {
			translate = getBundle().lookupText(uid);
		}
		return translate;
	}

	/**
	 * Like lookup, but falls back to defaultText; when prefixes exist, the bare uid is never
	 * tried.
	 */
	private String lookupWithDefault(String uid, String defaultText) {
		String translate = null;
		if (prefixes != null) {
			for (int i = 0;
			i < prefixes.length && translate == null;
			i++) {
				translate = getBundle().lookupText(prefixes[i] + uid);
			}
			if (translate == null) {
				translate = defaultText;
			}
		}
		else {
			translate = getBundle().lookupTextOrDefault(uid, defaultText);
		}
		return translate;
	}

	//***************************************************************
	/**
	 * A vector of registered listener objects (or adapters).
	 */
	private Vector listeners = new Vector();

	/**
	 * contains uses equals, so a listener that is already registered is not added a second time.
	 */
	public final void addListener(PropertyListener listener) {
		if (listeners.contains(listener) == false)
			listeners.add(listener);
	}

	/**
	 * Listeners are called from last registered to first, each with the same event.
	 */
	protected final void notifyChanged(PropertyItem modified) {
		PropertyEvent ev = new PropertyEvent(this, modified);
		PropertyListener hook;
		for (int i = listeners.size(); --i >= 0; ) {
			hook = (PropertyListener) listeners.get(i);
			hook.onPropertyEdited(ev);
		}
	}

	protected void notifyValueStored(PropertyItem stored) {
		new PropertyEvent(this, stored);
		for (int i = listeners.size(); --i >= 0; ) {
			listeners.get(i);
		}
	}

	//***************************************************************
	@Override
	public void editingStopped(ChangeEvent e) {
	Object src;
	PropertyItem item = null;
		super.editingStopped(e);
		src = e.getSource();
		if (src instanceof ValueEditor) {
			item = ((ValueEditor) src).getItem();
		}
		else if (src instanceof DefaultColumnCell) {
			item = ((DefaultColumnCell) src).getItem();
		}
		// Listeners are told only when the item's edited flag is set. Clearing the flag
		// afterwards means one edit produces one notification.
		if (item != null && item.edited) {
			notifyChanged(item);
			item.edited = false;
		}
	}

	//***************************************************************
	// TypedReader methods

	@Override
	public final Object getPropertyValue(int idm) {
		PropertyItem item;
		item = getRowAt(idm);
		return item != null ? item.getValue() : null;
	}

	@Override
	public final boolean isSetLocally(int idm) {
		PropertyItem item;
		item = getRowAt(idm);
		return item != null && item.isDefaultShown() == false;
	}

	@Override
	public final boolean isSpecified(int idm) {
		if (isSetLocally(idm))
			return true;
		return model.hasValue(idm);
	}

	@Override
	public final boolean hasEntry(int idm) {
		if (isSetLocally(idm))
			return true;
		return model.hasValue(idm);
	}

	@Override
	public final ValueStore getChild(int key) {
		return hasEntry(key) ? this : null;
	}

	@Override
	public final ValueStore getParentStore() {
		return null;
	}

	@Override
	public final void setParent(ValueStore source) { }

	@Override
	public final String getString(int idm) {
		PropertyItem item;
		item = getRowAt(idm);
		return item != null ? item.getString() : null;
	}

	/**
	 * Gives 0 when no row has the name, as getInt does for an unknown id.
	 */
	public final int getIntByName(String name) {
		PropertyItem item;
		item = findRowByName(name);
		return item != null ? item.getInt() : 0;
	}

	@Override
	public final int getInt(int idm) {
		PropertyItem item;
		item = getRowAt(idm);
		return item != null ? item.getInt() : 0;
	}

	@Override
	public final float getFloat(int idm) {
		PropertyItem item;
		item = getRowAt(idm);
		return item != null ? item.getFloat() : 0f;
	}

	public final boolean getBooleanByName(String name) {
		PropertyItem item;
		item = findRowByName(name);
		return item != null ? item.getBoolean() : false;
	}

	@Override
	public final boolean getBoolean(int idm) {
		PropertyItem item;
		item = getRowAt(idm);
		return item != null ? item.getBoolean() : false;
	}

	@Override
	public final Color getColor(int idm) {
		PropertyItem item;
		Color color = null;
		item = getRowAt(idm);
		if (item != null) {
			Object value = item.getValue();
			if (value instanceof Color)
				color = (Color) value;
		}
		return color;
	}

	public final void setValueAt(int idm, Object value) {
		PropertyItem item;
		item = getRowAt(idm);
		if (item != null)
			item.setValue(value);
	}

	public final PropertyTable getModelItems() {
		return model.getOptions();
	}

	//***************************************************************
	//***** Services for cell renderers and editors
	//***************************************************************

	private RendererKey lookupKey = new RendererKey();
	private HashMap rendererCache = new HashMap();
	private HashMap editorCache = new HashMap();
	private DateFormat dateFormat = null;

	/**
	 * Read once from the model's options and then kept, so later changes to that format are not
	 * seen here.
	 */
	public final DateFormat getDateFormat() {
		if (dateFormat == null)
			dateFormat = getModelItems().getDateFormat();
		return dateFormat;
	}

	/**
	 * Renderers are cached per renderer class, item type and item length. The shared lookupKey is
	 * overwritten for each query, so a clone is stored in the map. A cached renderer keeps the
	 * attribute of the item that created it, and later items with an equal key reuse that
	 * renderer.
	 */
	final CellRenderer getRendererFor(PropertyItem item) {
		CellRenderer renderer;
		Property attr;
		attr = item.getAttribute();
		Class rendererClass = getRendererClass(attr);
		int type = item.getType();
		int auxInfo = item.getLength();
		lookupKey.setKey(rendererClass, type, auxInfo);
		renderer = (CellRenderer) rendererCache.get(lookupKey);
		if (renderer == null) {
			try {
				renderer = (CellRenderer) rendererClass.newInstance();
			}
			catch (Exception ex) { }
			renderer.init(this, attr);
			renderer.setCacheable(true);
			RendererKey key = (RendererKey) lookupKey.clone();
			rendererCache.put(key, renderer);
		}
		return renderer;
	}

	/**
	 * Items that are not typed always use the TypeDefaults editor class; otherwise the class comes
	 * from getEditorClass. Caching works as in getRendererFor.
	 */
	final CellEditor getEditorFor(PropertyItem item) {
		CellEditor editor;
		Property attr;
		attr = item.getAttribute();
		Class tableClass;
		if (item.isTyped() == false)
			tableClass = TypeDefaults.TYPE;
		else
			tableClass = getEditorClass(attr);

		int type = item.getType();
		int auxInfo = item.getLength();
		lookupKey.setKey(tableClass, type, auxInfo);
		editor = (CellEditor) editorCache.get(lookupKey);
		if (editor == null) {
			try {
				editor = (CellEditor) tableClass.newInstance();
			}
			catch (Exception ex) { }
			editor.init(this, attr);
			RendererKey key = (RendererKey) lookupKey.clone();
			editorCache.put(key, editor);
		}
		return editor;
	}

	/**
	 * Multi-valued attributes always get NullTypes. Otherwise the attribute's type code picks the
	 * class: some codes branch on hasValueArray, code 1 branches on its subtype, and any code not
	 * listed falls back to ObjectTypes.
	 */
	protected Class getRendererClass(Property attr) {
		Class rendererClass;

		if (attr.isMultiValued()) {
			rendererClass = NullTypes.TYPE;
		}
		else {
			int type = attr.getType();
			switch (type) {
				case 9:
				case 11:
					rendererClass = StringTypes.TYPE;
					break;
				case 3:
					if (attr.hasValueArray())
						rendererClass = ListTypes.TYPE;
					else
						rendererClass = IntegerCellEditor.TYPE;
					break;
				case 4:
					if (attr.hasValueArray())
						rendererClass = BooleanTypes.TYPE;
					else
						rendererClass = BooleanValues.TYPE;
					break;
				case 1:
					int subtype = attr.getSubtype();
					switch (subtype) {
						case 0x03:
							rendererClass = IntTypes.TYPE;
							break;
						default:
							if (attr.hasValueArray())
								rendererClass = TextTypes.MULTILINE_TYPE;
							else
								rendererClass = ObjectTypes.TYPE;
							break;
					}
					break;
				case 2:
					rendererClass = ShortTypes.TYPE;
					break;
				case 5:
					rendererClass = LongTypes.TYPE;
					break;
				case 6:
					rendererClass = DoubleTypes.TYPE;
					break;
				case 7:
					rendererClass = ColorTypes.TYPE;
					break;
				case 8:
					rendererClass = DateTypes.TYPE;
					break;
				case 12:
					rendererClass = ExtendedTypes.TYPE;
					break;
				default:
					rendererClass = ObjectTypes.TYPE;
					break;
			}
		}
		return rendererClass;
	}

	/**
	 * Maps fewer codes than getRendererClass: multi-valued attributes get NullTypes, and unlisted
	 * codes, including 3, 4 and 12, fall to TypeDefaults.
	 */
	protected Class getEditorClass(Property attr) {
		Class tableClass;
		if (attr.isMultiValued())
			tableClass = NullTypes.TYPE;
		else {
			int type = attr.getType();
			switch (type) {
				case 9:
				case 11:
					tableClass = StringTypes.TYPE;
					break;
				case 1:
					int subtype = attr.getSubtype();
					switch (subtype) {
						case 0x03:
							tableClass = IntTypes.TYPE;
							break;
						default:
							tableClass = TypeDefaults.TYPE;
							break;
					}
					break;
				case 2:
					tableClass = ShortTypes.TYPE;
					break;
				case 5:
					tableClass = LongTypes.TYPE;
					break;
				case 6:
					tableClass = DoubleTypes.TYPE;
					break;
				case 7:
					tableClass = ColorTypes.TYPE;
					break;
				case 8:
					tableClass = DateTypes.TYPE;
					break;
				default:
					tableClass = TypeDefaults.TYPE;
					break;
			}
		}
		return tableClass;
	}

	protected Object getDefaultValue(Property attr) {
		return model.getDefault(attr);
	}

	/**
	 * The keys must be rebuilt exactly as getRendererFor and getEditorFor build them, or remove
	 * would miss the cached entries; a null item is ignored.
	 */
	public final void clearRendererCache(PropertyItem item) {
		if (item != null) {
			Property attr = item.getAttribute();
			int type = item.getType();
			int auxInfo = item.getLength();
			Class rendererClass = getRendererClass(attr);

			//Remove Renderer
			lookupKey.setKey(rendererClass, type, auxInfo);
			rendererCache.remove(lookupKey);

			//Remove Editor - use TypeDefaults.TYPE unless Typed flag on
			Class editorClass;
			if (item.isTyped())
				editorClass = getEditorClass(attr);
			else
				editorClass = TypeDefaults.TYPE;
			lookupKey.setKey(editorClass, type, auxInfo);
			editorCache.remove(lookupKey);
		}
	}

	private String dialogTitle = "Property Inspector";

	public final void setDialogTitle(String title) {
		dialogTitle = title;
	}

	/**
	 * The error dialog is parented to the enclosing dialog when there is one and to the table
	 * otherwise, and uses the title set through setDialogTitle.
	 */
	public final void showMessage(String message) {
		Container parent;
		parent = SwingUtils.getParentDialog(this);
		if (parent == null)
			parent = this;
		JOptionPane.showMessageDialog(parent, message,
										dialogTitle,
										JOptionPane.ERROR_MESSAGE);
	}

}//PropertyInspector
