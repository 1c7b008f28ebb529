/*
 * Shows one paragraph of the template view as a Swing row whose children are ControlView editors,
 * one per element of its FlexContainer model. init builds the children and a stack of borders, and
 * setNew reads the element kind on each refresh: kind 13 hands layout to a ProportionalLayout
 * driven by a BoxLayoutSolver, and every other kind uses a WrapLayout with padding, background and
 * side borders read from properties. Insert, remove, move, duplicate, paste and new-control
 * commands change the Swing component list and the model list at the same index and then mark the
 * frame modified. The resize-handle methods map positions 0 to 3 onto padding sides and write the
 * dragged values back, either to the matching row node or to the element's margins.
 */
package xyz.sellevia.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;

import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.element.ElementBase;
import xyz.sellevia.element.GroupElement;
import xyz.sellevia.element.FlexContainer;
import xyz.sellevia.element.FloatPadding;
import xyz.sellevia.element.RepeatingSection;
import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.element.SectionElement;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.formatting.FormattingPage;
import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.PaddingBorder;
import xyz.sellevia.renderer.SegmentedBorder;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.ui.target.HypertextGroup;
import xyz.sellevia.util.CompositeBorder;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

// Row of the template view showing a paragraph and the controls it contains.
public final class ParagraphPane extends AbstractRow
{
	/**
	 * The context node, cast on init; its element order is kept equal to the order of the child
	 * components, which is why every child edit touches both.
	 */
	private FlexContainer model;
	/**
	 * Always this pane after init, so layout and child calls act on the row itself.
	 */
	private Container panel;
	
	/**
	 * Element kind seen by the previous setNew, compared with the new kind to detect a switch into
	 * or out of kind 13.
	 */
	private int mode;
	
