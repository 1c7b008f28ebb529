/*
 * Keeps a template window's layout: template path and file, frame size and location, each tab's
 * name and divider position, and the selected tab. captureWindow reads these from a frame, and
 * restoreWindow applies them. loadLayout and saveLayout move them to and from the registry's
 * properties under the key prefix plus ".path", ".window", ".tabs" and ".tabs.sel". A blank path
 * stops loadLayout early and makes saveLayout write nothing.
 */
package xyz.sellevia.ui;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.SectionElement;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

final class WindowLayout {
// vars

   String   path;    // template path

   File     file;


   private Dimension size = null;

   private Point  location = null;

   private Vector tabs = new Vector();

   private String selectedTab = null;

// methods

   final void captureWindow( TemplateFrame F )
   {
      path = F.getTemplateName();

      file = F.getTemplateFile();

      size = F.getSize();

      location = F.getLocation();

      // Negative coordinates are clamped to 0 on each axis.
      if (location.x < 0)
            location.x = 0;

         if (location.y < 0)
            location.y = 0;

      Vector         V;
      Enumeration    e;

      // Previous entries are dropped, and the list is rebuilt in tab order.
      tabs.clear();

      int n = F.tabs.getTabCount();

      V = new Vector( n );

      TabEntry       Tb;
      SectionPane    pane;

      for (int i = 0; i < n; i++)
         V.add( (SectionPane) F.tabs.getComponentAt( i ) );

      e = V.elements();

      while (e.hasMoreElements())
      {
         Tb = new TabEntry( (byte) 0 );
         pane = (SectionPane) e.nextElement();

         // A stock section is stored under its section name; any other tab is stored as "*", which
         // restoreWindow maps back to the template's tab.
         if (pane.isStockSection())
            Tb.tabName = ((AbstractStockSection) pane.getSection()).getName();
         else
            Tb.tabName = "*";

         Tb.dividerPosition = pane.getDividerLocation();

         tabs.add( Tb );
      }

      // selected tab

      String name;

      pane = F.getCurrentTab();

      // A selected tab that is not a stock section stores null, so restoreWindow falls back to the
      // template's tab.
      name = pane.isStockSection() ?
         ((AbstractStockSection) pane.getSection()).getName() : null;

      selectedTab = name;
   }// captureWindow

   final void restoreWindow( TemplateFrame F )
   {
      int   w,h, x,y;

      // Without saved values, the window is 700 x 500 and centered, e.g. at 610, 290 on a 1920 x
      // 1080 screen.
      if (size != null)
      {
         w = size.width;
         h = size.height;
      }
      else {
         w = 700;
         h = 500;
      }

      if (location != null)
      {
         x = location.x;
         y = location.y;
      }
      else {
         // center window on screen

         Dimension screenSize = F.getToolkit().getScreenSize();

         x = (screenSize.width -w) / 2;
         y = (screenSize.height -h) / 2;
      }

      F.setBounds( x,y, w,h );

      // Tabs are restored only when the frame has a template.
      if (F.hasTemplate())
      {
         TabEntry       Tb;
         SectionPane    pane;
         String         name;

         SectionPane selected = null;

         for (Enumeration e = tabs.elements(); e.hasMoreElements();)
         {
            Tb = (TabEntry) e.nextElement();

            if ((name = Tb.tabName) != null)
            {
               // look-up tab for matching section

               if (name.equals("*"))
                  pane = F.findTab( (SectionElement) F.getTemplate() );
               else {
                     name = Tb.tabName;

                     pane = F.findTab( F.getStockSections().getSectionByName( name ) );
               }

               // A divider position of 0 or less, the default when none was parsed, leaves the
               // divider as it is. If several entries match selectedTab, the last one wins, even
               // when its pane was not found.
               if (pane != null && Tb.dividerPosition > 0)
                  pane.setDividerLocation( Tb.dividerPosition );

               // is tab marked as selected?

               if (Tb.tabName.equals( selectedTab ))
                  selected = pane;
            }
         }

         // When nothing matched, or the matched tab was not found, the template's tab is selected.
         if (selected == null)
            selected = F.findTab( (SectionElement) F.getTemplate() );

         F.selectTab( selected );
      }

      F.validate();
   }// restoreWindow

