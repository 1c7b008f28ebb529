/*
 * Holds one tab's saved name and divider position; toString gives "name,position", the form
 * WindowLayout saves and parses back.
 */
package xyz.sellevia.ui;

final class TabEntry {
// vars

   String  tabName = null;

   int     dividerPosition = 0;


   private TabEntry()
   {
   }

   TabEntry( byte b )
   {
      this();
   }


// methods


   @Override
   public final String toString()
   {
      StringBuffer s = new StringBuffer();

      s.append( tabName ).append( ',' );
      s.append( String.valueOf( dividerPosition ) );

      return s.toString();
   }

   }// TabEntry
