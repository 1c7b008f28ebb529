/*
 * Describes a value type: a numeric kind, a label, flag bits, optional allowed values, a default
 * and an optional linked element type, exposed through the DSMInfo getters. Readers such as
 * DTDReader fill it through the setters. createConverter maps the kind to the ValueConverter that
 * parses values of this type.
 */
package xyz.sellevia.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.sellevia.api.dsm.DSMInfo;

public class TypeDefinition extends ParagraphBuffer implements DSMInfo
{
   /**
    * createConverter has no case for kind 1 or 2, so such types fall back to string conversion.
    */
   protected int kind = 1;

   private String qualifiedName = null;
   private String localName = null;

   private int flags = 0;

   private List values = null;
   String defaultValue = null;

   /**
    * The values list is emptied rather than dropped, so a list shared through copyFrom is emptied
    * for the other definition too.
    */
   final void reset()
   {
      kind = 1;
      qualifiedName = null;
      localName = null;
      flags = 0;
      defaultValue = null;
      elementType = null;
      if (values != null)
         values.clear();
   }

   final void copyFrom(TypeDefinition src)
   {
      kind = src.kind;
      qualifiedName = src.qualifiedName;
      localName = src.localName;
      flags = src.flags;
      // The list is shared, not copied: adding or clearing values on either definition changes
      // both.
      values = src.values;
      defaultValue = src.defaultValue;
      elementType = src.elementType;
   }

   final void setKind(int kind)
   {
      this.kind = kind;
   }

   @Override
   public final int getLevel()
   {
      // Under DSMInfo names, getLevel is the kind, getLabel the qualified name, getSize the flag
      // bits and getDefault the default value.
      return kind;
   }

   final void setQualifiedName(String qname)
   {
      qualifiedName = qname;
   }

   @Override
   public final String getLabel()
   {
      return qualifiedName;
   }

   final void setLocalName(String name)
   {
      localName = name;
      // Also sets the label to the xs: form, so base64Binary gives xs:base64Binary;
      // createConverter checks localName for kind 9.
      qualifiedName = "xs:" + name;
   }

   final void addFlags(int flags)
   {
      // Flags accumulate by OR and only reset clears them. Value 1 marks required, and DTDReader
      // uses 2 for a fixed default.
      this.flags |= flags;
   }

   @Override
   public final int getSize()
   {
      return flags;
   }

   final boolean isRequired()
   {
      if ((flags & 1) != 0)
         return true;
      return false;
   }

   final void clearValues()
   {
      if (values != null)
         values.clear();
   }

   final void addValue(String value)
   {
      if (value == null)
         return;
      // The list is created on the first non-null value and skips duplicates, so adding a, b, a
      // keeps a and b.
      if (values == null)
         values = new ArrayList();
      else if (values.contains(value))
         return;
      values.add(value);
   }

   final void addValues(String[] values)
   {
      if (values == null)
         return;
      for (String value:values)
         addValue(value);
   }

   public final String[] getValues()
   {
      if (values == null)
         return null;
      // Sorts the stored list in place before copying it. null means no value was ever added,
      // while an emptied list gives an empty array.
      Collections.sort(values);
      return (String[]) values.toArray(new String[values.size()]);
   }

   final void setDefaultValue(String value)
   {
      // A null default is ignored rather than clearing the current one; only reset clears it.
      if (value != null)
         defaultValue = value;
   }

   @Override
   public final Object getDefault()
   {
      return defaultValue;
   }

   private ElementDecl elementType = null;

   public final void setElementType(ElementDecl linkage)
   {
      elementType = linkage;
   }

   @Override
   public final String[] getNames()
   {
      // Names come only from a linked element type and contain just its element name.
      if (elementType != null)
         return new String[] { elementType.getElementName() };
      return null;
   }

   final ValueConverter createConverter()
   {
      ValueConverter converter = null;
      switch (kind)
      {
         case 3:   converter = new NumberValueCache();    break;
         case 4:   converter = new IntegerConverter();    break;
         case 5:   converter = new BooleanConverter();    break;
         case 6:   converter = new DateConverter();       break;
         case 7:   converter = new TimeConverter();         break;
         case 8:   converter = new DateTimeConverter();   break;
         // Kind 9 with any other local name leaves converter null.
         case 9:
            if ("base64Binary".equals(localName))
               converter = new Base64Converter();
            else if ("hexBinary".equals(localName))
               converter = new HexBinaryConverter();
            break;
         case 10:
         case 11:  converter = new TypedValueConverter(); break;
         case 12:  converter = new QNameValueCache();     break;
      }
      // Unmatched kinds get their own StringValueCache when required. Otherwise they share the
      // single defaultConverter, and with it its per-node cache.
      if (converter == null)
         converter = isRequired() ? (ValueConverter) new StringValueCache() : ValueConverter.defaultConverter;
      return converter;
   }

   @Override
   public final Object[] getItems()
   {
      // The items are the sorted allowed values, so this call also sorts the stored list.
      return getValues();
   }
}
