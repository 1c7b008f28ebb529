package xyz.sellevia.html.handler;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.PageConstants;
import xyz.sellevia.generator.AbstractBlockGenerator;
import xyz.sellevia.util.MathUtil;

/**
 * Handles lists.
 */
public final class ListHandler extends ElementHandler
{
   /**
    * The positions here must line up with PageConstants.numberValues.
    */
   private static final String[] bulletTypes = new String[] {
      "disc", "circle", "square"
   };
   
   /**
    * The positions here must line up with PageConstants.numberValuesExt.
    */
   private static final String[] numberingTypes = new String[] {
      "1", "I", "i", "A", "a"
   };
   
   /**
    * The list element.
    */
   private AbstractBlockGenerator list;
   
   /**
    * The list type: <b>0</b> for bulleted, <b>1</b> for numbered lists.
    */
   private int listType;
   
   /**
    * Bullet style (as defined by {@link PageConstants#numberValues}) or
    * <b>-1</b> if not defined.
    */
   private int bulletStyle = -1;
   
   /**
    * Number style (as defined by {@link PageConstants#numberValuesExt}) or
    * <b>-1</b> if not defined.
    */
   private int numberStyle = -1;
   
   /**
    * The top and bottom margin, in points.
    */
   private int margin;
   
   /**
    * The list item open flag.
    */
   private boolean itemOpen = false;
   
   /**
    * The list item handler.
    */
   private FlowHandler itemHandler;
   
   /**
    * Creates a new list handler.
    */
   ListHandler(
      FlowHandler parent,
      int listType,
      MutableAttributeSet nodeAttributes,
      int margin)
   {
      // The list shares the parent's layout segment, so layout properties below come from the same
      // StyledText.
      super(parent, 5, parent.layout);

      this.listType = listType;
      
      // Load explicit bullet and number styles 
      String type;
      if ((type = (String) nodeAttributes.getAttribute(HTML.Attribute.TYPE)) 
      != null) {
         // A list type other than 0 or 1 ignores the TYPE attribute.
         switch (listType) {
         case 0:
            int index;
            // Bullet names are lowercased first, so "DISC" matches; numbering types are matched as
            // given because "I" and "i", and "A" and "a", are different styles.
            if ((index = MathUtil.indexOf(bulletTypes, type.toLowerCase())) >= 0) {
               bulletStyle = PageConstants.numberValues[index];
            }
            break;
         case 1:
            if ((index = MathUtil.indexOf(numberingTypes, type)) >= 0) {
               numberStyle = PageConstants.numberValuesExt[index];
            }
            break;
         }
      }
      
      // Load the margin
      this.margin = margin;
      
      // The render node must be an AbstractBlockGenerator, or the cast throws ClassCastException.
      this.list = (AbstractBlockGenerator) element;
      // A single item handler is reused for every list item.
      this.itemHandler = new FlowHandler(this, layout);
   }
   
   /**
    * Overriden to open a new group.
    */
   @Override
   protected final void closeBlock(boolean paragraph) throws GeneratorException
   {
      super.closeBlock(paragraph);
      list.beginGroup();
      // Making this the current handler routes the following parse events to the list.
      document.setCurrentHandler(this);
   }
   
   /**
    * Overriden to close the current group.
    */
   @Override
   protected final void openBlock(boolean paragraph) throws GeneratorException
   {
      // Close item, if any
      closeItem();
      // Close list
      list.endGroup();
      // Continue open
      super.openBlock(paragraph);
   }
   
   /**
    * Opens a new list item.
    */
   private void openItem() throws GeneratorException
   {
      // An open item is closed first, so a missing closing li tag is tolerated.
      closeItem();
      list.resetGroup();
      itemHandler.closeBlock(true);
      itemHandler.endParagraph();
      itemOpen = true;
   }
   
