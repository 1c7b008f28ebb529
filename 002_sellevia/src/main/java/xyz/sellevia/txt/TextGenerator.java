/*
 * Plain-text output format. It declares two options: an encoding, whose choices come from
 * getSupportedEncodings and whose default comes from detectDefaultEncoding, and a flag for
 * rendering embedded HTML. finish reads both options back. It is also the factory for the
 * text-specific generator and render nodes: TextIndentBlock for containers, TextFileLink for
 * elements, TextParagraph for layout and TextListBlock for blocks, each built with this format.
 * createGenerator makes a TextDocument with no render context and mode 0, while newSheet passes
 * both values through.
 */
package xyz.sellevia.txt;

import xyz.sellevia.api.QueryContext;
import xyz.sellevia.api.generator.Generator;
import xyz.sellevia.api.generator.PrintableOutputFormat;
import xyz.sellevia.generator.AbstractBlockGenerator;
import xyz.sellevia.generator.AbstractGenerator;
import xyz.sellevia.generator.AbstractOutputFormat;
import xyz.sellevia.generator.ContainerNode;
import xyz.sellevia.generator.ElementRenderer;
import xyz.sellevia.generator.LayoutVisitor;
import xyz.sellevia.generator.RenderContext;
import xyz.sellevia.generator.StatefulValue;
import xyz.sellevia.util.property.PropertyTable;

public final class TextGenerator extends AbstractOutputFormat 
  implements PrintableOutputFormat 
{

  // constructor
  public TextGenerator(QueryContext template) 
  {
    super(template);
  }

  // metadata
  @Override
  public final String getName() {
     return "TXT";
  }

  @Override
  public final String getDescription() {
     return "text/plain";
  }

  // options

  @Override
  protected final PropertyTable createPrinter() 
  {
    PropertyTable printer = new PropertyTable();

    // The option names given here are the keys finish reads back, so renaming one means changing
    // both places.
    StatefulValue v = new StatefulValue("txt.encoding", 1);

    // add supported encodings
    v.setProperty(5, getSupportedEncodings());

    v.setDefaultValue((Object) detectDefaultEncoding());

    printer.addEntry(v);

    printer.addEntry(new StatefulValue("txt.renderEmbeddedHTML", 5));

    return printer;
  }

  @Override
  protected final void finish()
  {
    // Reads the final option values; the embedded-HTML flag is kept in renderEmbeddedHtml.
    setEncoding(printer.getString("txt.encoding"));

    renderEmbeddedHtml = printer.getBoolean("txt.renderEmbeddedHTML");
  }

  // generator factories
  
  @Override
  public final Generator createGenerator() {
    // A null render context and mode 0 are used here, unlike newSheet, which passes its arguments
    // on.
    return new TextDocument(null, this, 0);
  }

  @Override
  protected final AbstractGenerator newSheet(RenderContext pw, int mode) {
    return new TextDocument(pw, this, mode);
  }

  @Override
  protected final AbstractGenerator getMainSheet(AbstractGenerator pw) {
        // Text output has no main sheet, so null is returned for every argument.
        return null;
    }

  // render node factories
  
  @Override
  protected final ContainerNode createContainerNode() {
    return new TextIndentBlock(this);
  }

  @Override
  protected final ElementRenderer createElementRenderer() {
    return new TextFileLink(this);
  }

  @Override
  protected final LayoutVisitor createLayoutVisitor() {
     return new TextParagraph(this);
  }

  @Override
  protected final AbstractBlockGenerator createBlockGenerator() {
     return new TextListBlock(this);
  }

}
