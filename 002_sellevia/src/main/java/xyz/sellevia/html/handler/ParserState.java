package xyz.sellevia.html.handler;

import java.util.HashMap;
import java.util.HashSet;

import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.generator.ElementRenderer;
import xyz.sellevia.generator.ImageWriter;
import xyz.sellevia.util.property.ValueAccessor;

/**
 * The parser callback state that the handlers of an HTML fragment share: the render state, the
 * image writer and the renderer of the output, the base property source of the text, and the
 * tags that are skipped or stand for generator actions.
 */
public abstract class ParserState extends HTMLEditorKit.ParserCallback
{
   /**
    * The render state the fragment is rendered in.
    */
   protected RenderState state;

   /**
    * The image writer of the output.
    */
   ImageWriter imageWriter;

   /**
    * The renderer of the root flow.
    */
   ElementRenderer renderer;

   /**
    * The property source that the styled text is read through.
    */
   ValueAccessor baseSource = new ValueAccessor();

   /**
    * The flags returned by the renderer for the text rendered so far.
    */
   int renderFlags = 0;

   /**
    * Set while block tags are skipped; with a nonzero suppressDepth they still count as spaces.
    */
   boolean skipping = false;

   int suppressDepth = 0;

   /**
    * Names of the unknown tags that are ignored.
    */
   private final HashSet ignoredTags = new HashSet();

   /**
    * The pseudo tags by name.
    */
   private final HashMap pseudoTags = new HashMap();

   /**
    * Prepares the handlers before parsing.
    */
   protected abstract void begin() throws GeneratorException;

   /**
    * Finishes the handlers after parsing.
    */
   protected abstract void end() throws GeneratorException;

   /**
    * Hands an error of a parse event to the generator, which raises it when it checks for errors.
    */
   final void reportError(Throwable e)
   {
      state.getParent().setError(new GeneratorException(e, e));
   }

   final boolean isIgnoredTag(HTML.Tag tag)
   {
      return ignoredTags.contains(tag.toString());
   }

   /**
    * Returns the pseudo tag of the specified unknown tag, or <code>null</code>.
    */
   final PseudoTag findPseudo(HTML.Tag tag)
   {
      return (PseudoTag) pseudoTags.get(tag.toString());
   }
}