	ParagraphPane()
	{
	}
	
	
	@Override
	protected final void init(AreaRowPanel parent, xyz.sellevia.element.TemplateNode context)
	{
		super.init(parent, context);
		model = (FlexContainer) context;
		mode = context.getSubtypeId();
		
		// Children are created in model order, so component index i shows model element i.
		panel = this;
		for (ElementBase node : (List<ElementBase>) model.getElements()) {
			panel.add(createChild(node));
		}
		
		// Border order matters: paintComponent, mousePressed, getPointAt and getDimensionAt sum
		// the insets of the first two borders, and getOrigin and getInnerSize sum the first three.
		contentBorder = new SegmentedBorder();
		paddingBorder = new FrameBorder(this);
		paddingInsets = new PaddingBorder();
		setBorder(new CompositeBorder(new Border[] {
			contentBorder, paddingBorder, paddingInsets, createSelectionBorder(0, 1)
		}));
		// Not opaque because paintComponent fills only the area inside the content and frame
		// borders; the parent must show around it.
		setOpaque(false);
	}
	
	
	final FlexContainer getModel()
	{
		return model;
	}
	
	
	/**
	 * Keeps a floor of the insets plus 23 pixels, e.g. insets 4 and 4 with a preferred height of
	 * 10 give 31; a null size is passed through.
	 */
	@Override
	public final Dimension getPreferredSize()
	{
		Dimension size;
		if ((size = super.getPreferredSize()) != null) {
			final Insets insets = getInsets();
			final int minHeight = insets.top + insets.bottom + 23;
			size = new Dimension(
				size.width, Math.max(size.height, minHeight)
			);
		}
		return size;
	}
	
	
	/**
	 * With a WrapLayout the height is measured as if wrapped within w; any other layout falls back
	 * to the plain preferred height, which ignores w; the same 23-pixel floor applies.
	 */
	@Override
	final int getRowHeight(final int w)
	{
		final Container panel = this.panel;
		final int height;
		final LayoutManager lm = panel.getLayout();
		if (lm instanceof WrapLayout) {
			height = ((WrapLayout) lm).preferredSizeWithin(panel, w).height;
		} else {
			final Dimension size;
			height = (size = super.getPreferredSize()) != null ? size.height : 0;
		}
		
		final Insets insets = getInsets();
		return Math.max(height, insets.top + insets.bottom + 23);
	}
	
	
	final LayoutManager getLayoutManager()
	{
		return panel.getLayout();
	}
	
	
	@Override
	protected final void paintComponent(Graphics graphics)
	{
		Dimension size = getSize();
		Insets insets = SwingUtils.sumBorderInsets(this,
			new Border[] {contentBorder, paddingBorder});
		// The fill rectangle reaches one pixel past the inner edge of the frame border on each
		// side; getPointAt and getDimensionAt return the same rectangle.
		int x = insets.left - 1;
		int y = insets.top - 1;
		int width = size.width - insets.left - insets.right + 2;
		int height = size.height - insets.top - insets.bottom + 2;
		graphics.setColor(backgroundColor);
		graphics.fillRect(x, y, width, height);
		if (!hasBackground) {
			// diagonal hatching marks a paragraph without its own background
			graphics.setColor(gridColor);
			// Index i runs along the diagonals every 5 pixels; with width 20 and height 10 and i =
			// 15, the start moves to the bottom edge at x + 6, y + 9 and the end stays on the top
			// edge at x + 15, y.
			int last = width + height - 1;
			for (int i = 0; i < last; i += 5) {
				int x1;
				int y1;
				if (i < height) {
					x1 = x;
					y1 = y + i;
				} else {
					x1 = x + i - height + 1;
					y1 = y + height - 1;
				}
				int x2;
				int y2;
				if (i < width) {
					x2 = x + i;
					y2 = y;
				} else {
					x2 = x + width - 1;
					y2 = y + i - width + 1;
				}
				graphics.drawLine(x1, y1, x2, y2);
			}
		}
		// Painted last so the borders and the selection mark lie on top of the fill and hatching.
		getBorder().paintBorder(this, graphics, 0, 0, size.width, size.height);
	}
	
	
	final int getContentWidth()
	{
		Insets insets = getInsets();
		int x = container.getAvailableWidth();
		// Available width of the container minus the value of view.getIndex() and the left and
		// right insets.
		return x - (view.getIndex() + insets.left + insets.right);
	}
	
	
	final Color getBackgroundColor()
	{
		return backgroundColor;
	}
	
	
	/**
	 * Package-visible, unlike its sibling borders; updateState and setNew clear it, and setNew
	 * fills it from property sides.
	 */
	SegmentedBorder contentBorder;
	private Border paddingBorder;
	private PaddingBorder paddingInsets;
	private Color backgroundColor;
	/**
	 * False makes paintComponent hatch the fill with gridColor.
	 */
	private boolean hasBackground;
	private Color gridColor;
	
	
	@Override
	final void setNew(final boolean fieldCreated)
	{
		// The mode is re-read from getElementKind() on every call, so a value set in init only
		// matters as the previous mode of the first call.
		final int prevMode = mode;
		mode = getElementKind();
		
		// switching to or from the cell layout needs a full rebuild
		if (mode != prevMode
			&& (mode == 13 || prevMode == 13))
		{
			container.getController().updateView();
			return;
		}
		
		if (mode == 13)
		{
			updateState();
		}
		else
		{
			// br stays null for kind 8 when the row is a block row that is not type fifteen; in
			// that case there is no side border and no own background.
			PropertyNode br = null;
			
			if (getElementKind() == 8)
			{
				if (!isBlockRow() || isTypeFifteen()) {
					br = ComponentUtil.findMatchingNode((RowNode) this).
						getType();
				}
			}
			else
			{
				br = element.getBody();
			}
			
			updatePadding();
			
			// Property 68157441 marks an own background and 68157442 holds its colour; without it
			// the host colour is used, or the configured white when the host has none.
			if (br == null || !br.hasEntry(68157441)) {
				hasBackground = false;
				backgroundColor = container.getHost().getBackgroundColor();
				if (backgroundColor == null) {
					backgroundColor = getContext().config.whiteColor;
				}
			} else {
				hasBackground = true;
				backgroundColor = br.getColor(68157442);
			}
			
			if (br != null) {
				contentBorder.readSides(br,
					ElementProperties.paragraphBorderIds);
			} else {
				contentBorder.clear();
			}
			
			// Created once and reused, and set only when it differs from the current layout, so
			// later calls do not swap layouts.
			if (childLayout == null) {
				childLayout = new WrapLayout(this, 1, 1);
			}
			if (panel.getLayout() != childLayout) {
				panel.setLayout(childLayout);
			}
			// Visibility 0, 1 or 2 selects the same alignment number; the array allows only these
			// three.
			childLayout.setAlignment(new int[] {
				0,
				1,
				2
			}[element.getVisibility()]);
			panel.validate();
		}
		
		
		// Picks a grey from the background luminance band, e.g. luminance 100 falls in the third
		// band and gives grey 153, while anything above 238 gives 221.
		final int l = SwingUtils.getLuminance(backgroundColor);
		final int c; // grid-color
		if (l <= 19) {
			c = 51;
		} else if (l <= 70) {
			c = 102;
		} else if (l <= 121) {
			c = 153;
		} else if (l <= 172) {
			c = 204;
		} else if (l <= 238) {
			c = 255;
		} else {
			c = 221;
		}
		this.gridColor = new Color(c, c, c);
		
		
		// children need to refresh
		for (int i = panel.getComponentCount(); --i >= 0;) {
			ControlView child = (ControlView) panel.getComponent(i);
			child.applyChange(true);
		}
		
		super.setNew(fieldCreated);
	}
	
	
	private WrapLayout childLayout = null;
	private ProportionalLayout spacingLayout = null;
	
