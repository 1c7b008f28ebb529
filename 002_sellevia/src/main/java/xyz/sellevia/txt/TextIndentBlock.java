/*
 * Container node that lays out block elements in text output through the shared TextLayout.
 * Vertical spacing becomes pending blank lines, and horizontal spacing becomes indentation.
 * beginGroup and endGroup bracket each child: the first ends the previous item's line, flushes the
 * largest reserved gap and indents; the second removes the indent and reserves the trailing gap.
 * itemCount counts finished items. TextListBlock and TextParagraph also raise it, and they read it
 * to decide whether to end the previous line.
 */
package xyz.sellevia.txt;

import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.ContainerNode;
import xyz.sellevia.generator.GeneratorContext;

public final class TextIndentBlock extends ContainerNode 
{
    private TextLayout layout;
    private float spacing;
    /**
     * Package-visible so sibling nodes can read and raise it; attach resets it to 0 for each use.
     */
    int itemCount;

    public TextIndentBlock(TextGenerator context) {
       super(context);
    }

    @Override
    protected final void attach(GeneratorContext context, BaseRenderNode parent) {
       super.attach(context, parent);
       this.layout = (TextLayout) canvas;
       itemCount = 0;
   }

    @Override
    public final void beginGroup() 
    {
      // Only after a first item: the line that item left open is ended before new spacing is
      // applied.
      if (itemCount > 0)
        layout.endIndent(state);
      
      layout.reserveGap(getFloat(70254595));   // max space between block elements
      layout.flushGap(state);

      spacing = getFloat(70254593);
      layout.addIndentPoints(spacing);
      layout.ensureIndent(state);
    }

    @Override
    public final void endGroup() {
        // Undoes the indent added in beginGroup using the stored spacing, so begin and end calls
        // must pair.
        layout.addIndentPoints(-spacing);

        layout.reserveGap(getFloat(70254596));

        ++itemCount;
    }

    @Override
    public final int renderFlow() {

      layout.endIndent(state);
      layout.reserveGap(getFloat(185597955));
      layout.flushGap(state);

      float f = getFloat(185597953);
      layout.addIndentPoints(f);
   
      // The rule is drawn at the temporary extra indent f, which is removed right after; the
      // rule's line is left open for the next endIndent.
      layout.writeRule(state);

      layout.addIndentPoints(-f);
      layout.reserveGap(getFloat(185597956));

      // A rule counts as an item, so the next group ends its line first.
      ++itemCount;

      return 1;
    }

   @Override
   protected final int flowBy(float f) {
      layout.reserveGap(f);
      // Every f is reserved, but only a positive one reports 1; reserving less than the pending
      // gap changes nothing, because reserveGap keeps the maximum.
      return f > 0 ? 1 : 0;
   }

   @Override
   protected final float getSpacing() {
       return layout.pendingGap;
   }

   @Override
   protected final void setSpacing(float gap) {
       layout.pendingGap = gap;
   }

   @Override
   public final void setIndent(float f) {
      layout.reserveGap(f);
   }

   @Override
   public final void advanceBy(float f, boolean flag) {
      layout.reserveGap(f);
   }

   @Override
   public final void setOffset(float f) {
      layout.reserveGap(f);
   }

   @Override
   public final void setLimit(float f) {
      layout.reserveGap(f);
   }

   @Override
   public final void beginBlock(boolean bold, float left, float right) {
      // Bold blocks indent two extra characters, and endBlock removes them on the same flag, so
      // both calls need matching arguments; right is not used.
      if (bold) layout.addIndentChars(2);
      if (left > 0)
          layout.addIndentPoints(left);
   }

   @Override
   public final void endBlock(boolean bold, float left, float right) {
      if (bold) layout.addIndentChars(-2);
      if (left  > 0)
          layout.addIndentPoints(-left);
   }

}
