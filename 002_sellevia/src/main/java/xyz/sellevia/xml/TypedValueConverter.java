/*
 * Wraps text in an ElementRef bound to the context's owner model, with no validation. Each parse
 * creates a new ElementRef, parseForNode reuses it for the same node, and list arrays are
 * ElementRef[].
 */
package xyz.sellevia.xml;

import org.w3c.dom.Node;

final class TypedValueConverter extends ValueConverter
{
   @Override
   final Object parse(final String text, final ParseContext context)
   {
      return new ElementRef(context.getOwnerModel(), text);
   }

   @Override
   final Object parseForNode(String text, final ParseContext context, final Node node)
   {
      if (node != lastNode)
      {
         lastNode = node;
         cachedValue = new ElementRef(context.getOwnerModel(), text);
      }
      return cachedValue;
   }

   @Override
   final Object[] newArray(int size)
   {
      return new ElementRef[size];
   }

   @Override
   final Object[] newArray(Object member)
   {
      return new ElementRef[] { (ElementRef) member };
   }
}
