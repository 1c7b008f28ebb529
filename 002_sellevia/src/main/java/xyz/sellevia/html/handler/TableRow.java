/*
 * Handles an HTML TR inside a Table: TD and TH tags create TableCell handlers, which are stored in
 * order and become the current handler, and closing TR hands control back to the table. At
 * creation the row copies the table's border flag and parses BGCOLOR, ALIGN and VALIGN. Any TH
 * marks the whole row as a header. The property methods answer from these values before asking the
 * superclass.
 */
package xyz.sellevia.html.handler;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

import xyz.sellevia.util.MathUtil;

/**
  Handler of an HTML TR element inside a table.
*/
public final
class  TableRow extends ElementHandler
{

   /**
    * TableCell handlers in source order; Table lays them out in openBlock.
    */
   Vector   cells = new Vector();
   // column count of the row; the table adds the columns of cells
   // spanning down into it
   int      columnCount = 0;


   TableRow(Table table, MutableAttributeSet attrs)
   {
      super(table);

      bordered = table.border;
      bgColor = DocumentHandler.parseColor(
         (String)attrs.getAttribute(HTML.Attribute.BGCOLOR));
      align = DocumentHandler.parseAlign(
         (String)attrs.getAttribute(HTML.Attribute.ALIGN));
      valign = DocumentHandler.parseVerticalAlign(
         (String)attrs.getAttribute(HTML.Attribute.VALIGN));
   }


   @Override
   protected
   final void openTag(HTML.Tag tag, MutableAttributeSet attrs)
   {
      if (tag == HTML.Tag.TH)
      {
         // One TH is enough to mark the whole row, TD cells included.
         header = true;

         TableCell   cell = new TableCell(this, tag, attrs);
         cells.add(cell);
         document.setCurrentHandler(cell);
      }
      else
      if (tag == HTML.Tag.TD)
      {
         TableCell   cell = new TableCell(this, tag, attrs);
         cells.add(cell);
         document.setCurrentHandler(cell);
      }
   }


   @Override
   protected
   final void closeTag(HTML.Tag tag)
   {
      // Control returns to the table so the next TR is seen.
      if (tag == HTML.Tag.TR)
         document.setCurrentHandler(parent);
   }


   private
   boolean  bordered = false,
            header = false;

   private
   Color    bgColor = null;

   int      align,
            valign;


   @Override
   public
   final Object   getPropertyValue(int property)
   {
      switch (property)
      {
         // The border and header cases always answer TRUE or FALSE, so the superclass is never
         // asked for them.
         case 121634817:
            if (bordered)
               return Boolean.TRUE;
            else
               return Boolean.FALSE;
         case 121634818:
            if (header)
               return Boolean.TRUE;
            else
               return Boolean.FALSE;
         case 136318977:
            // A negative align or valign means none was given. Then getPropertyValue returns null and
            // hasEntry returns false, and neither asks the superclass.
            return align >= 0 ? MathUtil.toValue(align) : null;
         case 136318978:
            if (valign >= 0)
               return MathUtil.toValue(valign);
            else
               return null;
         // With no BGCOLOR the switch ends and the superclass answers.
         case 138412033:
            if (bgColor != null)
               return bgColor;
      }

      return super.getPropertyValue(property);
   }


   @Override
   public final
   boolean  hasEntry(int property)
   {
      switch (property)
      {
         case 121634817:
         case 121634818:
            return true;
         case 136318977:
            return align >= 0 ? true : false;
         case 136318978:
            return valign >= 0 ? true : false;
         case 138412033:
            if (bgColor != null)
               return true;
      }
      return super.hasEntry(property);
   }

}
