/*
 * Provides a status bar made of two labels in a horizontal split pane, plus static helpers that
 * append element descriptions to a buffer. Writes follow an owner rule: claim records an owner
 * only when none is held, and the setters ignore calls from any other object unless forced.
 * release by the owner clears the owner and then both labels. Each setter shows empty or null text
 * as a single space.
 */
package xyz.sellevia.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.element.FallbackNode;
import xyz.sellevia.element.StockSectionSelector;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.ValueProvider;

/**
* Composite status component.
*/
public final class StatusSplitPane extends JSplitPane {
// vars

   private Font  labelFont  = new Font( "SansSerif", Font.BOLD, 11 );

   private Color labelColor = new Color( 0x6650A0 );

   private JLabel leftLabel;

   private JLabel rightLabel;


   private Object owner = null;


// ctor


   StatusSplitPane()
   {
      super( JSplitPane.HORIZONTAL_SPLIT );

      this.setBorder( BorderFactory.createEmptyBorder( 0,0,1,0 ) );

      BasicSplitPaneUI splitUI = (BasicSplitPaneUI) this.getUI();

      // The divider loses its border and is 3 px wide; resize weight 0.6 gives the left label 60%
      // of any width change.
      splitUI.getDivider().setBorder( null );

      setContinuousLayout( true );
      setDividerSize( 3 );
      setResizeWeight( 0.6d );

      Border border3d, borderEmpty, border;

      border3d = BorderFactory.createEtchedBorder( EtchedBorder.LOWERED );

      borderEmpty = BorderFactory.createEmptyBorder( 0,3,0,2 );

      // One compound border, an etched line with padding, is shared by both labels.
      border = BorderFactory.createCompoundBorder( border3d, borderEmpty );

      // LEFT

      leftLabel = new JLabel(" ");
      leftLabel.setFont( labelFont );
      leftLabel.setForeground( labelColor );
      leftLabel.setBorder( border );
      // Preferred width 0 leaves the label widths to the divider; the height is fixed at 20 px.
      leftLabel.setPreferredSize( new Dimension(0, 20) );

      // RIGHT

      rightLabel = new JLabel(" ");
      rightLabel.setFont( labelFont );
      rightLabel.setForeground( labelColor );
      rightLabel.setBorder( border );
      rightLabel.setPreferredSize( new Dimension(0, 20) );

      this.setLeftComponent( leftLabel );
      this.setRightComponent( rightLabel );
   }


// methods


   final void setLeftTextFor( String s, Object o, boolean force )
   {
      // While an owner is held, only that owner or a forced call may write; while none is held,
      // any caller writes.
      if (owner != null && owner != o && !force)
         return;

      if (s == null || s.length() == 0)
         s = " ";

      leftLabel.setText( s );
   }

   final void setLeftText( String s )
   {
      // Uses a null owner and no force, so it writes only while no owner is held.
      setLeftTextFor( s, null, false );
   }

   final void setRightContent( String s, Icon icon, Object o, boolean force )
   {
      if (owner != null && owner != o && !force)
         return;

      if (s == null || s.length() == 0)
         s = " ";

      // Unlike setRightText, this also sets the icon, and a null icon removes the current one.
      rightLabel.setText( s );
      rightLabel.setIcon( icon );
   }

   final void setRightContentFor( String s, Object o )
   {
      setRightContent( s, (Icon) null, o, false );
   }

   final void setRightText( String s, Object o, boolean force )
   {
      if (owner != null && owner != o && !force)
         return;

      if (s == null || s.length() == 0)
         s = " ";

      rightLabel.setText( s );
   }

   final String getRightText()
   {
      String s;

      // The text is trimmed, so the single-space placeholder reads back as empty.
      if ((s = rightLabel.getText()) != null)
         return s.trim();
      else
         return StringUtil.EMPTY;
   }

   final void clearStatus()
   {
      // Neither call is forced or comes from an owner, so nothing changes while an owner is held.
      setLeftTextFor( (String) null, (Object) null, false );

      setRightContent( null, (Icon) null, (Object) null, false );
   }


   public final void claim( Object o )
   {
      // The first claim wins; later claims are ignored until the owner releases.
      if (this.owner == null)
         owner = o;
   }

   public final void release( Object o )
   {
      // A release by any object other than the owner does nothing. The owner is cleared before
      // clearStatus, so its unforced writes go through.
      if (owner == o)
      {
         owner = null;

         clearStatus();
      }
   }


// implement Component


