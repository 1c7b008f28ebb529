/*
 * Decodes hexadecimal text into a Binary and returns null when Binary.parseHex rejects it.
 * newArray is not overridden, so parseList returns an Object array.
 */
package xyz.sellevia.xml;

import java.text.ParseException;

import org.w3c.dom.Node;

import xyz.sellevia.api.util.Binary;

final class HexBinaryConverter extends ValueConverter
{
   @Override
   final Object parse(final String text, final ParseContext context)
   {
      Binary value;
      try
      {
         value = Binary.parseHex(text);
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
      // Decodes again only for a different node; a cached null from a failed decode is returned
      // for the same node.
      if (node != lastNode)
      {
         lastNode = node;
         try
         {
            cachedValue = Binary.parseHex(text);
         }
         catch (ParseException e)
         {
            cachedValue = null;
         }
      }
      return cachedValue;
   }
}
