/*
 * Parses decimal text into an Integer and substitutes MathUtil.DEFAULT_INTEGER when it is not a
 * valid int. Results are cached per node, and list arrays are Integer[].
 */
package xyz.sellevia.xml;

import org.w3c.dom.Node;

import xyz.sellevia.util.MathUtil;

final class IntegerConverter extends ValueConverter
{
   @Override
   final Object parse(final String text, final ParseContext context)
   {
      Integer value;
      try
      {
         // valueOf does not trim, so " 5", null text or a value outside the int range such as
         // 2147483648 falls back to the default. A leading sign is accepted.
         value = Integer.valueOf(text);
      }
      catch (NumberFormatException e)
      {
         value = MathUtil.DEFAULT_INTEGER;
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
            cachedValue = Integer.valueOf(text);
         }
         catch (NumberFormatException e)
         {
            cachedValue = MathUtil.DEFAULT_INTEGER;
         }
      }
      return cachedValue;
   }

   @Override
   final Object[] newArray(int size)
   {
      return new Integer[size];
   }

   @Override
   final Object[] newArray(Object member)
   {
      return new Integer[] { (Integer) member };
   }
}
