/*
 * Parses text in the yyyy-MM-dd pattern into a java.util.Date, returning null when it does not
 * parse. One SimpleDateFormat is shared by all instances. Results are cached per node, and list
 * arrays are Date[].
 */
package xyz.sellevia.xml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;

final class DateConverter extends ValueConverter
{
   private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

   @Override
   final Object parse(final String text, final ParseContext context)
   {
      Date value;
      try
      {
         // The format is lenient by default, so out-of-range fields roll over: month 13 moves into
         // the next year. Characters after the matched date are ignored, and the result is
         // midnight in the default time zone.
         value = DATE_FORMAT.parse(text);
      }
      catch (ParseException e)
      {
         value = null;
      }
      return value;
   }

   @Override
   final Object parseForNode(String text, final ParseContext context, final Node node)
   {
      if (node != lastNode)
      {
         lastNode = node;
         try
         {
            cachedValue = DATE_FORMAT.parse(text);
         }
         catch (ParseException e)
         {
            cachedValue = null;
         }
      }
      return cachedValue;
   }

   @Override
   final Object[] newArray(int size)
   {
      return new Date[size];
   }

   @Override
   final Object[] newArray(Object member)
   {
      return new Date[] { (Date) member };
   }
}
