/*
 * Component listener that applies a split pane's resize weight and proportional divider location
 * when a resize event arrives.
 */
package xyz.sellevia.util;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JSplitPane;

final class SplitPaneResizeListener extends ComponentAdapter
  {


  private JSplitPane splitPane;


  private double weight,
                 dividerLocation;


  SplitPaneResizeListener(JSplitPane splitPane,
                          double weight,
                          double dividerLocation)
    {
    this.splitPane = splitPane;
    this.weight = weight;
    this.dividerLocation = dividerLocation;
    return;
    }


  @Override
  public final void componentResized(ComponentEvent e)
    {
    // The weight also acts as a done flag. After the first resize sets it, later resizes see an
    // equal weight and leave the divider where the user moved it. With a location of 0.5, the
    // divider is placed halfway.
    if (splitPane.getResizeWeight() != weight)
      {
      splitPane.setResizeWeight(weight);
      splitPane.setDividerLocation(dividerLocation);
      }

    return;
    }


  } // class SplitPaneResizeListener
