package xyz.sellevia.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Action that clicks the default button of the component's root pane. It does nothing when none is
 * set.
 */
final class DefaultButtonAction extends AbstractAction
  {


  private JComponent component;

			
  /**
   * Sole constructor.
   * Initializes the component.
   */
  DefaultButtonAction(JComponent component)
    {
    super();
    this.component = component;
    return;
    }
			
					
  /**
   * Action callback.
   * Clicks the default button.
   */
  @Override
  public final void actionPerformed(ActionEvent e)
    {
    // Looked up on every call, so a default button set after construction is used.
    JButton defaultButton = component.getRootPane().getDefaultButton();
    if (defaultButton != null)
      defaultButton.doClick();
    return;
    }

			
  /**
   * Always returns true.
   */
  @Override
  public final boolean isEnabled()
    {
    // Ignores the enabled flag, so setEnabled(false) has no effect.
    return true;
    }


  } // class DefaultButtonAction
