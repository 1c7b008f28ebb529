/*
 * List renderer for text output. beginGroup indents the list by a configured step and reads the
 * list type. Each item is then framed by resetGroup, which ends the previous line, flushes gaps
 * and writes the marker, and by closeGroup. Type 0 writes an asterisk, type 1 a running number
 * with a dot, and any other type no marker. The parent must be a TextIndentBlock, whose itemCount
 * is read and raised here.
 */
package xyz.sellevia.txt;

import xyz.sellevia.generator.AbstractBlockGenerator;
import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.StringUtil;

public final class TextListBlock extends AbstractBlockGenerator {

  // per-instance variables
  private TextLayout layout;
  private float indentStep;
  private int listType;
  private int itemNumber;


  // constructor
  public TextListBlock(TextGenerator generator) {
    super(generator);
  }

  @Override
  protected final void attach(GeneratorContext context, BaseRenderNode parent) {
      super.attach(context, parent);
      this.layout = (TextLayout) canvas;
  }

  @Override
  public final void beginGroup() {
    indentStep = getFloat(156237825);
    // endGroup subtracts the same indentStep, so a nested list restores the outer indent when it
    // ends.
    layout.addIndentPoints(indentStep);
    listType = getInt(150994945);
    itemNumber = 0;
  }

  @Override
  public final void endGroup() 
  {
       layout.addIndentPoints(-indentStep);
   }

  @Override
  public final void resetGroup() 
  {
        // The cast fails with ClassCastException unless the parent is a TextIndentBlock.
        TextIndentBlock collector = (TextIndentBlock) parent;

        StringBuffer sb = new StringBuffer();

        if (collector.itemCount > 0)
          layout.endIndent(state);

        // flush any pending spaceBetween
        layout.flushGap(state);

        // Two leading spaces precede the marker; for example, item 3 of a numbered list builds "
        // 3." before padding.
        sb.append("  ");

        switch (listType) {
            case 0:
                sb.append('*');
                break;

            case 1:
                // Pre-increment starts numbering at 1, since beginGroup resets itemNumber to 0.
                sb.append(String.valueOf(++itemNumber));
                sb.append('.');
                break;
                
          default:
               break;
        }

      // The indent is written unconditionally, so the marker always starts at the list's current
      // indent; the two chars added after it shift the item text right.
      layout.writeIndent(state);

      // write the bullet or the number
            state.writeText(StringUtil.pad(sb.toString(), ' ', 2));

      // and last, indent the list to make room for column+margin
      layout.addIndentChars(2);
  }

  @Override
  public final void closeGroup() 
  {
    // finish item;
    layout.addIndentChars(-2);
    ((TextIndentBlock) parent).itemCount++;
  }


}
