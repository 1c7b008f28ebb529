package xyz.sellevia.renderer;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.tree.TreeCellRenderer;

/**
 * The base class for tree cell renderers. This class validates its component
 * tree only once and ignores repaint requests and property change events.
 */
public abstract class CellRendererBase extends JComponent implements
  TreeCellRenderer
{
  /** True if component tree has been validated. */
  protected boolean validated = false;
  
  
  /**
   * Validates this component tree once; later calls do nothing.
   */
  public void validate()
  {
    // Nothing in this class clears the flag, so children changed later are not laid out again
    // here. Subclasses can reset the protected flag.
    if (!validated)
    {
      // The layout pass runs under the AWT tree lock, as Container.validate does.
      synchronized(getTreeLock())
      {
        validateTree();
      }
      // Set only after validateTree returns, so a throw leaves the tree to be validated again.
      validated = true;
    }
  }
  
  
  /**
   * Overrides superclass never to invalidate.
   */
  public void revalidate()
  {
    // do nothing
  }
    

  /**
   * Overrides superclass never to repaint.
   */
  public void repaint(long time, int x, int y, int width, int height)
  {
    // do nothing
  }
  

  /**
   * Overrides superclass never to repaint.
   */
  public void repaint(Rectangle r)
  {
    // do nothing
  }
  

  /**
   * Overrides superclass to drop this event.
   */
  protected void firePropertyChange(String name, Object oldValue, Object newValue)
  {
    // do nothing
  }
  
  
  /**
   * Overrides superclass to drop this event.
   */
  public void firePropertyChange(String name, byte oldValue, byte newValue)
  {
    // do nothing
  }
  
  
  /**
   * Overrides superclass to drop this event.
   */
  public void firePropertyChange(String name, char oldValue, char newValue)
  {
    // do nothing
  }


  /**
   * Overrides superclass to drop this event.
   */
  public void firePropertyChange(String name, short oldValue, short newValue)
  {
    // do nothing
  }


  /**
   * Overrides superclass to drop this event.
   */
  public void firePropertyChange(String name, int oldValue, int newValue)
  {
    // do nothing
  }


  /**
   * Overrides superclass to drop this event.
   */
  public void firePropertyChange(String name, long oldValue, long newValue)
  {
    // do nothing
  }


  /**
   * Overrides superclass to drop this event.
   */
  public void firePropertyChange(String name, float oldValue, float newValue)
  {
    // do nothing
  }


  /**
   * Overrides superclass to drop this event.
   */
  public void firePropertyChange(String name, double oldValue, double newValue)
  {
    // do nothing
  }


  /**
   * Overrides superclass to drop this event.
   */
  public void firePropertyChange(String name, boolean oldValue, boolean newValue)
  {
    // do nothing
  }
}
