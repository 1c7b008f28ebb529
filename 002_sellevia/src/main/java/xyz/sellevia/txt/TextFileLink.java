/*
 * Renders element content into plain text through a TextLayout. Raw text passes through toAscii
 * and is written line by line at the current indent, and a line break closes the open indented
 * line. An image is emitted as its file path, made relative and written with forward slashes.
 * attach must run before any render call, since it sets the layout.
 */
package xyz.sellevia.txt;

import java.io.File;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.ElementRenderer;
import xyz.sellevia.generator.FileImageInfo;
import xyz.sellevia.generator.GeneratorContext;

public final class TextFileLink extends ElementRenderer {

  // per-instance state variables
  private TextLayout layout;


  // constructor
  public TextFileLink(TextGenerator context) {
     super(context);
  }

  // initialize instance
  @Override
  protected final void attach(GeneratorContext context, BaseRenderNode parent) {
     super.attach(context, parent);
     // The inherited canvas is cast to TextLayout, so any other writer type throws
     // ClassCastException here.
     this.layout = (TextLayout) canvas;
  }
   
  @Override
  public final int renderRaw(String content, int flags) {
    // Empty content writes nothing and returns 0; otherwise the text is written and 1 is returned.
    if (content.length() > 0) {
      content = layout.toAscii(content);

      layout.writeLines(state, content);

      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public final int renderLineBreak() {
    layout.endIndent(state);
    return 1;
  }

  @Override
  protected final int renderContent() throws GeneratorException {
    FileImageInfo info = imageProvider.createImage(state, null);
    // No file path means nothing is written and 0 is returned.
    if (info.filePath == null)
      return 0;

    String path = layout.toRelativePath(info.filePath);

    // replace the platform separator with forward slashes
    path = path.replace(File.separatorChar, '/');

    // Starts the indented line if none is open, so the path lands after the current indent.
    layout.ensureIndent(state);
    state.writeText(path);
    return 3;
   }

}