	/**
	 * Prepares kind 13: a new BoxLayoutSolver is made unless the host is a fixed ControlView or
	 * the current solver already has this pane as its root.
	 */
	final void updateState()
	{
		NodeHost container = this.container.getHost();
		if (!(container instanceof ControlView
			&& ((ControlView) container).isFixed()) &&
			(dropHelper == null || !dropHelper.isRootNode(this)))
		{
			dropHelper = new BoxLayoutSolver(this);
		}
		
		if (spacingLayout == null) {
			spacingLayout = new ProportionalLayout(this, 0);
		}
		// Borders, padding and own background are cleared only when the layout switches, i.e. once
		// on entering kind 13; later calls only refresh the background colour.
		if (panel.getLayout() != spacingLayout) {
			panel.setLayout(spacingLayout);
			if (dropHelper != null && dropHelper.isRootNode(this)) {
				dropHelper.layout(false);
			}
			
			contentBorder.clear();
			paddingInsets.clearInsets();
			hasBackground = false; 
		}
		
		backgroundColor = container.getBackgroundColor();
		if (backgroundColor == null) {
			backgroundColor = getContext().config.whiteColor;
		}
	}
	
	
	// true when nothing visible precedes this paragraph
	final boolean isAtStart()
	{
		ParagraphPane pane = this;
		AreaRowPanel row;
		// Moves outward through enclosing panes while the host is a fixed AreaScrollView; a host
		// that is not fixed ends the search with true.
		while (true) {
			if ((row = pane.container).getSection().hasTypeInRange(0, pane.getIndexInParent())) {
				return false;
			}
			if (!(row.getHost() instanceof AreaScrollView)) {
				break;
			}
			AreaScrollView control;
			if (!(control = (AreaScrollView) row.getHost()).isFixed()) {
				return true;
			}
			pane = control.layout;
		}
		RepeatingSection section;
		// Then climbs the template elements until subtype 4 or a parent that is not a
		// GroupElement; in a root group a header with a value counts as preceding content, and in
		// a footer group a non-empty body does.
		for (TemplateElement node = row.getHost().getContainer().getItem();
			node.getSubtypeId() != 4 && node.getParentSection() instanceof GroupElement; node = section)
		{
			GroupElement list;
			if ((list = (GroupElement) node.getParentSection()).hasTableRowsBetween(0, list.indexOfElement(node))) {
				return false;
			}
			if (!(list.getParentContext() instanceof RepeatingSection)) {
				break;
			}
			section = (RepeatingSection) list.getParentContext();
			if (list.isRoot()) {
				if (section.hasHeader() && section.getHeader().hasValue()) {
					return false;
				}
			} else if (list.isFooter() && section.getBodyGroup().hasValue()) {
				return false;
			}
		}
		return true;
	}
	
	
	// true when nothing visible follows this paragraph
	final boolean isAtEnd()
	{
		ParagraphPane pane = this;
		AreaRowPanel row;
		while (true) {
			// Mirror of isAtStart: looks from the next index to the end of the section.
			if ((row = pane.container).getSection().hasTypeInRange(pane.getIndexInParent() + 1, Integer.MAX_VALUE)) {
				return false;
			}
			if (!(row.getHost() instanceof AreaScrollView)) {
				break;
			}
			AreaScrollView control;
			if (!(control = (AreaScrollView) row.getHost()).isFixed()) {
				return true;
			}
			pane = control.layout;
		}
		RepeatingSection section;
		// Same climb as isAtStart, but a root group checks the footer and a header group checks
		// the body.
		for (TemplateElement node = row.getHost().getContainer().getItem();
			node.getSubtypeId() != 4 && node.getParentSection() instanceof GroupElement; node = section)
		{
			GroupElement list;
			if ((list = (GroupElement) node.getParentSection()).hasTableRowsBetween(list.indexOfElement(node) + 1, Integer.MAX_VALUE)) {
				return false;
			}
			if (!(list.getParentContext() instanceof RepeatingSection)) {
				break;
			}
			section = (RepeatingSection) list.getParentContext();
			if (list.isRoot()) {
				if (section.hasFooter() && section.getFooter().hasValue()) {
					return false;
				}
			} else if (list.isHeader() && section.getBodyGroup().hasValue()) {
				return false;
			}
		}
		return true;
	}

	
	final boolean canMoveBackward()
	{
		return !isAtStart();
	}
	
	
	final boolean canMoveForward()
	{
		return !isAtEnd();
	}
	
	
	/**
	 * Set only by updateState, so the methods that call it directly assume kind 13 has been set
	 * up.
	 */
	BoxLayoutSolver dropHelper = null;
	int anchorX;
	int anchorY;
	int spacing;
	int insertIndex;
	int depth;
	
	
	public final BoxLayoutSolver getHelper()
	{
		return dropHelper;
	}
	
	
	/**
	 * Asks the solver to relayout this pane from row leadRow; needs dropHelper set.
	 */
	final boolean canAccept(int leadRow)
	{
		return dropHelper.relayoutNode(this, leadRow);
	}
	
	
	public final int getDepth()
	{
		return depth;
	}
	public final float getZoom()
	{
		return dropHelper.getNodeSize(this);
	}
	
	
	@Override
	protected final void onDialogDone(TabbedDialog dialog)
	{
		// In kind 13, a dirty tab "03101543" only updates the solver row at insertIndex; any other
		// case rebuilds the whole view.
		if (getElementKind() == 13
			&& dialog.findTab("03101543").isDirty())
		{
			dropHelper.updateRow(insertIndex);
			return;
		}
		updateView();
	}
	


