/*
 * Shows a SelectionTree of the schema above a list of the selected location paths, the two joined
 * in a split pane. The list is rebuilt from two sources: the vector that selectPaths returns for
 * the initial paths, followed by the paths the tree collects. Picking a list entry reveals its
 * path in the tree through a deferred SelectionRunnable, and removal is allowed only when the
 * panel is clearable. The tree and the renderers call back into the panel through its
 * package-level fields and methods.
 */
package xyz.sellevia.tree2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;

import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.ResourceCache;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 *
 * Displays the document element tree showing information
 * about the location path setup.
 *
 */


public final class LocationPathPanel extends JPanel implements ActionListener, MouseListener, ChangeListener, ListSelectionListener {
  private TemplateFrame document;
  private Element2 root;
  private ResourceCache iconLoader;

  SelectionTree tree;
  JList list;

  private JPanel listPanel;
  private TitledBorder listBorder;
  private Vector initialPaths;
  private Vector paths = new Vector();

  public LocationPathPanel(Element2 relativeTo, LocationPath [] initialPaths, TemplateFrame app, boolean clearable) {
    document = app;
    // Without an explicit root element, the DSM's global element is used.
    root = (relativeTo != null) ? relativeTo : app.getDsm().getGlobalElement();
    iconLoader = app.getMessages();
    this.clearable = clearable;

    tree = new SelectionTree(this);
    tree.putClientProperty("JTree.lineStyle", "Angled");

    Icon expandedIcon = iconLoader.getIcon("xyz/sellevia/icons/expanded.gif");
    Icon collapsedIcon = iconLoader.getIcon("xyz/sellevia/icons/collapsed.gif");

    // Both custom icons must load; if either is missing, the UI's default expand and collapse
    // icons stay.
    if (expandedIcon != null && collapsedIcon != null) {
      BasicTreeUI bui = (BasicTreeUI)tree.getUI();
      bui.setExpandedIcon(expandedIcon);
      bui.setCollapsedIcon(collapsedIcon);
    }

    tree.setVisibleRowCount(24);
    JScrollPane spane = new JScrollPane(tree);
    spane.setBorder(SwingUtils.createPairBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2), spane.getBorder()));

    setLayout(new BorderLayout());

    list = new JList();
    list.setFont(document.config.plainFont);
    list.setVisibleRowCount(4);
    list.addListSelectionListener(this);
    list.addMouseListener(this);

    // The Delete binding applies to the whole window, but ClearSelectionAction reports itself
    // enabled only while the list has focus.
    if (this.clearable) {
      list.getActionMap().put("Clear Selection", new ClearSelectionAction(this));
      list.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Clear Selection");
    }

    list.setCellRenderer(new PathCellRenderer(this));

    listPanel = new JPanel(new BorderLayout());
    listBorder = new TitledBorder(new EtchedBorder());
    listPanel.setBorder(new CompoundBorder(listBorder, new EmptyBorder(0, 2, 3, 2)));
    listPanel.add(new JScrollPane(list), BorderLayout.CENTER);

    add(SwingUtils.createSplitPane(spane, listPanel, 1.0D, null), BorderLayout.CENTER);

    // The vector returned here is kept as the leading part of the list, and its entries are
    // removed by list index.
    this.initialPaths = tree.selectPaths(initialPaths);
    refreshList();

  } //LocationPathPanel()

  public final Dimension getPreferredSize() {
    // Width is clamped between 400 and 500, so a preferred width of 620 becomes 500 and one of 300
    // becomes 400.
    Dimension size = super.getPreferredSize();
    if (size.width < 400) size.width = 400;
    if (size.width > 500) size.width = 500;
    return size;
  }

  // implementation

  final ResourceCache getIconLoader() {
    return iconLoader;
  }

  final DsmSchema getSchema() {
    return document.getDsm();
  }

  final Element2 getRoot() {
    return root;
  }

  public final boolean hasPaths() {
    return !paths.isEmpty();
  }

  public final LocationPath [] getPaths() {
    // Returns a new array sized to the list, which is empty when no paths are held.
    return (LocationPath [])paths.toArray(new LocationPath[paths.size()]);
  }

  private void refreshList() {
    // The list is rebuilt from scratch each time: kept initial paths first, then the tree's paths.
    // After that the tree's lead path is selected again and the count in the title is updated.
    paths.clear();
    if (initialPaths != null) paths.addAll(initialPaths);
    tree.collectPaths(paths);
    list.setListData(paths);
    selectPath(tree.getLeadLocationPath());

    listBorder.setTitle(StringUtil.format("Selected Paths (%1%)", String.valueOf(paths.size())));
    listPanel.repaint();
  }

  boolean clearable;

  final void removeSelected() {
    int index = list.getSelectedIndex();
    if (index >= 0) {
      // An index inside the initial-path prefix removes that stored entry. Any other index is
      // handed to the tree, whose selection supplies those entries.
      if (initialPaths != null && index < initialPaths.size()) {
        initialPaths.remove(index);
        paths.remove(index);
        refreshList();
      }
      else tree.toggleSelection();

      // If the last entry was removed, the selection moves back one place. For example, removing
      // index 2 of three paths leaves two, so index 1 is selected.
      if (index == paths.size()) index--;
      list.requestFocus();
      list.setSelectedIndex(index);
    }
  }

  private void scheduleSelection() {
    // Deferred with invokeLater so the tree is revealed after the current list event has finished.
    EventQueue.invokeLater(new SelectionRunnable(this));
  }

  public final void valueChanged(ListSelectionEvent ev) {
    scheduleSelection();
  }

  private void showPopupIfTrigger(MouseEvent ev) {
    if (ev.isPopupTrigger()) {

      int index = list.locationToIndex(ev.getPoint());
      list.requestFocus();
      list.setSelectedIndex(index);


      JPopupMenu popup = new JPopupMenu();
      JMenuItem item = new JMenuItem("Clear Selection");
      popup.add(item);
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
      item.setActionCommand("Clear Selection");
      item.addActionListener(this);
      // The menu item is always shown, but it is enabled only on a clearable panel with a row
      // under the pointer.
      item.setEnabled(clearable && index >= 0);

      SwingUtils.showPopupWithinScreen(popup, list, ev.getX(), ev.getY());
    }
  }

  public final void mousePressed(MouseEvent ev) {
    if (SwingUtilities.isRightMouseButton(ev) || ev.isPopupTrigger()) {
      int index = list.locationToIndex(ev.getPoint());
      // A right press first selects the row under the pointer, so the popup acts on that row.
      // Pressing an already selected row changes nothing.
      if (index != -1 && index != list.getSelectedIndex()) {
        list.requestFocus();
        list.setSelectedIndex(index); scheduleSelection();
      }
    }
    showPopupIfTrigger(ev);
  }

  public final void mouseReleased(MouseEvent ev) {
    showPopupIfTrigger(ev);
  }

  public final void mouseClicked(MouseEvent ev) {
    if (SwingUtilities.isLeftMouseButton(ev)) {
      // A double-click reveals the path again even if the selection did not change.
      if (ev.getClickCount() > 1) scheduleSelection();
    }
  }

  public final void mouseEntered(MouseEvent ev) {
  }

  public final void mouseExited(MouseEvent ev) {
  }

  public final void actionPerformed(ActionEvent ev) {
    if (ev.getActionCommand().equals("Clear Selection")) removeSelected();
  }

  final void selectPath(LocationPath lpsn) {
    int index = -1;
    // The lookup uses indexOf, so it matches by equals. A null or unlisted path clears the list
    // selection.
    if (lpsn != null && ((index = paths.indexOf(lpsn)) >= 0)) {
      list.setSelectedIndex(index);
      list.ensureIndexIsVisible(index);
    }
    else list.clearSelection();
  }

  final void refresh() {
    refreshList();
  }

  public final void stateChanged(ChangeEvent ev) {
    // allow repainting this view as scrollpanes's viewport moves
    ((JViewport)ev.getSource()).repaint();
  }

}// LocationPathPanel
