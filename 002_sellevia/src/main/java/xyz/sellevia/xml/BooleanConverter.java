/*
 * Maps text to Boolean.TRUE only when its trimmed form equals "true" in any case. Anything else,
 * such as "1" or "yes", becomes Boolean.FALSE. Results are cached per node, and list arrays are
 * Boolean[].
 */
package xyz.sellevia.xml;

import org.w3c.dom.Node;

final class BooleanConverter extends ValueConverter
{
   @Override
   final Object parse(final String text, final ParseContext context)
   {
      return text.trim().equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
   }

   @Override
   final Object parseForNode(final String text, final ParseContext context, final Node node)
   {
      if (node != lastNode)
      {
         lastNode = node;
         cachedValue = text.trim().equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
      }
      return cachedValue;
   }

   @Override
   final Object[] newArray(int size)
   {
      return new Boolean[size];
   }

   @Override
   final Object[] newArray(Object member)
   {
      return new Boolean[] { (Boolean) member };
   }
}
