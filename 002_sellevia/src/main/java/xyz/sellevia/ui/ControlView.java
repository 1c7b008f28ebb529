/*
 * Abstract Swing panel that shows one template element inside a ParagraphPane and lets the user
 * edit it. initView builds the view: it stores the pane and element, installs the component from
 * createContentComponent, sets a three-part border and then calls the afterInit hook. Sizes are
 * converted between pixels and the element's measure units through the pane's context.
 * Resize-handle callbacks may also move width to or from a neighbouring cell. Popup menu items and
 * the properties dialog both report to actionPerformed, which dispatches on the dialog source or
 * the action command.
 */
package xyz.sellevia.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.SegmentedBorder;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.element.ElementBase;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Base class for a view that displays a single template element.
 */
public abstract class ControlView extends SelectablePanel implements ActionListener,
		RowNode {

	/**
	 * Pane holding this view; it supplies the context, selection owner, sibling views and layout
	 * manager used throughout the class.
	 */
	protected ParagraphPane layout;
	protected ElementBase element;
	protected boolean isNew = false;
	/**
	 * Created in initView and given this view's mouse listeners, so presses and clicks on the
	 * content reach the handlers below.
	 */
	private JComponent contentComponent;
	/**
	 * Created by createBorder and refilled by updateBorderInsets; ViewBorder reads its side styles
	 * to decide which gray sides to draw.
	 */
	protected SegmentedBorder borderState = null;
	/**
	 * Null means paintComponent fills nothing; updateBackground sets it.
	 */
	protected Color backgroundColor = null;
	/**
	 * Snapshots of isOptional and getMultiplicity taken in openProperties; onPropertiesClosed
	 * compares them to decide whether the helper layout must run again.
	 */
	private boolean wasEnabled;
	private int wasHidden;


	ControlView() {
	}

	/**
	 * Must run before the view is used, since sizing, toString and the border code all dereference
	 * layout and element. The border is set only after the content component exists, and afterInit
	 * runs last so subclasses see a complete view.
	 */
	protected void initView(ParagraphPane layout, ElementBase item) {
		super.initListeners();

		this.layout = layout;
		this.element = item;
		setLayout(new BorderLayout());
		contentComponent = createContentComponent();
		contentComponent.addMouseListener(this);
		contentComponent.addMouseMotionListener(this);
		add(contentComponent, BorderLayout.CENTER);
		setOpaque(false);
		setBorder(createBorder());
		afterInit();
	}

	/**
	 * borderState is created before the triple border is built because ViewBorder asks it for
	 * styles each time insets are computed.
	 */
	protected Border createBorder() {
		borderState = new SegmentedBorder();

		return SwingUtils.createTripleBorder(
			createSelectionBorder(0, 1)
			, new ViewBorder(this) // gray outline on sides without a border style
			, borderState
		);
	}

	/**
	 * Default content: a top-aligned label showing toString with 3 pixels of padding on each side;
	 * subclasses may return another component.
	 */
	protected JComponent createContentComponent() {
		JLabel label = new JLabel(toString());
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		return label;
	}

	protected void afterInit() { }

	@Override
	public String toString() {
		String text;
		// A non-empty trimmed description is shown, flattened to one line, after the element text;
		// otherwise describeElement chooses the text.
		String description = element.getDescription().trim();

		if (description.length() > 0) {
			text = StringUtil.format("%1% -- %2%"
				, element.toString()
				, StringUtil.flattenLines(description));
		} else {
			text = describeElement();
		}
		return text;
	}

	/**
	 * Elements with a context expression also show its resolved label in braces.
	 */
	protected String describeElement() {
		if (! element.hasContextExpression()) {
			return element.toString();
		} else {
			return StringUtil.format("%1%,  elem={ %2% }"
				, element.toString()
				, ComponentUtil.resolveLabel(element.getContextExpression())
			);
		}
	}

	@Override
	public void setSignAllowed(boolean allowed) {
		layout.getContext().showItemStatus(this, allowed);
	}

	/**
	 * Returns the preferred size computed by the superclass, ignoring the
	 * size configured for the element.
	 */
	protected Dimension defaultPreferredSize() {
		return super.getPreferredSize();
	}

	@Override
	public Dimension getPreferredSize() {
		// Configured sizes are converted to pixels. A non-positive value falls back to the
		// superclass preference on that axis only. The result is then raised to getMinimumSize;
		// for example a 5 pixel width becomes 13 when the horizontal insets sum to less than 13.
		int cellWidth = layout.getContext().convertUnits(element.getWidth());
		int cellHeight = layout.getContext().convertUnits(element.getHeight());

		if (cellWidth <= 0 || cellHeight <= 0) {
			Dimension dim = defaultPreferredSize();
			if (cellWidth <= 0)
				cellWidth = dim.width;
			if (cellHeight <= 0)
				cellHeight = dim.height;
		}

		Dimension minSize = getMinimumSize();
		if (cellWidth < minSize.width)
			cellWidth = minSize.width;
		if (cellHeight < minSize.height)
			cellHeight = minSize.height;

		return new Dimension(cellWidth, cellHeight);
	}

	@Override
	public Dimension getMinimumSize() {
		// The floor is 13 by 23 pixels, or the border insets on each axis if they are larger.
		Insets insets = getInsets();

		int width = Math.max(insets.left + insets.right, 13);
		int height = Math.max(insets.top + insets.bottom, 23);

		return new Dimension(width, height);
	}

	/**
	 * @param forRealign if true, the configured height is ignored and the
	 * preferred height of the view is used instead.
	 */
	final int computeHeight(boolean forRealign) {
		// With forRealign the height starts at 0 and so always comes from defaultPreferredSize.
		// The same 23 pixel or inset floor as getMinimumSize is applied.
		int height = forRealign ? 0
			: layout.getContext().convertUnits(element.getHeight());

		if (height <= 0) {
			Dimension dim = defaultPreferredSize();
			height = dim.height;
		}

		Insets insets = getInsets();

		height = Math.max(height, Math.max(insets.top + insets.bottom, 23));
		return height;
	}

	//--------------------------------------------------------------------------
	// overrides JPanel

	/**
	 * Fills the content background, if any, and draws the border.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		// The background fill covers only the area inside the insets, while the border is painted
		// over the full component bounds.
		Dimension size = getSize();
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;
		int width = size.width - insets.left - insets.right;
		int height = size.height - insets.top - insets.bottom;

		if (backgroundColor != null) {
			g.setColor(backgroundColor);
			g.fillRect(x, y, width, height);
		}

		// paint border...
		Border border = getBorder();
		border.paintBorder(this, g, 0, 0, size.width, size.height);
	}

	/**
	 * Returns true if the element's width or height was changed.
	 */
	final boolean updateSize(int pixelWidth, int pixelHeight) {
		boolean changed = false;
		// Pixels are converted to rounded units and stored only when they differ from the
		// element's float, so a resize that rounds to the same value reports no change.
		MeasureUnit context = layout.getContext().getMeasureUnit();

		float width = context.pixelsToUnitRounded(pixelWidth);
		float height = context.pixelsToUnitRounded(pixelHeight);

		if (width != element.getWidth()) {
			element.setWidth(width);
			changed = true;
		}
		if (height != element.getHeight()) {
			element.setHeight(height);
			changed = true;
		}
		return changed;
	}

	/**
	 * @param pixelWidth  the width in pixels
	 */
	private boolean updateWidth(int pixelWidth) {
		// Used in setHeight both for this view and for its neighbour when width is traded between
		// cells.
		float width = layout.getContext().getMeasureUnit()
			.pixelsToUnitRounded(pixelWidth);
		if (width != element.getWidth()) {
			element.setWidth(width);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true if the element's height was changed.
	 */
	final boolean updateHeight(int height) {
		float newHeight = layout.getContext().getMeasureUnit()
			.pixelsToUnitRounded(height);
		if (newHeight != element.getHeight()) {
			element.setHeight(newHeight);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Type 15 reads the width from the element's property body; every other type uses the pane
	 * model's getVisibility value.
	 */
	final int getConfiguredWidth() {
		int width;

		switch (element.getType()) {
		case 15:
			PropertyNode source = element.getBody();
			width = source.getInt(136318977);
			break;
		default:
			width = layout.getModel().getVisibility();
			break;
		}
		return width;
	}

	final int getConfiguredHeight() {
		int height;

		// Only type 15 reads a stored height; every other type reports 0.
		switch (element.getType()) {
		case 15:
			PropertyNode source = element.getBody();
			height = source.getInt(136318978);
			break;
		default:
			height = 0;
			break;
		}
		return height;
	}

	/**
	 * Returns the element associated with this control.
	 */
	public final ElementBase getElement() {
		return element;
	}

	final int getElementType() {
		return element.getType();
	}

	final boolean isFixed() {
		return element.isOptional();
	}

	final int getIndex() {
		return element.index();
	}

	/**
	 * With a single child, a view is both first and last.
	 */
	private boolean isFirst() {
		return element.index() == 0;
	}

	private boolean isLast() {
		return element.index() == layout.getChildCount() - 1;
	}

	@Override
	public final TemplateFrame getContext() {
		return layout.getContext();
	}

	@Override
	public final SelectionOwner getSelectionOwner() {
		return layout.getSelectionOwner();
	}

	/**
	 * Re-runs the init hook and lays out this view and its parent again.
	 */
	void refreshLayout() {
		// afterInit runs again here, so subclass hooks must tolerate repeated calls.
		afterInit();
		revalidate();
		layout.refreshLayout();
	}

	/**
	 * Reloads the element and updates the background and border.
	 * @param changeStatus
	 *            if true and the element is conditional, the layout is
	 *            refreshed as well.
	 */
	void applyChange(boolean changeStatus) {
		// onAttached runs first so the background and border are read from the element's current
		// properties.
		element.onAttached();
		updateBackground();
		updateBorderInsets();

		if (changeStatus && element.hasEnablingCondition()) {
			refreshLayout();
		}
		// The content component is revalidated before this view so both pick up the new size and
		// text.
		contentComponent.revalidate();
		revalidate();
	}

	//--------------------------------------------------------------------------
	// UI Traits

	/**
	 * Sets the background color from the element's properties.
	 */
	protected final void updateBackground() {
		// Reset first, so a non-type-15 element, or one without a color entry, gets no fill. For
		// subtypes 3 and 22 a true flag property selects a color that takes precedence; otherwise
		// the general color entry is used if present.
		backgroundColor = null;
		if (element.getType() != 15)
			return;

		PropertyNode source = element.getBody();

		switch (element.getSubtypeId()) {
		case 3:
		case 22:
			if (source.getBoolean(68157441)) {
				backgroundColor = source.getColor(68157442);
				return;
			}
			break;
		default:
			break;
		}

		if (source.hasEntry(138412033)) {
			backgroundColor = source.getColor(138412033);
		}
	}

	/**
	 * May be overridden by derived classes to change the sides of the
	 * rendered border.
	 */
	protected void updateBorderInsets() {
		// Elements other than type 15 get no styled sides at all.
		if (element.getType() != 15) {
			borderState.clear();
			return;
		}

		// Side ids in the order ViewBorder reads styles: left, right, top, bottom. A side uses its
		// own id where the view is at that edge, and otherwise the id returned by
		// resolveFallbackId.
		int[] sides = new int[4];

		// is this view (or the non-fixed group containing it) at the start?
		ControlView view = this;
		boolean isGroupOpener;

		// Walk outward while the view is first in its pane and the pane's owner is a fixed
		// AreaScrollView. The result is false as soon as a view is not first. It is true when a pane
		// has no AreaScrollView owner or the group is not fixed.
		while (true) {
			if (! view.isFirst()) {
				isGroupOpener = false;
				break;
			}
			NodeHost host = view.layout.container.getHost();
			if (host.getContainer() instanceof AreaScrollView) {
				view = (AreaScrollView) host.getContainer();
				if (view.element.isOptional()) {
					continue;
				}
			}
			isGroupOpener = true;
			break;
		}

		sides[0] = isGroupOpener ? 139460864
			: element.resolveFallbackId(139460864);

		// is this view (or the non-fixed group containing it) at the end?
		view = this;
		boolean isGroupCloser;

		// Same outward walk as above but using isLast, deciding whether the right side takes its
		// own id.
		while (true) {
			if (! view.isLast()) {
				isGroupCloser = false;
				break;
			}
			NodeHost host = view.layout.container.getHost();
			if (host.getContainer() instanceof AreaScrollView) {
				view = (AreaScrollView) host.getContainer();
				if (view.element.isOptional()) {
					continue;
				}
			}
			isGroupCloser = true;
			break;
		}
		sides[1] = isGroupCloser ? 139461120
			: element.resolveFallbackId(139461120);

		// Top and bottom depend only on the pane's canMoveBackward and canMoveForward.
		sides[2] = layout.canMoveBackward() ? 139461376
			: element.resolveFallbackId(139461376);
		sides[3] = layout.canMoveForward() ? 139461632
			: element.resolveFallbackId(139461632);

		// readSides fills borderState from the element's property body for the four chosen ids.
		borderState.readSides(element.getBody(), sides);
	}

	/** Hook for subclasses. */
	void refreshStockSectionCalls() { }

	/** Hook for subclasses. */
	void refreshTemplateCalls() { }

	/**
	 * Scrolls this control's area into view.
	 */
	final void showOutline() {
		// The rectangle starts at 0,0 in this view's own coordinates and covers its current size;
		// scrolling happens later, not during this call.
		Rectangle rect = new Rectangle(getSize());
		ComponentUtil.scrollRectToVisibleLater(this, rect);
	}

	/**
	 * After a move the view is scrolled into sight, selected in the owner and its status shown as
	 * allowed.
	 */
	void onChildMoved(Vector moved, int orientation) {
		showOutline();

		layout.getSelectionOwner().setSelected(this);
		setSignAllowed(true);
	}

	//--------------------------------------------------------------------------
	// implements RowNode

	@Override
	public final TemplateElement getItem() {
		return element;
	}

	@Override
	public final PropertyNode getType() {
		return element.getBody();
	}

	@Override
	public final RowNode getParentRow() {
		return layout;
	}

	@Override
	public final void updateView() {
		// Reloads the element without the conditional refresh in applyChange, then always
		// refreshes the layout.
		applyChange(false);
		refreshLayout();
	}

	//--------------------------------------------------------------------------
	// overrides MouseAdapter

	@Override
	public void mousePressed(MouseEvent event) {
		// The popup trigger is checked on both press and release because Swing platforms differ in
		// which event carries it.
		super.mousePressed(event);
		showPopupIfTrigger(event);
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		super.mouseReleased(event);
		showPopupIfTrigger(event);
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		// A left double-click opens the properties dialog unless the source is a JButton or a
		// ButtonControl.
		Object item = event.getSource();

		if (SwingUtilities.isLeftMouseButton(event) &&
			event.getClickCount() == 2 && ! (item instanceof JButton) &&
			! (item instanceof ButtonControl)) {
			openProperties();
		}
	}

	private void showPopupIfTrigger(MouseEvent event) {
		if (event.isPopupTrigger()) {
			JPopupMenu menu = createPopupMenu();
			// next, make sure cursor is reset
			layout.getContext().setCursor(null);
			SwingUtils.showPopupWithinScreen(menu, event.getComponent()
				, event.getX(), event.getY());
		}
	}

	/**
	 * Sections in order: new sibling, state, move, resize, clipboard, delete, separated by
	 * dividers; subclasses may override to change them.
	 */
	protected JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		addNewSiblingItem(menu);
		menu.addSeparator();
		addStateItems(menu);
		menu.addSeparator();
		addMoveItems(menu);
		menu.addSeparator();
		addResizeItem(menu);
		menu.addSeparator();
		addCutItem(menu);
		addCopyItem(menu);
		addCloneItem(menu);
		addPasteItem(menu);
		menu.addSeparator();
		addDeleteItem(menu);
		return menu;
	}

	final void addStateItems(JPopupMenu menu) {
		JMenuItem item;
		// The check mark shows the current disabled state; actionPerformed flips it.
		item = new JCheckBoxMenuItem("Disabled", element.isDisabled());
		menu.add(item);
		item.setActionCommand("Disabled");
		item.addActionListener(this);

		item = new JMenuItem("Properties...");
		menu.add(item);
		item.setActionCommand("Properties...");
		item.addActionListener(this);
	}

	final void addNewSiblingItem(JPopupMenu menu) {
		menu.add(layout.createNewControlMenu("New Sibling Control"));
	}

	final void addCutItem(JPopupMenu menu) {
		JMenuItem item = new JMenuItem("Cut");
		menu.add(item);
		item.setActionCommand("Cut");
		item.addActionListener(this);
	}

	final void addCopyItem(JPopupMenu menu) {
		JMenuItem item = new JMenuItem("Copy");
		menu.add(item);
		item.setActionCommand("Copy");
		item.addActionListener(this);
	}

	final void addCloneItem(JPopupMenu menu) {
		JMenuItem item = new JMenuItem("Clone");
		menu.add(item);
		item.setActionCommand("Clone");
		item.addActionListener(this);
	}

	final void addPasteItem(JPopupMenu menu) {
		JMenuItem item = new JMenuItem("Paste Sibling");
		menu.add(item);
		item.setActionCommand("Paste Sibling");
		item.addActionListener(this);
		// Paste is enabled only when the clipboard holds an instance of CONTROL_DATA.
		item.setEnabled(layout.getContext().getClipboard()
			.containsInstanceOf(IconPaths.CONTROL_DATA));
	}

	final void addDeleteItem(JPopupMenu menu) {
		JMenuItem item = new JMenuItem("Delete");
		menu.add(item);
		item.setActionCommand("Delete");
		item.addActionListener(this);
	}

	final void addMoveItems(JPopupMenu menu) {
		JMenuItem item;
		item = new JMenuItem("Move Left",
			layout.getContext().config.moveLeftIcon);
		menu.add(item);
		item.setActionCommand("Move Left");
		item.addActionListener(this);
		// Both move items need at least two children; the move itself wraps around the ends.
		item.setEnabled(layout.getChildCount() > 1);
		item = new JMenuItem("Move Right",
			layout.getContext().config.moveRightIcon);
		menu.add(item);
		item.setActionCommand("Move Right");
		item.addActionListener(this);
		item.setEnabled(layout.getChildCount() > 1);
	}

	final void addResizeItem(JPopupMenu menu) {
		JMenuItem item = new JMenuItem("Resize");
		menu.add(item);
		item.setActionCommand("Resize");
		item.addActionListener(this);
	}

	//--------------------------------------------------------------------------
	// implements ActionListener

	@Override
	public void actionPerformed(ActionEvent event) {
		// case 1: the properties dialog was closed
		if (event.getSource() instanceof TabbedDialog) {

			TabbedDialog dialog = (TabbedDialog) event.getSource();
			// Only OK applies changes; its event comes before the dialog is confirmed.
			if (dialog.isAccepted()) {
				onPropertiesClosed(dialog);
			}
			return;
		}

		// case 2: a popup menu command
		String cmd = event.getActionCommand();

		// Dispatch on the command strings set by the add...Item methods; an unrecognised command
		// does nothing.
		if (cmd == "Properties...") {
			openProperties();
		} else if (cmd == "Disabled") {
			// The element's disabled state is flipped, the status shown as not allowed and flag 2
			// added to the context.
			element.setDisabled(! element.isDisabled());
			setSignAllowed(false);
			layout.getContext().addFlags(2);
		} else if (cmd == "Resize") {

			// Under a ProportionalLayout, an isOptional element asks the helper to relayout its
			// tree, while others ask the pane whether it accepts the height from
			// computeHeight(true). A true answer makes this element's index the split index and
			// marks the document modified. Other layouts only refresh when resetFlags reports a
			// change.
			LayoutManager layoutMgr = layout.getLayoutManager();

			if (layoutMgr instanceof ProportionalLayout) {
				// A fixed element's view must be a AreaScrollView here, or the cast fails.
				boolean needsRealign = element.isOptional() ?
					layout.getHelper().relayoutTree((AreaScrollView) this)
					: layout.canAccept(computeHeight(true));

				if (needsRealign) {
					ProportionalLayout proportional = (ProportionalLayout) layoutMgr;
					proportional.setSplitIndex(element.index());
					layout.getContext().markModified();
				}

			} else if (element.resetFlags()) {
				refreshLayout();
				layout.getContext().markModified();
			}

		} else if (cmd == "Move Left") {

			int index = element.index(), size = layout.getChildCount();
			// Moving left from index 0 wraps to the last index; with 3 children, index 0 goes to
			// 2.
			index = (index > 0) ? index - 1 : size - 1;
			layout.moveChild(this, index);

		} else if (cmd == "Move Right") {

			int index = element.index(), size = layout.getChildCount();
			// Moving right from the last index wraps to 0; with 3 children, index 2 goes to 0.
			index = (index < size - 1) ? index + 1 : 0;
			layout.moveChild(this, index);

		} else if (cmd == "Cut") {
			// Cut stores element.copy() on the clipboard before the view is removed from the pane.
			layout.getContext().getClipboard().setSelection(element.copy(),
				layout.getContext());
			layout.removeChild(this);
		} else if (cmd == "Copy") {
			layout.getContext().getClipboard().setSelection(element.copy(),
				layout.getContext());
		} else if (cmd == "Clone") {
			layout.duplicateChild(this);
		} else if (cmd == "Paste Sibling") {
			layout.pasteChild();
		} else if (cmd == "Delete") {
			layout.removeChild(this);
		}
	}

	//--------------------------------------------------------------------------

	public final void openProperties() {
		// Snapshot taken before the dialog opens so onPropertiesClosed can detect a change.
		this.wasEnabled = element.isOptional();
		this.wasHidden = element.getMultiplicity();

		String format = isNew
			? "Properties of (New) %1%"
			: "Properties of %1%";

		// The title names the type through TYPE_NAMES indexed by getType, so the type must be a
		// valid index of that array.
		String title = StringUtil.format(format,
			TemplateElement.TYPE_NAMES[element.getType()]
		);

		SwingUtils.setWaitCursor((Component) layout.getContext());
		TabbedDialog dialog = createPropertiesDialog(title);

		// The base class returns no dialog, in which case nothing follows the wait cursor.
		// Otherwise the status bar is claimed by this view for as long as completeClose runs, and
		// released afterwards.
		if (dialog != null) {
			dialog.setDialogTitle(title);
			dialog.addDialogListener(this);

			layout.getContext().getStatusBar().claim(this);
			dialog.completeClose(isNew);
			layout.getContext().getStatusBar().release(this);
		}
	}

	protected TabbedDialog createPropertiesDialog(String title) {
		// no dialog by default; subclasses provide one
		return null;
	}

	/**
	 * Called when OK is pressed in the properties dialog. Updates
	 * the layout and the view to the changed properties.
	 */
	protected void onPropertiesClosed(TabbedDialog dialog) {
		// Under a ProportionalLayout, a change in isOptional or multiplicity since openProperties
		// refreshes the snapshot and reruns the helper layout; otherwise the pane is asked to
		// accept the configured height. Either way this index becomes the split index.
		LayoutManager layoutMgr = layout.getLayoutManager();

		if (layoutMgr instanceof ProportionalLayout) {

			if (wasEnabled != element.isOptional() ||
				wasHidden != element.getMultiplicity()) {

				wasEnabled = element.isOptional();
				wasHidden = element.getMultiplicity();
				layout.getHelper().layout(true);
			} else {
				layout.canAccept(computeHeight(false));
			}
			ProportionalLayout proportional = (ProportionalLayout) layoutMgr;
			proportional.setSplitIndex(element.index());
		}
		updateView();
		setSignAllowed(false);

		// Cleared so later dialog titles lose the "(New)" marker.
		isNew = false;
		layout.getContext().markModified();
	}

	@Override
	public final DocumentView getParentContext() {
		return layout.getParentContext();
	}

	/**
	 * Always returns zero insets.
	 */
	@Override
	public final Insets getPadding() {
		return new Insets(0, 0, 0, 0);
	}

	@Override
	public final Insets getMargin() {
		// A fixed 4 pixel margin on every side.
		return new Insets(4, 4, 4, 4);
	}

	/**
	 * Tells whether the resize handle at the given point may be used.
	 */
	@Override
	public final boolean isVisibleAt(int point) {
		// For types 14 and 15, handles 2, 4 and 6 need a following sibling and handles 3, 5 and 7
		// a preceding one. Every other handle, and every other type, is always usable.
		boolean state = true;

		switch (element.getType()) {
		case 14:
		case 15:

			switch (point) {
			// right-side handles need a following control
			case 2:
			case 4:
			case 6:
				state = ! isLast();
				break;
			// left-side handles need a preceding control
			case 3:
			case 5:
			case 7:
				state = ! isFirst();
				break;
			}
			break;
		}
		return state;
	}

	@Override
	public final Dimension getMinSize() {
		return getMinimumSize();
	}

	@Override
	public final Dimension getSizeAt(int point) {
		// The default limit is the pane's content width by the parent context's height. For cells
		// with a neighbour, the width limit is this width plus what the neighbour can give up
		// above its minimum: own 100, neighbour 80 with minimum 13 gives 167.
		Dimension context = new Dimension(layout.getContentWidth()
			, layout.getParentContext().getSize().height);

		switch (element.getType()) {
		case 14:
		case 15:
			ControlView control = null;

			switch (point) {
			case 2:
			case 4:
			case 6:
				control = layout.getChild(element.index() + 1);
				break;
			case 3:
			case 5:
			case 7:
				control = layout.getChild(element.index() - 1);
				break;
			}

			// the width may grow by what the neighbour can give up
			if (control != null) {
				context.width = getWidth() + control.getWidth() - control.getMinimumSize().width;
			}
			break;
		default:
		}
		return context;
	}

	/**
	 * Returns a text describing the given size in the template's units.
	 */
	@Override
	public final String describeHeight(int point, Dimension elementSize) {
		float width, height;

		// Pixels are shown in the context's units, rounded.
		MeasureUnit context = layout.getContext().getMeasureUnit();
		width = context.pixelsToUnitRounded(elementSize.width);
		height = context.pixelsToUnitRounded(elementSize.height);

		// Unless precision is coarse, a stored value replaces the rounded one when both convert to
		// the same pixels, so an unchanged side keeps its exact digits.
		if (! Precision.isCoarse()) {
			float actualValue, displayValue;

			// keep the element's own values where they give the same pixels
			actualValue = element.getWidth();
			displayValue = width;
			if (context.toPixels(displayValue) ==
				context.toPixels(actualValue))
				width = actualValue;

			actualValue = element.getHeight();
			displayValue = height;
			if (context.toPixels(displayValue) ==
				context.toPixels(actualValue))
				height = actualValue;
		}

		String widthString = StringUtil.formatFloat(width);
		String heightString = StringUtil.formatFloat(height);
		String unitString = context.toString();
		String widthLabel = null;

		String aFormat;

		switch (element.getType()) {
		case 15:
			// For cells the width is also shown as a percentage of the pane's content width,
			// rounded to one decimal: 150 of 600 pixels gives 25.
			aFormat = "Cell Width:  %1% %3%  (%4%%),  Cell Height:  %2% %3%";
			widthLabel = StringUtil.formatFloat(MathUtil.round(
				((float) elementSize.width / layout.getContentWidth()) * 100f, 1));
			break;
		default:
			aFormat = "Width:  %1% %3%,  Height:  %2% %3%";
		}
		// For types other than 15, widthLabel stays null and the format has no slot for it.
		return StringUtil.format(aFormat, new String[] {widthString, heightString
			, unitString, widthLabel});
	}

	/**
	 * Applies the given size to the element, and to the neighbouring cell
	 * when a cell is resized.
	 */
	@Override
	public final void setHeight(int point, Dimension elementSize) {
		// For cells, width is traded with the neighbour so their total stays fixed: neighbour 80,
		// self 100 and a new width of 120 leave the neighbour 60. Without a neighbour only the
		// height goes to canAccept. Other types store both sizes directly.
		boolean changed = false;

		switch (element.getType()) {
		case 14:
		case 15:
			ControlView control = null;

			switch (point) {
			case 2:
			case 4:
			case 6:
				control = layout.getChild(element.index() + 1);
				break;
			case 3:
			case 5:
			case 7:
				control = layout.getChild(element.index() - 1);
				break;
			}
			if (control != null) {

				// the neighbour takes what this view gives up or gains
				int nextDelta = control.getWidth() + getWidth() - elementSize.width;

				if (control.updateWidth(nextDelta)) {
					changed = true;
				}
				if (updateWidth(elementSize.width)) {
					changed = true;
				}
			}
			if (layout.canAccept(elementSize.height)) {
				changed = true;
			}
			break;
		default:
			if (updateSize(elementSize.width, elementSize.height)) {
				changed = true;
			}
		}

		// only refresh the overall layout when there's change...
		if (changed) {
			// On change the document is marked modified, this view revalidated at once and the
			// pane laid out later on the event thread through ViewRefreshTask.
			layout.getContext().markModified();
			revalidate();
			EventQueue.invokeLater(new ViewRefreshTask(this));
		}
	}
}
