/*
 * Shows a shape node's area rows inside a scroll pane framed by a selection border, a segmented
 * border and a shadow border. initView stores the shape, then the inherited setup builds the
 * border and the content, a ScrollableContent wrapped in a JScrollPane whose own wheel handling
 * and scroll bars are switched off. Viewport changes and component resizes are not handled inline;
 * each posts a task to the event queue, ScrollBarUpdater or ResizeTask. As a NodeHost the view
 * reports itself as container and mouse listener, and derives leading and trailing widths from its
 * insets and viewport.
 */
package xyz.sellevia.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import xyz.sellevia.element.ElementBase;
import xyz.sellevia.element.ShapeNode;
import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.renderer.SegmentedBorder;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.d.sources.FormattingPanel;
import xyz.sellevia.ui.target.HypertextGroup;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.ScrollPaneInsetsBorder;
import xyz.sellevia.util.SwingUtils;

final class AreaScrollView extends ControlView implements ChangeListener, NodeHost {

  @Override
  protected final void initView(ParagraphPane sheet, ElementBase element) {
    // Assigned first because createContentComponent and updateBorderInsets read this field, so it
    // must be set before any view setup runs.
    this.shape = (ShapeNode) element;
    super.initView(sheet, element);
  }

  @Override
  protected final Border createBorder() {
    ColorUIResource shadowColor = MetalLookAndFeel.getControlShadow();
    ColorUIResource darkShadowColor = MetalLookAndFeel.getControlDarkShadow();
    ColorUIResource lightColor = MetalLookAndFeel.getControlHighlight();
    ColorUIResource controlColor = MetalLookAndFeel.getControl();
    Border controlBorder = new ShadowBorder(this, SwingUtils.uniformInsets(6), shadowColor, darkShadowColor, lightColor, controlColor);
    // Kept in borderState so updateBorderInsets can later load its insets from the shape body.
    this.borderState = new SegmentedBorder(1);

    // Combines the selection border, the segmented border and the shadow border with its uniform
    // 6-pixel padding into one border.
    return SwingUtils.createTripleBorder(createSelectionBorder(0, 1), this.borderState, controlBorder);
  }

  @Override
  protected final JComponent createContentComponent() {
    this.content = new ScrollableContent(this, shape.getCursor());
    this.scrollPane = new JScrollPane(content);

    // remove the scroll pane's own wheel listeners
    MouseWheelListener wheelListeners[] = scrollPane.getMouseWheelListeners();
    // Without these listeners the scroll pane no longer scrolls its viewport on wheel events.
    for (int i = 0, n = wheelListeners.length; i < n; i++) {
      MouseWheelListener l = wheelListeners[i];
      scrollPane.removeMouseWheelListener(l);
    }

    scrollPane.setBorder(new ScrollPaneInsetsBorder());
    // use custom scroll bar
    scrollPane.setVerticalScrollBar(new ViewportScrollBar(this, scrollPane));
    // no horizontal scroll bar
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // no vertical scroll bar
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

    // Both policies are NEVER, so the installed ViewportScrollBar is not laid out by the pane
    // itself; ResizeTask sets NEVER again after every resize.
    this.viewport = scrollPane.getViewport();
    viewport.setBackground(getContext().config.hoverColor);
    // exchange mouse events
    viewport.addMouseListener(this);
    // Each viewport change, such as a scroll or a resize of the view, posts a ScrollBarUpdater
    // through stateChanged.
    viewport.addChangeListener(this);

    addComponentListener(new ResizeAdapter(this));

    return scrollPane;
  }

  @Override
  protected final void afterInit() {
    // Forces the rows to be laid out again once initialisation has completed.
    content.revalidate();
  }

  @Override
  public final void stateChanged(ChangeEvent ce) {
    EventQueue.invokeLater(new ScrollBarUpdater(this));
  }

  @Override
  protected final Dimension defaultPreferredSize() {
    Insets insets = getInsets();
    int width = getWidth();
    // Keeps the current width and asks the content for its height at the inner width; e.g. width
    // 200 with 5-pixel insets on every side gives heightForWidth(190) plus 10.
    int prefHeight = content.heightForWidth(width - insets.left - insets.right) + insets.top + insets.bottom;
    return new Dimension(width, prefHeight);
  }

  @Override
  final void applyChange(boolean standalone) {
    // reset background
    this.backgroundColor = null;
    updateBackground();
    // getConfiguredHeight() indexes FormLayout.Y_ALIGNMENTS, so it must stay within that array's
    // range.
    content.setSpacing(FormLayout.Y_ALIGNMENTS[getConfiguredHeight()]);
    content.refreshRows();
    super.applyChange(standalone);
  }

  @Override
  protected final void updateBorderInsets() {
    // Subtype 8 takes uniform insets from the shape body into the segmented border; other subtypes
    // keep the inherited inset handling.
    if (shape.getSubtypeId() == 8) {
      borderState.readUniform(shape.getBody(), 37748736);
    } else {
      super.updateBorderInsets();
    }
  }