	/**
	 * Maps element types 12 to 18 to their view class and initialises the view with this pane as
	 * parent; callers only pass types in that range.
	 */
	private ControlView createChild(ElementBase element)
	{
		ControlView child;
		switch (element.getType())
		{
			case 12:
				child = new TextNodeView();
				break;
			case 13:
				child = new ValuePanel();
				break;
			case 14:
				child = new SeparatorDescriptor();
				break;
			case 15:
				child = new ImageFieldRow();
				break;
			case 16:
				child = new AreaScrollView();
				break;
			case 17:
				child = new CallStockSectionMenu();
				break;
			case 18:
				child = new CallTemplateNodeView();
				break;
			default:
				child = null;
				break;
		}
	
		child.initView(this, element);
		
		return child;
	}
	
	
	/**
	 * The caller must already have inserted the element into the model at the same index; kind 13
	 * then relayouts (fixed child) or redistributes before moving the split index to the new
	 * child.
	 */
	private void insertChild(final ControlView child, int index)
	{
		panel.add(child, index);
		
		child.applyChange(false);
				
		final int siblings;
		if ((siblings = getElementKind()) == 13) {
			if (child.isFixed()) {
				dropHelper.layout(true);
			} else {
				dropHelper.distribute(true);
			}
			
			spacingLayout.setSplitIndex(index);
			updateView();
		}
		refreshLayout();
	}
	
	
	final void removeChild(final ControlView child)
	{
		panel.remove(child);
		
		if (getElementKind() == 13) {
			if (child.isFixed()) {
				dropHelper.layout(true);
			}
			
			// Index is read from the model before removal; removing the last of three children
			// gives index 2, count 2, so index becomes 1 and the split index 0; with no children
			// left the split index is left alone.
			int index = model.indexOf(
				child.getElement());
			
			model.remove(child.getElement());
			getContext().markModified();

			int count; 
			if ((count = panel.getComponentCount()) > 0) {
				if (index == count) {
					index--;
				}
				spacingLayout.setSplitIndex(index - 1);
			}
			updateView();
		}
		else
		{
			model.remove(child.getElement());
			getContext().markModified();
		}
		
		refreshLayout();
	}
	
	
	/**
	 * index is a position after the child has been removed, used the same way for panel and model.
	 */
	final void moveChild(ControlView child, int index)
	{
		panel.remove(child);
		panel.add(child, index);
		
		model.remove(child.getElement());
		model.insertAt(index, child.getElement());
		getContext().markModified();
		
		if (getElementKind() == 13) {
			updateView();
		}
		
		refreshLayout();
		
		child.showOutline();
	}
	
	
	/**
	 * The copy goes right after the original with its flags reset, and is added to model and panel
	 * at that index.
	 */
	final void duplicateChild(ControlView child)
	{
		final ElementBase element = (ElementBase)
			child.getElement().copy();
		element.resetFlags();
		
		int index = child.getIndex()+1;
		model.insertAt(index, element);
		getContext().markModified();
		
		ControlView dup = createChild(element);
		insertChild(dup, index);
		dup.select();
		dup.showOutline();
	}
	
	
	final void pasteChild()
	{
		if (!getContext().confirmValues()) {
			return;
		}
		
		// Pastes after the selected control, or at position 0 when the selection is not a control.
		Selectable owner = getSelectionOwner().getSelected();
		int index = owner instanceof ControlView
			? ((ControlView) owner).getIndex() + 1 : 0;

		ElementBase source = (ElementBase)
			getContext().getClipboard().getFirstItem();

		// Only a copy of the first clipboard item is inserted, so the clipboard can be pasted
		// again.
		ElementBase element = (ElementBase) source.copy();
		element.resetFlags();

		model.insertAt(index, element);
		getContext().markModified();
		
		ControlView paste = createChild(element);
		insertChild(paste, index);
		paste.select();
		paste.showOutline();
	}
	
	
	final int getChildCount()
	{
		return panel.getComponentCount();
	}
	final ControlView getChild(int index)
	{
		return (ControlView) panel.getComponent(index);
	}
	
	
	final void resizeChildren()
	{
		// Kind 13 lets the solver redistribute; otherwise each child whose element flags were set
		// gets a view update, and modified is marked once.
		if (getElementKind() == 13)
		{
			if (dropHelper.distribute(true)) {
				getContext().markModified();
			}
		}
		else
		{
			boolean resized = false;
			for (int i = panel.getComponentCount(); --i >= 0;)
			{
				ControlView cv = (ControlView) panel.getComponent(i);
				if (cv.getElement().resetFlags())
				{
					cv.updateView();
					resized = true;
				}
			}
			
			if (resized)
			{
				getContext().markModified();
				refreshLayout();
			}
		}
	}
	
	
	/**
	 * Forwards to every child, last to first.
	 */
	@Override
	final void refreshStockSectionCalls()
	{
		for (int i = panel.getComponentCount(); --i >= 0;) {
			ControlView child = (ControlView)
				panel.getComponent(i);
			child.refreshStockSectionCalls();
		}
	}
	
	
	@Override
	final void refreshTemplateCalls()
	{
		for (int i = panel.getComponentCount(); --i >= 0;) {
			ControlView child = (ControlView)
				panel.getComponent(i);
			child.refreshTemplateCalls();
		}
	}
	
	
	@Override
	final void onInserted(final Vector vector,
		final int index)
	{
		scrollToVisible();
		ControlView inserted;
		// an inserted control is handed on to its own view
		if (index > 0)
		{
			final TemplateNode ref = (TemplateNode) vector.get(index-1);
			if (ref instanceof ElementBase) {
				for (int i = panel.getComponentCount(); --i >= 0;) {
					inserted = (ControlView)
						panel.getComponent(i);
					if (inserted.element == ref) {
						inserted.onChildMoved(vector, index-1);
						return;
					}
				}
			}
		}
		
		getSelectionOwner().setSelected(this);
		
		setSignAllowed(true);
	}
	
	
	@Override
	final JPopupMenu createPopupMenu()
	{
		final JPopupMenu menu = new JPopupMenu();
		JMenuItem item;
		
		final String NEW_CONTROL = "New Control";
		menu.add(createNewControlMenu(
			NEW_CONTROL));
		
		addNewSiblingItem(menu);
		
		menu.addSeparator();
		addPropertyItems(menu);
		
		menu.addSeparator();
		addMoveItems(menu);
		
		menu.addSeparator();
		
		menu.add(item = new JMenuItem("Resize Controls"));
		item.setActionCommand("Resize Controls");
		item.addActionListener(this);
		// Enabled only when the paragraph has at least one control.
		item.setEnabled(model.getElementCount() > 0);
		
		menu.addSeparator();
		addCutItem(menu);
		addCopyItem(menu);
		addCloneItem(menu);
		
		menu.add(item = new JMenuItem("Paste Into"));
		item.setActionCommand("Paste Into");
		item.addActionListener(this);
		// Enabled only when the clipboard holds control data.
		item.setEnabled(getContext().getClipboard()
			.containsInstanceOf(IconPaths.CONTROL_DATA));
		
		addPasteItem(menu);
		menu.addSeparator();
		addDeleteItem(menu);
			
		return menu;
	}
	
	
	final JMenu createNewControlMenu(String title)
	{
		final JMenu menu = new JMenu(title);
		
		int type;
		String type_name;
		JMenuItem item;
		// Offers the first seven control type ids; each item keeps its id under "compType" for
		// actionPerformed, and uses the menu title as its command.
		int[] j = TemplateElement.CONTROL_TYPE_IDS;
		for (int i = 0; i < 7; i++) {
			type = j[i];
			type_name = TemplateElement.TYPE_NAMES[ type ];
			menu.add(item = new JMenuItem(type_name,
				getContext().config.getSmallIcon(type)
			));
			item.putClientProperty("compType", Integer.valueOf(type));
			item.setActionCommand(title);
			item.addActionListener(this);
		}
			
		return menu;
	}
	
	
	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		final String command = ae.getActionCommand();
		
