/*
 * Paints a horizontal rule across a row in the rule's color, in solid, dotted, line-painted or
 * double style. setNew derives the line thickness, which sets both the preferred height and the
 * painted band. The per-index size methods return null or empty text, or do nothing.
 */
package xyz.sellevia.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import xyz.sellevia.element.HorizontalRule;
import xyz.sellevia.element.TemplateNode;
import xyz.sellevia.formatting.FormattingPage;
import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.util.StringUtil;

final class SeparatorRow extends AbstractRow {
// vars

   private HorizontalRule rule;

   private int thickness;


// ctor


   @Override
   protected final void init( AreaRowPanel H, TemplateNode E )
   {
      super.init( H, E );

      // The element is cast only after super.init has run.
      rule = (HorizontalRule) element;

      setOpaque( false );
   }


// implement JComponent


   @Override
   public final Dimension getPreferredSize()
   {
      // Width 0 leaves the width to the layout; the height adds 2 px to the thickness, e.g.
      // thickness 2 gives 4.
      return new Dimension( 0, thickness +2 );
   }


   @Override
   protected final void paintComponent( Graphics g )
   {
      int x, y, w,h;

      Dimension     size;
      Insets        insets;

      size = getSize();
      insets = getInsets();

      x = insets.left;
      y = insets.top;

      w = size.width -insets.left -insets.right;

      // The band is thickness pixels high; e.g. height 10 with no insets and thickness 2 puts it
      // at y = 4.
      h = thickness;

      // center the line vertically
      y += (size.height -insets.top -insets.bottom -h) /2;

      g.setColor( rule.getColor() );

      switch (rule.getStyle())
      {
         case 1 :   // solid
               g.fillRect( x,y, w,h );
               break;
         case 4 :
               ComponentUtil.paintDotsHorizontal( g, x,y, w,h );
               break;
         case 3 :
               ComponentUtil.paintHorizontalLine( g, x,y, w,h );
               break;
         case 2 :   // double line
               // A double line is two bands of h/3 with a gap of h/3 between them. When h % 3 is
               // 2, the pair moves down 1 px, e.g. h = 5 gives 1 px bands at y+1 and y+3. Styles
               // other than 1 to 4 paint nothing.
               int h2 = h /3;

               if ((h % 3) == 2)
                  y++;

               g.fillRect( x,y, w,h2 );

               g.fillRect( x,y +h2 +h2, w,h2 );
               break;
      }
   }


// implement AbstractRow


   @Override
   public final void setNew( boolean newEl )
   {
      int hb;

      // When property 184549381 is specified, its converted value is used, but never below 3 for a
      // double line or 1 otherwise; without it the defaults are 6 and 2. thickness is set before
      // super.setNew runs.
      if (rule.isSpecified( 184549381 ))
         hb = Math.max( getContext().convertUnits( rule.getWidth() ),
            (rule.getStyle() == 2 ? 3 : 1) );
      else
         hb = (rule.getStyle() == 2 ? 6 : 2);

      thickness = hb;

      super.setNew( newEl );
   }

   @Override
   public final Dimension getSizeAt( int i )
   {
      return null;
   }

   @Override
   public final String describeHeight( int i, Dimension Z )
   {
      return StringUtil.EMPTY;
   }

   @Override
   public final void setHeight( int i, Dimension Z )
   {
      return;
   }

   @Override
   protected final TabbedDialog createPropertiesDialog( String title )
   {
      TemplateFrame F = getContext();

      TabbedDialog D = new TabbedDialog( F, title );

      D.addTab( new ComponentPanel( F, rule, isNew ) );

      D.addTabSelected( new FormattingPage( F, rule, isNew ), isNew );

      return D;
   }// createPropertiesDialog

   @Override
   public final void select()
   {
      // Selecting the row puts its view into the selection owner.
      getSelectionOwner().setSelected( view );
   }

   }// SeparatorRow
