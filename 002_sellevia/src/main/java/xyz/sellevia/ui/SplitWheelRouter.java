/*
 * Routes mouse wheel events for a split pane: while the side scroll pane's vertical scroll bar is
 * visible, the event goes to that scroll pane; otherwise it goes to each stored listener in array
 * order.
 */
package xyz.sellevia.ui;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

final class SplitWheelRouter implements MouseWheelListener {
// vars

   private MouseWheelListener [] wheelListeners;

   private SectionPane  pane;


// ctor


   SplitWheelRouter( SectionPane S, MouseWheelListener [] A )
   {
      pane = S;
      wheelListeners = A;
   }


// impl


   @Override
   public final void /*MouseWheelListener*/ mouseWheelMoved( MouseWheelEvent E )
   {
      if (pane.sideScroll.getVerticalScrollBar().isVisible())
         pane.sideScroll.dispatchEvent( E );
      else {
         // fwd event to the stored wheel listeners
         MouseWheelListener [] A = wheelListeners;

         for (MouseWheelListener L : A)
            L.mouseWheelMoved( E );
      }
   }

   }// SplitWheelRouter
