/*
 * On each resize of the split pane, sets the resize weight to 0 so the right or bottom side takes
 * all size changes, and places a still-negative divider at a quarter of the pane.
 */
package xyz.sellevia.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class SplitResizeListener extends ComponentAdapter {
// vars

   private SectionPane  pane;


// ctor


   SplitResizeListener( SectionPane S )
   {
      pane = S;
   }


// implement ComponentListener


   @Override
   public final void componentResized( ComponentEvent E )
   {
      pane.setResizeWeight( 0.0 );

      if (pane.getDividerLocation() < 0)
         pane.setDividerLocation( 0.25 );
   }

   }// SplitResizeListener
