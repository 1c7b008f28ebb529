/*
 * Base for converters that turn strings into typed values, with a one-entry cache keyed by node
 * identity. Subclasses implement parse and may override newArray to type the arrays from
 * parseList. parseForNode and parseList share cachedValue, so calls for one node should use one of
 * them consistently. reset forces the next call to recompute.
 */
package xyz.sellevia.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

import xyz.sellevia.util.MathUtil;

abstract class ValueConverter
{
   /**
    * Shared by every type that createConverter leaves without a specific converter, so their node
    * cache is shared too.
    */
   static final StringValueCache defaultConverter = new StringValueCache();

   // the node the cached value was computed for
   protected Object lastNode = MathUtil.UNSET;
   protected Object cachedValue;

   abstract Object parse(final String text, final ParseContext context);

   Object parseForNode(final String text, final ParseContext context, final Node node)
   {
      if (node != lastNode)
      {
         lastNode = node;
         cachedValue = parse(text, context);
      }
      return cachedValue;
   }

   final Object[] parseList(final String text, final ParseContext context, final Node node)
   {
      if (node != lastNode)
      {
         lastNode = node;
         List list = new ArrayList();
         final StringTokenizer tokenizer = new StringTokenizer(text);
         while (tokenizer.hasMoreTokens())
            list.add(parse(tokenizer.nextToken(), context));
         // Each whitespace-separated token is parsed on its own: "1 2 3" with IntegerConverter
         // gives an Integer array of three. Text without tokens caches null, not an empty array.
         cachedValue = list.isEmpty() ? null : list.toArray(newArray(list.size()));
      }
      return (Object[]) cachedValue;
   }

   Object[] newArray(int size)
   {
      return new Object[size];
   }

   Object[] newArray(Object member)
   {
      return new Object[] { member };
   }

   final void reset()
   {
      // Restoring the initial marker makes the next call recompute even for the node seen last.
      lastNode = MathUtil.UNSET;
   }
}
