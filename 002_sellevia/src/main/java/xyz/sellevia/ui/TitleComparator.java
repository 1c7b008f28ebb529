/*
 * Orders TemplateFrame objects by String.compareTo of their templates' display names, which
 * confirmUnsavedChanges uses to sort its list.
 */
package xyz.sellevia.ui;

import java.util.Comparator;

final
class TitleComparator implements Comparator
{
   TitleComparator(DesignerManager manager)
   {
   }

   @Override
   public
   int compare(Object o1, Object o2)
   {
      TemplateFrame f1, f2;
      return (f1 = (TemplateFrame)o1).getTemplate().getDisplayName().compareTo((f2 = (TemplateFrame)o2).getTemplate().getDisplayName());
   }
}
