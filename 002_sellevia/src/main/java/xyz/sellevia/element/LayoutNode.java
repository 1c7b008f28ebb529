package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.Option;
import xyz.sellevia.util.property.ValueStore;

/**
 * Property model of a stock section.
 */
public class LayoutNode extends PropertyNode
{
   /**
    * Property table.
    */
   private static final Property[][] keyTables = {
         ElementProperties.sectionProperties, ElementProperties.textProperties, ElementProperties.textFlowProperties,
         ElementProperties.paragraphProperties, ElementProperties.tableProperties, ElementProperties.tableRowProperties,
         ElementProperties.listProperties, ElementProperties.listItemProperties
   };

   /**
    * Property Options table.
    */
   private static final Option[][] typeTables = {
         ElementProperties.sectionGroups, ElementProperties.textGroups, ElementProperties.textFlowGroups,
         ElementProperties.paragraphGroups, ElementProperties.tableGroups, ElementProperties.tableRowGroups,
         ElementProperties.listGroups, ElementProperties.listItemGroups
   };

   /**
    * Containing section object.
    */
   private AbstractStockSection context;

   /**
    * Section property model.
    */
   xyz.sellevia.util.property.Property headerItem;

   /**
    * Creates the layout model for the specified section instance.
    *
    * @param item Containing section.
    */
   public LayoutNode(AbstractStockSection item)
   {
      // The property and option tables are shared static arrays, so every stock section layout
      // model starts from the same property set.
      super(keyTables, typeTables);
      context = item;
   }

   /**
    * Copy constructor.
    *
    * @param item Containing section.
    */
   protected LayoutNode(AbstractStockSection item, LayoutNode src)
   {
      // The copy takes over the source's property state but is bound to the new section, not to
      // the source's section.
      super(src);
      context = item;
   }

   /**
    * Clones base model. (copy-c'tor)
    *
    * @param item Containing template for cloned object.
    */
   @Override
   public PropertyNode withTemplate(TemplateOwner item)
   {
      // Throws ClassCastException unless the owner is an AbstractStockSection.
      return new LayoutNode((AbstractStockSection) item, this);
   }

   /**
    * Initializes property tables.
    */
   @Override
   protected void init()
   {
      super.init();
      // These lookups come after super.init() so that they run against the initialized tables.
      headerItem = getEntryById(1929379840);
      xyz.sellevia.util.property.Property item;

      // Attaching routes changes of the two style properties to visit(). A missing property is
      // skipped.
      if ((item = getEntryById(100663297)) != null) {
         item.setListener(this);
      }
      if ((item = getEntryById(117440513)) != null) {
         item.setListener(this);
      }
   }

   /**
    * Callback overridden to track the style properties that have a value.
    *
    * @param item Changed property.
    */
   @Override
   public final void visit(xyz.sellevia.util.property.Property item)
   {
      switch (item.getFlags()) {
         case 100663297:
            // The tracked field holds the property only while it has a value. It is reset to null
            // when the value is cleared.
            defaultValue = item.hasValue() ? (StyleAttribute) item : null;
            break;
         case 117440513:
            parentValue = item.hasValue() ? (StyleAttribute) item : null;
            break;
         default:
            break;
      }
      // The tracked fields are updated before the base visit() is called.
      super.visit(item);
   }

   /**
    * Returns the containing template element.
    */
   @Override
   protected final TemplateNode getTemplate()
   {
      return context;
   }

