/*
 * A non-modal dialog that lists search result locations in a TemplateTree, with Show Location and
 * Close buttons below it. Both constructors build the same content through fireDoneEvent.
 * selectLocation fills the tree from a TemplateTraversal's matches. The tree's selection events
 * turn Show Location on or off, and the button actions either delegate to the tree or close the
 * dialog.
 */
package xyz.sellevia.d.find;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import xyz.sellevia.api.template.TemplateKey;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.SwingUtils;

/*
 * Tree view of all template, which lead to current search result.
 */

public final class LocationDialog extends BaseDialog implements TreeSelectionListener
{
  //------------------------------------------------------------------------------------------------------------------

  private TemplateTree tree;

  private JButton closeButton;
  private JButton showLocationButton;

  //------------------------------------------------------------------------------------------------------------------

  public LocationDialog(TemplateFrame frame)
  {
    super(frame);
    // The layout is built only after the BaseDialog constructor has run, because it uses
    // getContentPane and pack.
    fireDoneEvent();
  }

  public LocationDialog(BaseDialog owner)
  {
    // After the base constructor, setModal(false) keeps the dialog non-modal, so the main window
    // stays usable while results are shown.
    super(owner, false, true);
    setModal(false);
    fireDoneEvent();
  }

  /**
   * This builds the whole layout: a padded scroll pane holding the tree in the center, and the
   * button row at the bottom.
   */
  private void fireDoneEvent()
  {
    // panel
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 4));

    tree = new TemplateTree(this);
    // The dialog listens for selection changes so valueChanged can keep Show Location in step with
    // the tree.
    tree.addTreeSelectionListener(this);
    panel.add(new JScrollPane(tree), BorderLayout.CENTER);

    // all together...
    final Container content = getContentPane();
    content.setLayout(new BorderLayout());
    content.add(panel, BorderLayout.CENTER);
    content.add(createButtonPanel(), BorderLayout.SOUTH);
    // pack runs first so the components get their preferred sizes, then applySize sets the 500 by
    // 350 size and the window is centered.
    pack();

    applySize(500, 350);

    // center
    SwingUtils.centerWindow((Window)this);
  }

  //------------------------------------------------------------------------------------------------------------------

  public final void selectLocation(TemplateTraversal tt)
  {
    // No previous selection path is passed, so setLocations selects the first leaf whenever there
    // are matches.
    tree.setLocations(tt.matchesIterator((TemplateKey)null), null);
  }

  //------------------------------------------------------------------------------------------------------------------
  
  private JPanel createButtonPanel()
  {
    Box b = Box.createHorizontalBox();
    final Insets margin = new Insets(2, 10, 2, 10);

    showLocationButton = new JButton("Show Location");
    showLocationButton.setMargin(margin);
    showLocationButton.addActionListener(this);
    // The button starts disabled because nothing is selected yet. valueChanged turns it on later.
    showLocationButton.setEnabled(false);
    b.add(showLocationButton);

    b.add(Box.createHorizontalStrut(8));
    closeButton = new JButton("Close");
    closeButton.setMargin(margin);
    closeButton.addActionListener(this);
    b.add(closeButton);

    // panel...
    JPanel outer = new JPanel(new FormLayout());
    outer.setBorder(BorderFactory.createEmptyBorder(9, 6, 9, 7));
    outer.add(b);

    return outer;
  }

  @Override
  public final void actionPerformed(ActionEvent ev)
  {
    final Object src = ev.getSource();
    if(src == showLocationButton)
    {
      tree.showTemplateLocation();
    }
    else if(src == closeButton)
    {
      close();
    }
    else
    {
      // Events from other sources go to BaseDialog's own handling.
      super.actionPerformed(ev);
    }
  }

  @Override
  public final void valueChanged(TreeSelectionEvent ev)
  {
    // The button is enabled only for a selected non-root node, as decided by hasSelectedLocation.
    showLocationButton.setEnabled(tree.hasSelectedLocation());
  }

  //------------------------------------------------------------------------------------------------------------------
}