		// Commands are compared with ==, which matches the items built here because their commands
		// are set from string literals of the same content, and equal literals are one interned
		// object.
		if (command != "New Control"
			&& command != "New Sibling Control")
		{
			if (command == "Resize Controls") {
				resizeChildren();
			}
			else if (command == "Paste Into") {
				pasteChild();
			}
			else {
				super.actionPerformed(ae);
			}
			return;
		}
			
		JMenuItem item = (JMenuItem) ae.getSource();
		final int type_id = ((Integer)
			item.getClientProperty("compType")
		 ).intValue();
		
		final Selectable selected = getSelectionOwner().getSelected();
		final int index;
		if (command == "New Sibling Control")
		{
			// A sibling goes right after the selected item, which must be a ControlView; New
			// Control inserts at position 0.
			index = ((ControlView) selected).getIndex() + 1;
		}
		else
		{
			index = 0;
		}
		
		ElementBase element = getContext()
			.getFieldAt(type_id);
		model.insertAt(index, element);
		getContext().markModified();
		
		ControlView child = createChild(element);
		// isNew is set before insertion and the properties dialog, and cleared afterwards unless
		// STAYS_NEW says the type keeps it.
		child.isNew = true;
		insertChild(child, index);
		child.select();
		child.showOutline();
		