   /**
    * Returns true if the specified property has a value inherited from
    * its containing template section.
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean hasParentValue(int propertyId)
   {
      // IDs are grouped by bits 24-30, and the sign bit is left out of the group key. For example,
      // 0x07100005 falls into group 0x07000000.
      switch (propertyId & 0x7f000000) {

         case 100663296:
            // Inheritance for this group applies only to sections of kind 4. EmptyRenderContext
            // reports kind 0, so it never takes this branch.
            if (context.getSubtypeId() == 4) {
               return isDefaultSet(propertyId);
            }
            break;

         case 117440512:
            if (context.getSubtypeId() == 4) {

               // Sub-groups 0x071 to 0x074 read from sub-groups 0x061, 0x062, 0x063 and 0x065,
               // keeping the sign bit and the low 20 bits. For example, 0x07100005 reads
               // 0x06100005. The same mapping appears in getParentValue and getParentAt and must
               // stay in sync.
               switch (propertyId & 0x7ff00000) {

                  case 118489088:
                     return hasEntry(propertyId & 0x800fffff
                           | 0x6100000);

                  case 119537664:
                     return hasEntry(propertyId & 0x800fffff
                           | 0x6200000);

                  case 120586240:
                     return hasEntry(propertyId & 0x800fffff
                           | 0x6300000);

                  case 121634816:
                     return hasEntry(propertyId & 0x800fffff
                           | 0x6500000);

                  default:
                     return false;
               }
            }
            break;

         case 150994944:
            // Only this one ID in group 0x09 always has a parent value, and getParentValue derives
            // it.
            if (propertyId == 152043521) {
               return true;
            }
            break;

         case 167772160: {
            GroupElement container;

            // context.container must not be null here. The branch applies only when the container
            // is enabled and its parent has depth 5. Sub-group 0x0A1 then reads sub-group 0x096 of
            // that parent with the same low 20 bits.
            if ((propertyId & 0x7ff00000) == 168820736
                  && (container = context.container).isRoot()
                  && container.parent.getDepth() == 5) {
               return container.parent.hasEntry(propertyId & 0x800fffff
                     | 0x9600000);
            }
            break;
         }

         case 1912602624:
         // The two section type groups always report a parent value, taken from the section's type
         // indices and types.
         case 1929379840:
            return true;
      }
      return super.hasParentValue(propertyId);
   }

   /**
    * Returns the parent default attribute value.
    *
    * {@inheritDoc}
    */
   @Override
   public final Object getParentValue(int propertyId)
   {
      switch (propertyId & 0x7f000000) {

         case 67108864:
            // This applies only to sub-group 0x042 with bits 8-11 set. The ID with those bits
            // cleared is used, so 0x04200305 becomes 0x04200005, and its value is returned only if
            // that ID is set locally.
            if ((propertyId & 0x7ff00000) == 69206016 && (propertyId & 0x00000f00) != 0) {
               int key = propertyId & 0xfffff0ff;
               if (isSetLocally(key)) {
                  return getPropertyValue(key);
               }
            }
            break;

         case 100663296:
            if (context.getSubtypeId() == 4) {
               return getDefaultValue(propertyId);
            }
            break;

         case 117440512:
            if (context.getSubtypeId() == 4) {

               switch (propertyId & 0x7ff00000) {

                  case 118489088:
                     return getPropertyValue(propertyId & 0x800fffff
                           | 0x6100000);

                  case 119537664:
                     return getPropertyValue(propertyId & 0x800fffff
                           | 0x6200000);

                  case 120586240:
                     return getPropertyValue(propertyId & 0x800fffff
                           | 0x6300000);

                  case 121634816:
                     return getPropertyValue(propertyId & 0x800fffff
                           | 0x6500000);

                  default:
                     return null;
               }
            }
            break;

         case 150994944:
            if (propertyId == 152043521) {
               // The result is the value of ID 0x09600000 modulo 4, so 6 gives 2. A negative value
               // gives a negative remainder.
               int index = getInt(157286400);
               int[] stmap = PageConstants.numberValues;
               return MathUtil.toInteger(index % 4);
            }
            break;

         case 167772160: {
            GroupElement container;

            if ((propertyId & 0x7ff00000) == 168820736
                  && (container = context.container).isRoot()
                  && container.parent.getDepth() == 5) {
               return container.parent.getPropertyValue(propertyId & 0x800fffff
                     | 0x9600000);
            }
            break;
         }

         case 1912602624:
            // Only the first entry of the section's type indices is used as the parent default.
            return MathUtil.toInteger(context.childTypesFor(context.getSubtypeId())[0]);

         case 1929379840:
            return MathUtil.toInteger(context.getCategorySubtypeIds()[0]);
      }
      return super.getParentValue(propertyId);
   }

   /**
    * Resolves the next available parent value given the property ID.
    *
    * {@inheritDoc}
    */
   @Override
   protected final ValueStore getParentAt(int propertyId)
   {
      switch (propertyId & 0x7f000000) {

         case 100663296:
            if (context.getSubtypeId() == 4) {
               // Only the two style groups are resolved here, and only for kind 4 sections. Other
               // kinds fall through to the base model.
               return resolveDefault(propertyId);
            }
            break;

         case 117440512:
            if (context.getSubtypeId() == 4) {
               switch (propertyId & 0x7ff00000) {

                  case 118489088:
                     return getChild(propertyId & 0x800fffff
                           | 0x6100000);

                  case 119537664:
                     return getChild(propertyId & 0x800fffff
                           | 0x6200000);

                  case 120586240:
                     return getChild(propertyId & 0x800fffff
                           | 0x6300000);

                  case 121634816:
                     return getChild(propertyId & 0x800fffff
                           | 0x6500000);

                  default:
                     return null;
               }
            }
            break;
      }
      return super.getParentAt(propertyId);
   }

   /**
    * The part style properties of sections that are not of kind 4 count
    * as specified only when they have a value or a default.
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean isSpecified(int propertyId)
   {
      switch (propertyId & 0x7f000000) {

         case 117440512:
            // In kind 4 sections these properties never count as specified. For other kinds the
            // result follows hasValueOrDefault().
            if (context.getSubtypeId() == 4) {
               return false;
            }
            return hasValueOrDefault(propertyId);
      }
      return super.isSpecified(propertyId);
   }

   /**
    * Returns the property settings value given the property ID.
    *
    * {@inheritDoc}
    */
   @Override
   public final Object getCustomValue(int propertyId)
   {
      switch (propertyId) {

         case 1895825408:
            return MathUtil.toInteger(context.getCategory());

         case 1912602624:
            return MathUtil.toInteger(context.getDepth());

         case 1879048192:
            return MathUtil.toInteger(context.getSubtypeId());

         case 157286400: {
            Integer x = null;
            GroupElement parent;
            AbstractStockSection ps;

            // Returns null unless the container's parent is a stock section. x is that section's
            // own value of this ID.
            if ((parent = context.container).parent instanceof AbstractStockSection) {
               x = (Integer) (ps = (AbstractStockSection) parent.parent).getPropertyValue(157286400);
               // one more level when the enclosing group is enabled and of depth 5
               if (parent.isRoot() && ps.getDepth() == 5) {
                  x = MathUtil.toInteger(x.intValue() + 1);
               }
            }
            return x;
         }
      }
      return null;
   }

   /**
    * Overrides to resolve indexes for constant values like the section type.
    *
    * {@inheritDoc}
    */
   @Override
   public final int[] getIndexes(xyz.sellevia.util.property.Property item)
   {
      Property property = (Property) item;

      switch (property.getFlags()) {
         case 1912602624:
            // The section's array is returned as is, so changes made by callers show in the
            // section.
            return context.childTypesFor(context.getSubtypeId());

         case 1929379840:
            return context.getCategorySubtypeIds();
      }
      return super.getIndexes(property);
   }
}