   /**
    * Closes the current list item.
    */
   private void closeItem() throws GeneratorException
   {
      // The flag makes repeated calls do nothing, whether they come from the closing li tag, from
      // the next item or from openBlock.
      if (itemOpen) {
         itemHandler.closeLine();
         itemHandler.openBlock(true);
         list.closeGroup();
         // After an item ends, control of the parse events returns to the list.
         document.setCurrentHandler(this);
         itemOpen = false;
      }
   }

   /**
    * Writes text to the layout handler. 
    */
   @Override
   protected final void writeText(char[] text) throws GeneratorException
   {
      // Text that reaches the list handler itself is placed into a fresh item.
      openItem();
      itemHandler.writeText(text);
   }
   
   /**
    * Handles open tags.
    * 
    * <ul>
    * <li><code>li</code> - new list item
    * </ul>
    */
   @Override
   protected final void openTag(HTML.Tag tag, MutableAttributeSet attrs)
   throws GeneratorException
   {
      // Other tags are neither handled nor passed to the parent.
      if (tag == HTML.Tag.LI) {
         openItem();
         return;
      }
   }
   
   /**
    * Handles close tags
    * 
    * <ul>
    * <li><code>li</code> - closes the current list item
    * <li><code>ul</code> - ends the nested list in the parent handler if the
    * current list is a bulleted one
    * <li><code>ol</code> - ends the nested list in the parent handler if the
    * current list is a numbered one
    * </ul>
    */
   @Override
   protected final void closeTag(HTML.Tag tag) throws GeneratorException
   {
      if (tag == HTML.Tag.LI) {
         closeItem();
         return;
      }
      if (tag == HTML.Tag.UL) {
         // A closing tag of the other list kind is ignored; only the matching one ends the nested
         // list.
         if (listType == 0) {
            ((FlowHandler) parent).endNested();
         }
         return;
      }
      if (tag == HTML.Tag.OL) {
         if (listType == 1) {
            ((FlowHandler) parent).endNested();
         }
         return;
      }
   }
   
   /*
    * ATTRIBUTES  
    * =========================================================
    */
   
   /**
    * Provides the layout and list properties of this handler.
    */
   @Override
   public final Object getPropertyValue(int property)
   {
      // The mask keeps the group bits, so for example 0x09100001 & 0x7f000000 gives 0x09000000.
      switch (property & 0x7f000000) {
      case 0x02000000:  // Layout block
         // The layout answers only properties it holds; all others fall through to the superclass.
         if (layout.hasEntry(property)) {
            return layout.getPropertyValue(property);
         }
         break;
      case 0x09000000:  // Lists
         switch (property) {
         case 0x09000001:  // List type
            return MathUtil.toValue(listType);
         case 0x09100001:  // Bullet style
            if (bulletStyle >= 0) {
               return MathUtil.toValue(bulletStyle);
            }
            return null;
         case 0x09200001:  // Number style
            if (numberStyle >= 0) {
               return MathUtil.toValue(numberStyle);
            }
            return null;
         case 0x09500003:  // Top and bottom margin
         case 0x09500004:
            // A margin of 0 reports the default, so 0 cannot be given as an explicit margin.
            if (margin == 0) {
               return MathUtil.DEFAULT_VALUE;
            }
            // Both margin properties return the same value, converted from points with this
            // handler's metrics.
            return styles.fromPoints((float) margin);
         }
      }
      return super.getPropertyValue(property);
   }
   
   /**
    * Overriden to accept any property whose value can be provided by this
    * handler.
    */
   @Override
   public final boolean hasEntry(int property)
   {
      // This must stay in step with getPropertyValue: the list type and margins are always claimed,
      // and the styles only once they are set.
      switch (property & 0x7f000000) {
      case 0x02000000:  // Layout
         if (layout.hasEntry(property)) {
            return true;
         }
         break;
      case 0x09000000:  // Lists
         switch (property) {
         case 0x09000001:
         case 0x09500003:
         case 0x09500004:
            return true;
         case 0x09100001:
            return bulletStyle >= 0;
         case 0x09200001:
            return numberStyle >= 0;
         }
      }
      return super.hasEntry(property);
   }
   
}