   @Override
   public final void /*JComponent*/ validate()
   {
      // Validates the whole component tree under the AWT tree lock on every call.
      synchronized (getTreeLock())
      {
         validateTree();
      }
   }
// static


   static void appendBreakSpec( StringBuffer s, ValueProvider D, int kind )
   {
      int      nType;
      String   value;

      // kind 6 reads one value pair, any other reads the other. Output looks like "  { ... X ...
      // }", e.g. type 4 with an empty value gives "  { ... nbrk('') ... }". Unknown types are
      // quoted as by the default case.
      if (kind == 6)
      {
         nType = ((Integer) D.getPropertyValue( 154140673 )).intValue();
         value = (String) D.getPropertyValue( 154140674 );
      }
      else {
         nType = ((Integer) D.getPropertyValue( 84934657 )).intValue();
         value = (String) D.getPropertyValue( 84934658 );
      }

      s.append( "  { ... " );

      switch (nType)
      {
         default:
               StatusSplitPane.appendQuoted( s, value, true );
               break;
         case 4:
               s.append( "nbrk(" );
               StatusSplitPane.appendQuoted( s, value, true );
               s.append( ')' );
               break;
         case 1:
               s.append( "<sp>" );
               break;
         case 3:
               s.append( "<nbsp>" );
               break;
         case 5:
               // Type 5 quotes the value without the blank '' marker and then ends with <nl>.
               StatusSplitPane.appendQuoted( s, value, false );
               s.append( "<nl>" );
               break;
         case 0:
               s.append( "<none>" );
               break;
      }

      s.append( " ... }" );
   }// appendBreakSpec

   private static void appendQuoted( StringBuffer s, String str, boolean paren )
   {
      // Blank input appends '' only when paren is true, and nothing otherwise; paren has no other
      // effect.
      if (!StringUtil.isNotBlank( str ))
      {
         if (paren)
            s.append( '\'' ).append( '\'' );

         return;
      }

      // After unescaping, newline, form feed, carriage return, tab and backspace become tags
      // outside quotes. Every other run of characters goes inside single quotes, with any other
      // whitespace turned into a space; e.g. a, newline, b gives 'a'<nl>'b'.
      str = StringUtil.unescapeSafe( str );

      int len = str.length();

      boolean quote = false;

      char           c;
      String         nl;

      for (int i = 0; i < len; i++)
      {
         switch (c = str.charAt( i ))
         {
            case '\n':
                  nl = "<nl>";
                  break;
            case '\f':
                  nl = "<np>";
                  break;
            case '\r':
                  nl = "<cr>";
                  break;
            case '\t':
                  nl = "<ht>";
                  break;
            case '\b':
                  nl = "<bs>";
                  break;
            default:
                  // A quote opens at the first plain character of each run and closes before the
                  // next tag.
                  if (!quote)
                     s.append( '\'' );

                  quote = true;

                  s.append( Character.isWhitespace( c ) ? ' ' : c );
                  continue;
         }

         // else

         if (quote)
            s.append( '\'' );

         quote = false;

         s.append( nl );
      }

      // A run still open at the end is closed here.
      if (quote)
         s.append( '\'' );

      return;
   }// appendQuoted

   static void appendExprInfo( StringBuffer a, StockSectionSelector E )
   {
      // Mode 1 adds the name expression, or ??? when it is empty. Context and parameter
      // expressions are added only when non-empty, each as ",  key={ label }" with the label
      // resolved by ComponentUtil.
      if (E.getMode() == 1)
      {
         TemplateQuery h = E.getNameExpr();

         StringUtil.formatInto( a, ",  expr={ %1% }",
            (h.isNotEmpty() ? ComponentUtil.resolveLabel( h ) : "???") );
      }

      TemplateQuery h = E.getContextExpr();

      if (h.isNotEmpty())
         StringUtil.formatInto( a, ",  elem={ %1% }", ComponentUtil.resolveLabel( h ) );

      h = E.getParamsExpr();

      if (h.isNotEmpty())
         StringUtil.formatInto( a, ",  params={ %1% }", ComponentUtil.resolveLabel( h ) );
   }

   static void appendAltInfo( StringBuffer a, FallbackNode F )
   {
      // The alt part is added only when its expression is non-empty.
      if (F.getAltExpr().isNotEmpty())
         StringUtil.formatInto( a, ",  alt={ %1% }", ComponentUtil.resolveLabel( F.getAltExpr() ) );
   }// appendAltInfo

}// StatusSplitPane