		if (IconPaths.OPENS_PROPERTIES[type_id]) {
			child.openProperties();
		}
		
		if (!IconPaths.STAYS_NEW[type_id]) {
			child.isNew = false;
		}
	}
	
	
	@Override
	protected final TabbedDialog createPropertiesDialog(String title)
	{
		TemplateFrame doc;
		final TabbedDialog
			dialog = new TabbedDialog(doc = getContext(),
			title);

		dialog.addTab(new ComponentPanel(doc, model, isNew));
		// The formatting tab is selected first when the paragraph is new.
		dialog.addTabSelected(new FormattingPage(doc, model, isNew), isNew);
		dialog.addTab(new HypertextGroup(doc, model, isNew));
		return dialog;
	}
	
	
	private FloatPadding paddingValues;
	
	
	private FloatPadding createPadding()
	{
		FloatPadding amounts;
		// Kind 8 takes left and right from the row node under the ids setHeight writes, with top
		// and bottom 0; a block row that is not type fifteen gets a default FloatPadding; any
		// other kind uses the element margins.
		if (getElementKind() == 8)
		{
			if (isBlockRow() && !isTypeFifteen())
			{
				amounts = new FloatPadding();
			}
			else
			{
				PropertyNode br = ComponentUtil.findMatchingNode((RowNode) this).getType();
				amounts = new FloatPadding(
					br.getFloat(71303169),
					br.getFloat(71303170),
					0.0F,
					0.0F);
			}
		}
		else
		{
			amounts = element.getMargins();
		}
		return amounts;
	}
	
	
	/**
	 * Keeps paddingValues, which describeHeight and setHeight read, in step with the insets shown.
	 */
	private void updatePadding()
	{
		paddingValues = createPadding();
		
		paddingInsets.applyInsets(
			paddingValues, getContext().getMeasureUnit()
		);
		revalidate();
	}
	
	
	@Override
	public final void select()
	{
		switch (getElementKind())
		{
			// In kind 13 a click selects the enclosing view rather than this paragraph.
			case 13:
				getSelectionOwner().setSelected(view);
				return;
			default:
				super.select();
				return;
		}
	}
		
	
	@Override
	public final Point getOrigin()
	{
		// Origin lies inside the content, frame and padding borders, unlike getPointAt, which
		// stops inside the first two.
		Insets insets = SwingUtils.sumBorderInsets(this, new Border[] {
			contentBorder, paddingBorder, paddingInsets
		});
		return new Point(insets.left, insets.top);
	}
	
	@Override
	public final Dimension getInnerSize()
	{
		Dimension size = new Dimension(getSize());
		Insets insets = SwingUtils.sumBorderInsets(this, new Border[] {
			contentBorder, paddingBorder, paddingInsets
		});
		size.width -= insets.left + insets.right;
		size.height -= insets.top + insets.bottom;
		return size;
	}
	
	@Override
	public final boolean isVisibleAt(int position)
	{
		final boolean hasHandles;
		// Kind 8 shows only side handles, and only when the padding comes from the row node; other
		// kinds show edge handles.
		if (getElementKind() == 8) {
			hasHandles = ResizeHandler.isSideHandle(position)
				&& (!isBlockRow() || isTypeFifteen());
		} else {
			hasHandles = ResizeHandler.isEdgeHandle(position);
		}
		return hasHandles;
	}
	
	@Override
	public final boolean isFixed(int position)
	{
		return true;
	}
	
	@Override
	public final Dimension getMinSize()
	{
		// Width at least 20; the height is the negated height of the parent context.
		return new Dimension(20, -getParentContext().getSize().height);
	}
	
	// positions 0..3 are the top, bottom, right and left padding edges
	@Override
	public final Dimension getSizeAt(int position)
	{
		// The inner size plus the padding of the dragged side, so that side's padding is part of
		// the size handed to the resize handler.
		Dimension retDim = new Dimension(getInnerSize());
		switch(position)
		{
		case 0:
			retDim.height += paddingInsets.getTop();
			break;
		case 1:
			retDim.height += paddingInsets.getBottom();
			break;
		case 2:
			retDim.width += paddingInsets.getRight();
			break;
		case 3:
			retDim.width += paddingInsets.getLeft();
			break;
		default:
			break;
		}
		return retDim;
	}
	
	
	@Override
	public final Point getPointAt(int position)
	{
		Insets insets = SwingUtils.sumBorderInsets(this, new Border[] {
			contentBorder, paddingBorder});
		return new Point(insets.left - 1, insets.top - 1);
	}
	
	@Override
	public final int getDimensionAt(int position)
	{
		int width = 0;
		Insets insets = SwingUtils.sumBorderInsets(this, new Border[] {
			contentBorder, paddingBorder});
		switch (position)
		{
		case 0:
		case 1:
			width = getWidth() - insets.left - insets.right + 2;
			break;
		case 2:
		case 3:
			width = getHeight() - insets.top - insets.bottom + 2;
			break;
		default:
			break;
		}
		return width;
	}
	
	@Override
	public final String describeHeight(int position, Dimension newDim)
	{
		final String description;
		String dimensionName = "";
		final MeasureUnit cache = getContext().getMeasureUnit();
		
		Dimension oldDim = getSizeAt(position);
		// The new padding is old size minus new size in rounded units.
		final float widthDiff = cache.pixelsToUnitRounded(oldDim.width - newDim.width);
		final float heightDiff = cache.pixelsToUnitRounded(oldDim.height - newDim.height);
		
		float value = 0.0F;
		switch (position) {
			case 0:
				dimensionName = "Top Padding";
				value = heightDiff;
				// When not coarse, a rounded value that lands on the same pixel as the stored
				// padding shows the stored value instead, so a drag that leaves the pixel
				// unchanged reports the exact figure.
				if (!Precision.isCoarse() && cache.toPixels(value)
					== cache.toPixels(paddingValues.topValue)) {
					value = paddingValues.topValue;
				}
				break;
			case 1:
				dimensionName = "Bottom Padding";
				value = heightDiff;
				if (!Precision.isCoarse() && cache.toPixels(value)
					== cache.toPixels(paddingValues.bottomValue)) {
					value = paddingValues.bottomValue;
				}
				break;
			case 2:
				dimensionName = "Right Padding";
				value = widthDiff;
				if (!Precision.isCoarse() && cache.toPixels(value)
					== cache.toPixels(paddingValues.rightValue)) {
					value = paddingValues.rightValue;
				}
				break;
			case 3:
				dimensionName = "Left Padding";
				value = widthDiff;
				if (!Precision.isCoarse() && cache.toPixels(value)
					== cache.toPixels(paddingValues.leftValue)) {
					value = paddingValues.leftValue;
				}
				break;
			default:
				break;
		}
		description = StringUtil.format(
			"%1%:  %2% %3%", "Paragraph " + dimensionName,
			StringUtil.formatFloat(value), cache.toString());
		return description;
	}
	

	// position-args translate to sides
	@Override
	public final void setHeight(int position, Dimension newSize)
	{
		MeasureUnit measure = getContext().getMeasureUnit();
		
		// Same difference as describeHeight, written into paddingValues for the dragged side.
		final Dimension oldSize = getSizeAt(position);
		final float diffWidth = measure.pixelsToUnitRounded(oldSize.width - newSize.width);
		final float diffHeight = measure.pixelsToUnitRounded(oldSize.height - newSize.height);
		
		switch (position)
		{
		case 0:
			paddingValues.topValue = diffHeight;
			break;
		case 1:
			paddingValues.bottomValue = diffHeight;
			break;
		case 2:
			paddingValues.rightValue = diffWidth;
			break;
		case 3:
			paddingValues.leftValue = diffWidth;
			break;
		default:
			break;
		}
		
		
		// Kind 8 writes back only left and right, to the row node's properties, and refreshes that
		// row node instead of this pane.
		if (getElementKind() == 8)
		{
			RowNode rnd = ComponentUtil.findMatchingNode((RowNode) this);
			PropertyNode br = rnd.getType();
			boolean changed = false;
			if (paddingValues.leftValue != br.getFloat(71303169)) {
				br.setFloatValue(71303169,
					paddingValues.leftValue
				);
				changed = true;
			}
			
			if (paddingValues.rightValue != br.getFloat(71303170)) {
				br.setFloatValue(71303170,
					paddingValues.rightValue
				);
				changed = true;
			}
			
			if (changed) {
				getContext().markModified();
				rnd.updateView();
			}
			return;
		}
		
		// storeMargins reports whether anything changed, so an unchanged drag does not mark the
		// frame modified.
		if (element.storeMargins(paddingValues)) {
			getContext().markModified();
			updatePadding();
			refreshLayout();
		}
	}
	
	
	@Override
	public final void mousePressed(MouseEvent me)
	{
		final int x = me.getX();
		final int y = me.getY();
		
		final Dimension size = getSize();
		final Insets insets = SwingUtils.sumBorderInsets(this, new Border[] {
			contentBorder, paddingBorder
		});
		
		// A click within 2 pixels of the filled area selects this paragraph, a click on the outer
		// borders selects the view; the popup is handled in both cases.
		if (x >= insets.left - 2 &&
			x < size.width - insets.right + 2 &&
			y >= insets.top - 2 &&
			y < size.height - insets.bottom + 2)
		{
			select();
		}
		else
		{
			view.select();
		}
		handlePopup(me);
	}
}
