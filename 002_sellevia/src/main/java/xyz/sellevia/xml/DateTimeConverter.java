/*
 * Parses text in the yyyy-MM-dd'T'HH:mm:ss pattern, with a literal T, into a java.util.Date,
 * returning null on failure. Results are cached per node, and list arrays are Date[].
 */
package xyz.sellevia.xml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;

final class DateTimeConverter extends ValueConverter
{
   private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

   @Override
   final Object parse(final String text, final ParseContext context)
   {
      Date value;
      try
      {
         // Text without seconds fails and yields null. Fractional seconds or a trailing zone such
         // as Z are ignored rather than applied, so the time is read in the default time zone.
         value = DATE_TIME_FORMAT.parse(text);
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
            cachedValue = DATE_TIME_FORMAT.parse(text);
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
