/*
 * Plain-text document generator: it hands its render context, TextGenerator and mode to
 * AbstractGenerator and uses a TextLayout bound to itself as its ImageWriter state.
 */
package xyz.sellevia.txt;

import xyz.sellevia.generator.AbstractGenerator;
import xyz.sellevia.generator.ImageWriter;
import xyz.sellevia.generator.RenderContext;

public final class TextDocument extends AbstractGenerator {

    // constructor 
    TextDocument(RenderContext pw, TextGenerator gen, int mode) {
        super(pw, gen, mode);
    }

    // ImageWriter factory
    @Override
    protected final ImageWriter createState() {
      // Each call builds a new TextLayout tied to this document.
      return new TextLayout(this);
    }
    
    @Override
    protected final void setWriter(ImageWriter newState) {
      super.setWriter(newState);
    }

}
