package xyz.sellevia.renderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.ui.tree.ElementExplorerDialog;
import xyz.sellevia.util.SwingUtils;

/**
 * A panel used to display the context element type.
 */
public final class ContextElementPanel extends JPanel
  implements ActionListener
{
  private Element2 element;
  private JButton button;


  /**
   * Creates a new panel for the specified context element type. If null is 
   * specified the formatter's default element type is used.
   */
  public ContextElementPanel(TemplateFrame owner, Element2 e)
  {
    // setup
    element = (e != null) ? e : owner.getDsm().getGlobalElement();
    // Leaves a 4-pixel horizontal gap between the name field and the button.
    setLayout(new BorderLayout(4, 0));
    setBorder(SwingUtils.createTitledBorder("Context Element Type", 0, 2, 3, 2));
    
    // show type name
    JTextField field = new JTextField(element.getDisplayName());
    SwingUtils.setPlainFont(field);
    add(field, BorderLayout.CENTER);
      
    // add explore button and pair up heights
    button = owner.getMessages().createEllipsisButton();
    button.addActionListener(this);
    button.setToolTipText("Explore Element Type");
    // Matches the button height to the text field so the two line up.
    SwingUtils.equalizeMinHeightPair(button, field);
    add(button, BorderLayout.EAST);
  }
  
  
  /**
   * Implements ActionListener to explore the element type.
   */
  public final void actionPerformed(ActionEvent e)
  {
    Object source;

    // The cast requires the enclosing dialog to be a BaseDialog.
    if (((source = e.getSource()) == button))
      new ElementExplorerDialog(
        (BaseDialog) SwingUtils.getParentDialog((Component) this), element).show();
  }
}
