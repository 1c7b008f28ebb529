/*
 * Layout visitor for paragraphs in text output. beginBlock reserves the gap before the paragraph
 * and indents by a configured amount; endBlock removes that indent and reserves the gap after.
 * pushState ends the previous item's line once the TextIndentBlock parent has items, and popState
 * counts this paragraph as one. renderLeaf writes a single space before each cell that does not
 * start at zero and records the cell's size, which getPosition returns.
 */
package xyz.sellevia.txt;

import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.FlexCell;
import xyz.sellevia.generator.FlexContainer;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.LayoutVisitor;

public final class TextParagraph extends LayoutVisitor 
{

    private TextLayout layout;
    private float spaceBefore;
    private float lastWidth;

   public TextParagraph(TextGenerator yagen) {
      super(yagen);
   }

   @Override
   protected final void attach(GeneratorContext context,
         BaseRenderNode parent) {
      super.attach(context, parent);
      this.layout = (TextLayout) canvas;
   }

   @Override
   public final void beginBlock() {
      layout.reserveGap(getFloat(104857603));
      spaceBefore = getFloat(104857601);
      // The amount is kept in spaceBefore so endBlock removes exactly the indent added here.
      layout.addIndentPoints(spaceBefore);
   }

   @Override
   public final void endBlock() 
   {
      layout.addIndentPoints(-spaceBefore);
      layout.reserveGap(getFloat(104857604));
   }

   @Override
   public final void finishRow() 
   {
   } 
   
   @Override
   public final void pushState(FlexContainer container) 
   {
     // The parent must be a TextIndentBlock, or the cast throws ClassCastException.
     TextIndentBlock collector = (TextIndentBlock) parent;
     if (collector.itemCount > 0)
        layout.endIndent(state);
    }

   @Override
   public final void popState() {
        TextIndentBlock collector = (TextIndentBlock) parent;
        ++collector.itemCount;
    }

    @Override
    public final void renderLeaf(FlexCell cell, int index) {
      lastWidth = cell.getSize();

      // A cell at start 0 gets no separator, so a run of cells is joined by single spaces.
      if (cell.getStart() > 0)
        state.writeText(" ");
    }

   @Override
   public final float getPosition() {
      return lastWidth;
   }

}