   final void loadLayout( TemplateRegistry R, String wKey )
   {
      DocumentSink E = R.getProperties();
      String key;

      // path

      key = wKey +".path";

      // A blank path sets path to null and returns before size, location, tabs and selection are
      // read, so those keep their previous values.
      if (StringUtil.isBlank( path = E.getProperty( key ) ))
      {
         path = null;
         return;
      }
      else {
         // The path is stored with '/' separators; here they become platform separators, and the
         // result is resolved against the registry's base directory.
         path = path.replace( '/', File.separatorChar );
         path = PathUrlUtil.resolvePath( R.getBaseDirectory(), path );
         file = new File( path );
      }

      // window size, location

      key = wKey +".window";

      int         w=700, h=500, x=(-1),y=(-1);
      // ".window" holds "w,h,x,y", and parts missing from the list keep 700, 500 and -1. A
      // location is kept only when both x and y are 0 or more, e.g. "800,600" gives 800 x 600 with
      // no location, which restoreWindow centers.
      String []   A = StringUtil.splitToArray( E.getProperty( key ), ',' );

      if (A.length > 0)
         w = StringUtil.parseInt( A[ 0 ], 700 );

      if (A.length > 1)
         h = StringUtil.parseInt( A[ 1 ], 500 );

      if (A.length > 2)
         x = StringUtil.parseInt( A[ 2 ], -1 );

      if (A.length > 3)
         y = StringUtil.parseInt( A[ 3 ], -1 );

      size = new Dimension( w,h );

      location = (x >= 0 && y >= 0) ? new Point( x,y ) : null;

      // tabs, in the form name,dividerpos;...

      key = wKey +".tabs";

      String tabspec;
      TabEntry Tb;
      String [] SA;

      // ".tabs" holds "name,position" entries separated by ';'; a missing position gives 0, and
      // the entries are added to tabs.
      for (Iterator it = StringUtil.split( E.getProperty( key ), ';', false ).iterator(); it.hasNext();)
      {
         tabspec = (String) it.next();

         Tb = new TabEntry( (byte) 0 );

         SA = StringUtil.splitToArray( tabspec, ',' );

         Tb.tabName = SA.length > 0 ? SA[ 0 ] : null;
         Tb.dividerPosition = SA.length > 1 ? StringUtil.parseInt( SA[ 1 ], 0 ) : 0;

         if (Tb.tabName != null)
            this.tabs.add( Tb );
      }

      // selected tab

      key = wKey +".tabs.sel";

      selectedTab = E.getProperty( key );
   }

   final void saveLayout( TemplateRegistry R, String wKey )
   {
      DocumentSink E = R.getProperties();
      String key;

      // path

      if (StringUtil.isBlank( path ))
         return;

      // The path is converted against the base directory and written with '/' separators, which
      // loadLayout turns back into platform separators and resolves again.
      String s = PathUrlUtil.relativizeStrings( R.getBaseDirectory(), path );

      key = wKey +".path";

      s = s.replace( File.separatorChar, '/' );

      E.setProperty( key, s );


      // window size + location

      key = wKey +".window";

      StringBuffer sb = new StringBuffer();

      sb.setLength( 0 );

      // Written as "w,h", plus ",x,y" when a location is known, which is the form loadLayout
      // parses.
      sb.append( String.valueOf( size.width ) ).append( ',' );
      sb.append( String.valueOf( size.height ) ).append( ',' );

      if (location != null)
      {
         sb.append( String.valueOf( location.x ) ).append( ',' );
         sb.append( String.valueOf( location.y ) );
      }

      E.setProperty( key, sb.toString() );


      // tabs

      if (!tabs.isEmpty())
      {
         // Entries are joined with ';', each in TabEntry's "name,position" form. With no tabs, or
         // no selected tab, the matching key is not written and any old value remains.
         key = wKey +".tabs";

         E.setProperty( key, StringUtil.join( tabs, ';' ) );
      }

      // selected tab

      if (selectedTab != null)
      {
         key = wKey +".tabs.sel";

         E.setProperty( key, selectedTab );
      }
   }// saveLayout

   }// WindowLayout