  @Override
  protected final JPopupMenu createPopupMenu() {
    JPopupMenu popup = new JPopupMenu();

    popup.add(content.createAddMenu("New Area Row"));

    addNewSiblingItem(popup);

    popup.addSeparator();
    addStateItems(popup);

    popup.addSeparator();
    addMoveItems(popup);

    popup.addSeparator();
    addResizeItem(popup);

    popup.addSeparator();
    addCutItem(popup);
    addCopyItem(popup);
    addCloneItem(popup);

    JMenuItem pasteItem = new JMenuItem("Paste Into");
    popup.add(pasteItem);
    pasteItem.setActionCommand("Paste Into");
    pasteItem.addActionListener(this);
    // Paste Into is enabled only when the clipboard holds something matching the row content; its
    // command is handled in actionPerformed.
    pasteItem.setEnabled(getContext().getClipboard().containsMatch(this.content));
    addPasteItem(popup);

    popup.addSeparator();
    addDeleteItem(popup);

    return popup;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    // Paste Into adds a row after the content's current selection; any other command falls through
    // to the superclass.
    if (cmd == "Paste Into") {
      content.insertRowAfterSelection();
    } else {
      super.actionPerformed(e);
    }
  }

  @Override
  protected final TabbedDialog createPropertiesDialog(String title) {
    TabbedDialog propDialog = null;

    TemplateFrame ownerFrame = getContext();
    propDialog = new TabbedDialog(ownerFrame, title);
    propDialog.addTab(new ComponentPanel(ownerFrame, this.shape, this.isNew));
    propDialog.addTabSelected(new FormattingPanel(this, this.isNew), this.isNew);
    propDialog.addTab(new HypertextGroup(ownerFrame, this.shape, this.isNew));

    return propDialog;
  }

  @Override
  final void refreshStockSectionCalls() {
    this.content.refreshStockSectionCalls();
  }

  @Override
  final void refreshTemplateCalls() {
    this.content.refreshTemplateCalls();
  }

  @Override
  final void onChildMoved(Vector path, int depth) {
    showOutline();
    // When the moved child is nested (depth above zero) and a row accepts the path, that row
    // handles it and this view is not selected.
    if (depth > 0 && content.forwardToRow(path, depth)) {
      return;
    }
    getSelectionOwner().setSelected(this);
    setSignAllowed(true);
  }

  final AreaRowPanel getContent() {
    return content;
  }

  @Override
  public final RowNode getContainer() {
    return this;
  }

  @Override
  public final MouseListener getMouseListener() {
    return this;
  }

  @Override
  public final MouseMotionListener getMouseMotionListener() {
    return this;
  }

  @Override
  public final int getLeadingWidth() {
    // The viewport is null until createContentComponent runs, so its width counts as 0 until then.
    int viewportWidth = this.viewport != null? viewport.getWidth(): 0;
    // A shape with a positive configured width uses the laid-out viewport width directly.
    if (getContext().convertUnits(shape.getWidth()) > 0 && viewportWidth != 0) {
      return viewportWidth;
    }
    int width = getWidth();
    // Before the first layout the component width is 0, so the configured shape width stands in;
    // e.g. 120 converted units with 6-pixel side insets gives 108.
    if (width == 0) {
      width = getContext().convertUnits(shape.getWidth());
    }
    Insets insets = getInsets();
    width -= insets.left + insets.right;
    // return width or viewport width
    return width > 0? width: viewportWidth;
  }

  @Override
  public final int getTrailingWidth() {
    Insets insets = getInsets();
    // Inner height, clamped so that insets larger than the component give 0 rather than a negative
    // width.
    int width = getHeight() - insets.top - insets.bottom;
    return width > 0? width : 0;
  }

  @Override
  public final Color getBackgroundColor() {
    Color c;
    if (this.backgroundColor != null) {
      c = this.backgroundColor;
    } else {
      c = layout.getBackgroundColor();
      // Identity check: the configured menu colour is reported as null, meaning no background of
      // its own.
      if (c == getContext().config.menuColor) {
        c = null;
      }
    }
    return c;
  }

  @Override
  public final boolean isActive() {
    return false;
  }

  @Override
  public final boolean isExpanded() {
    return false;
  }

  @Override
  public final void setInsets(Insets i) {}

  @Override
  public final void relayout() {
    content.revalidate();
  }

  @Override
  public final void repaintAll()  {
    // Only a fixed view re-enables the sign on its layout; nothing is repainted here.
    if (isFixed()) {
      this.layout.setSignAllowed(true);
    }
  }

  @Override
  public final DocumentView getView() {
    return getParentContext();
  }

  ShapeNode shape;
  ScrollableContent content;
  JScrollPane scrollPane;
  /**
   * Stays null until createContentComponent, which getLeadingWidth guards against.
   */
  JViewport viewport = null;
}
