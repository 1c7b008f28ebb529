/*
 * Swing split pane that edits one template section. A DocTree content view sits on the left and a
 * ScrollableBlock side view on the right, and the side view is built from the DocTree's root
 * ComponentNode. Both viewports notify stateChanged, which matches their vertical positions and
 * pads the shorter view so both can reach the same offset. The context menu routes its commands to
 * actionPerformed, which treats the section as a stock section; Properties goes to the model
 * instead. The pane also tracks the focused Selectable and the one focused before it.
 */
package xyz.sellevia.ui;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.SectionElement;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.d.find.LocationDialog;
import xyz.sellevia.renderer.SectionBorder;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

public final class SectionPane extends JSplitPane
    implements ActionListener, ChangeListener, SelectionOwner {

    // fields
    private TemplateFrame controller; // containing frame
    private SectionElement section; // template item
    private ComponentNode model; // data model for this pane
    private DocTree contentView; // content panel
    private ScrollableBlock sideView;
    private JScrollPane contentScroll;
    /**
     * Package-visible; refreshContent and markChanged revalidate it after content changes.
     */
    JScrollPane sideScroll;
    private JViewport contentViewport;
    private JViewport sideViewport;

    // constructor
    SectionPane(TemplateFrame owner, SectionElement stock) {
      super(HORIZONTAL_SPLIT);
      setUI(new SectionPaneUI(this));
      SwingUtils.trimDividerBorder(this);
      // Gives the left pane a quarter of any extra width when the split pane is resized.
      setResizeWeight(0.25d);

      addComponentListener(new SplitResizeListener(this));

        controller = owner;
        section = stock;
        contentView = new DocTree(this, stock);
        // The root node becomes the model shared by both views, so the side view must be created
        // after this line.
        model = contentView.getRoot();
        sideView = new ScrollableBlock(this, model.createView());

        setBorder(null);

        contentScroll = new JScrollPane(contentView);
        // The content pane never shows a vertical scroll bar; its vertical position follows the
        // side view through stateChanged.
        contentScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        contentViewport = contentScroll.getViewport();
        // Registering this pane on both viewports makes stateChanged run when either side scrolls
        // or resizes.
        contentViewport.addChangeListener(this);
        contentViewport.setBackground(owner.config.panelColor);
        contentView.setBackground(owner.config.panelColor);

        sideScroll = sideView.createScrollPane();
        sideViewport = sideScroll.getViewport();
        sideViewport.addChangeListener(this);
        sideViewport.setBackground(owner.config.panelColor);

        contentScroll.setBorder(new SectionBorder());
        sideScroll.setBorder(new SectionBorder());

        // The default wheel listeners are removed and handed to SplitWheelRouter, so wheel events
        // on the content pane go through the router instead.
        MouseWheelListener[] listeners = contentScroll.getMouseWheelListeners();
        for (MouseWheelListener listener : listeners)
          contentScroll.removeMouseWheelListener(listener);

        contentScroll.addMouseWheelListener(new SplitWheelRouter(this, listeners));

        setLeftComponent(contentScroll);
        setRightComponent(sideScroll);

        contentView.updateExpansion(model);
        // Seeds previousFocused with the root model, so restoreFocus can focus it before anything
        // else was selected.
        previousFocused = model;
    }

    final String getTitle() {
        String title;
        // Templates use their label; any other section is cast to AbstractStockSection, so a
        // section of neither kind throws ClassCastException.
        if(section instanceof DocTemplate)
          title = ((DocTemplate) section).getLabel();
        else
          title = ((AbstractStockSection) section).getName();
        return title;
    }

    final Icon getSectionIcon() {
        String name = null;

        if (!(section instanceof DocTemplate)) {
          int itemType = ((TemplateElement) section).getType();
          // Only indexes 1 to 6 of ITEM_TYPE_IDS are searched; if none matches, name stays null
          // and the icon lookup receives null.
          for (int i = 1; i < 7; ++i) {
            if (TemplateElement.ITEM_TYPE_IDS[i] == itemType) {
              name = IconPaths.elementIcons[i];
              break;
            }
          }
        } else {
          // template icon
          int mode = ((DocTemplate) section).getMode();
          // The template mode indexes templateIcons directly, so it must lie within that array.
          name = IconPaths.templateIcons[mode];
        }

        // The icon is looked up through the controller's messages.
        return controller.getMessages().getIcon(name);
    }

    final String getHeading() {
        String s;
        // Kind 0 shows just the view text; other kinds get the stock section name in
        // front.
        if (section.getKind() == 0) {
          s = model.getView().toString();
        } else {
          String name = ((AbstractStockSection) section).getName();
          // For example, a stock section named Header yields "Stock-Section 'Header' -- " followed
          // by the view text.
          s = StringUtil.format("Stock-Section '%1%' -- %2%", name, model.getView().toString());
        }

        return s;
    }

    final TemplateFrame getController() {
      return controller;
    }

    final ScrollableBlock getSideList() {
      return sideView;
    }

    final void refreshContent() {
      sideScroll.revalidate();
    }
    
    final void markChanged() {
      // Refreshes the root view first, then revalidates the side pane and repaints, so the display
      // reflects the changed model.
      model.getView().refreshContent(true);
      sideScroll.revalidate();
      this.repaint();
    }

    public final boolean isStockSection() {
      return section instanceof AbstractStockSection;
    }

    public final SectionElement getSection() {
      return section;
    }

   public final ComponentNode getDataModel() {
      return model;
   }

   final BlockPanel getRootView() {
    return model.getView();
   }

   @Override
   public final boolean isFocusTraversable() {
       return false;
   }

    // JPopupMenu
    final JPopupMenu createContextMenu() {

        JPopupMenu menu = new JPopupMenu();

        // The action commands set here are the strings actionPerformed tests, so a changed command
        // must be changed in both places.
        JMenuItem m = new JMenuItem("Close");
        menu.add(m);
        m.setActionCommand("Close");
        m.addActionListener(this);

        menu.addSeparator();

        m = new JMenuItem("Show Usage Locations...");
        menu.add(m);
        m.setActionCommand("Show Usage Locations");
        m.addActionListener(this);

        menu.addSeparator();

        m = new JMenuItem("Rename...");
        menu.add(m);
        m.setActionCommand("Rename...");
        m.addActionListener(this);

        m = new JMenuItem("Copy");
        menu.add(m);
        m.setActionCommand("Copy");
        m.addActionListener(this);

        m = new JMenuItem("Delete");
        menu.add(m);
        m.setActionCommand("Delete");
        m.addActionListener(this);

        menu.addSeparator();

        m = new JMenuItem("Properties...");
        menu.add(m);
        m.setActionCommand("Properties...");
        // Properties is sent to the model as listener, not to this pane, so actionPerformed has no
        // branch for it.
        m.addActionListener(this.model);

        return menu;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        // identity comparison
        if (cmd == "Rename...") {
            // Every branch casts section to AbstractStockSection, so these commands expect a stock
            // section.
            controller.editItemProperties(null, (AbstractStockSection) section);
        } else if (cmd == "Copy") {
            controller.getClipboard().setSelection(
                  ((AbstractStockSection) section).copy(), controller);
        } else if (cmd == "Close") {
            controller.closeItemTab((AbstractStockSection) section);
        } else if (cmd == "Delete") {
            AbstractStockSection stock = (AbstractStockSection) section;
            // A null section passes the cast, so it is checked before the confirmation dialog
            // appears.
            if (stock != null) {
              if (JOptionPane.showConfirmDialog(controller,
                    StringUtil.format("Would you like to delete Stock-Section '%1%' ?", stock.getName()),
                    "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                // On YES, the tab is closed before the section is removed from the stock list; the
                // document is then marked modified and refreshed.
                controller.closeItemTab(stock);
                controller.getStockSections().removeElement(stock);
                controller.markModified();
                controller.refreshDocument();
              }
            }
        } else if (cmd == "Show Usage Locations") {
            String name = ((AbstractStockSection) section).getName();
            // The traversal built from the section name is handed to the dialog before the dialog
            // is shown.
            TemplateTraversal usages = controller.getTemplate().createEvent(7, name);
            LocationDialog dialog = new LocationDialog(controller);
            dialog.setTitle(StringUtil.format("Usage of stock-section \"%1%\"", name));
            dialog.selectLocation(usages);
            dialog.show();
        }
    }

    /**
     * Invoked by <tt>contentViewport</tt> and by <tt>sideViewport</tt> when its view changes
     * to keep them synchronized with respect to vertical position of content.
     * @param e the change event from one of the viewports
     */
    @Override
    public final void stateChanged(ChangeEvent e) {
      // Nothing is synced while the frame is not showing.
      if (!controller.isShowing())
        return;

      Rectangle contentRect = contentViewport.getViewRect();
      Rectangle sideRect = sideViewport.getViewRect();

      if (e.getSource() == contentViewport) {
        // add extra space at bottom
        if (sideRect.height > contentRect.height) {
          // Pads the side view so it can scroll as far as the content: view rects 500 and 420 high
          // set sideView.extraHeight to 80, and it is revalidated only when that value changes.
          int delta = sideRect.height - contentRect.height;
          if (sideView.extraHeight != delta) {
            sideView.extraHeight = delta;
            sideView.revalidate();
          }
        } else if (sideView.extraHeight != 0) {
          sideView.extraHeight = 0;
          sideView.revalidate();
        }

        // Moves the side view to the content's vertical offset while keeping its own x.
        if (sideRect.y != contentRect.y) {
          sideViewport.setViewPosition(new Point(sideRect.x, contentRect.y));
        }

      } else {
        // add extra space at bottom
        if (contentRect.height > sideRect.height) {
          // Mirror case: the content view's spacing becomes the height difference, or 0 when the
          // content view is not the shorter one, again revalidating only on change.
          int delta = contentRect.height - sideRect.height;
          if (contentView.spacing != delta) {
             contentView.spacing = delta;
             contentView.revalidate();
          }
        } else if (contentView.spacing != 0) {
          contentView.spacing = 0;
          contentView.revalidate();
        }

        // Moves the content view to the side view's vertical offset, the only way it scrolls
        // vertically since it has no scroll bar.
        if (contentRect.y != sideRect.y) {
          contentViewport.setViewPosition(new Point(contentRect.x, sideRect.y));
        }

        if ("1.8".equals("1.3"))
          contentViewport.repaint();
      }
    }

    /**
    * The item that currently has the focus, and the one that had it before.
    */
    private Selectable focused = null;
    private Selectable previousFocused = null;

   /**
    * Sets the currently focused item and refreshes both the previous
    * and the new one.
    */
    @Override
    public final void setSelected(Selectable c) {
   	// Selecting the already focused item returns early and leaves previousFocused untouched.
   	if(c == focused) 
   		return;
   	previousFocused = focused;
   	focused = c;
   	if(previousFocused != null)
   		previousFocused.refresh();
   	if(c != null)
   		c.refresh();
    }

   /**
    * Must return <tt>focused</tt>
    */
    @Override
    public final Selectable getSelected() {
      return focused;
    }

   /**
    * Returns <tt>true</tt> if this is the focused item.
    */
    @Override
    public final boolean isSelected(Selectable c) {
      // null is never reported as selected, even when nothing is focused.
      if(c == null || focused != c)
          return false;
      else
          return true;
    }

   /**
    * Gives the focus back to the previously focused item if none is focused.
    */
    public final void restoreFocus() {
      // Acts only when nothing is focused; previousFocused is not cleared, so it is then both the
      // focused and the previous item.
      if(focused == null && previousFocused != null) {
        focused = previousFocused;
        previousFocused.refresh();
      }
   }

}
