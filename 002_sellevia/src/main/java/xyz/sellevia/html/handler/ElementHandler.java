package xyz.sellevia.html.handler;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.ImageWriter;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.property.ValueAccessor;

/**
 * Base class for the HTML handlers.
 * 
 * @see DocumentHandler
 */
public abstract class ElementHandler extends ValueAccessor
{
   /**
    * The parent handler.
    */
   protected ElementHandler parent = null;
   
   /**
    * The top-level handler.
    */
   protected DocumentHandler document;
   
   /**
    * The image writer of the document.
    */
   protected ImageWriter output;
   
   /**
    * The styled text.
    */
   protected StyledText layout;
   
   /**
    * The render node for the element.
    */
   protected BaseRenderNode element;
   
   /**
    * The metrics.
    */
   protected MeasureUnit styles;
   
   /**
    * Creates an element handler for the root document. The underlying render
    * node is taken from the specified document.
    */
   ElementHandler(DocumentHandler document) throws GeneratorException
   {
      // The document must already carry its image writer and state, because every field below is
      // read from it.
      this.document = document;
      this.output = document.imageWriter;
      this.layout = new StyledText(document);
      this.element = document.state.getRootElement(); 
      this.styles = element.getMetrics(); 
      // This runs during construction, so an openBlock override in a subclass executes before that
      // subclass's own fields are set.
      this.openBlock(element.needsOpenBlock());
   }
   
   /**
    * Creates an element handler for the specified parent handler. The new
    * child handler inherits the {@link #document} and the {@link #output} of
    * the parent handler and uses the parent handler as its source.
    * 
    * @param parent The parent handler.
    * 
    * @param index The child index of the element to be processed.
    * 
    * @param layout The styled text layout segment.
    */
   ElementHandler(ElementHandler parent, int index, StyledText layout)
   {
      this.parent = parent;
      this.document = parent.document;
      this.output = document.imageWriter;
      this.layout = layout; 
      // The index is resolved against the parent's render node, not against this handler.
      this.element = parent.element.createNode(index);
      styles = element.getMetrics();
      // The parent becomes the source that openBlock later reattaches to the render node.
      setSource(parent);
   }
   
   /**
    * Creates an element handler to process only property values. No element
    * or layout is associated.
    * 
    * @param parent The parent handler.
    */
   ElementHandler(ElementHandler parent)
   {
      this.parent = parent;
      this.document = parent.document;
      this.output = document.imageWriter;
      // No element or layout is set here; sharing the parent's metrics keeps unit conversions
      // consistent with the parent.
      this.styles = parent.styles;
      this.setSource(parent);
   }
   
   /**
    * Creates an element handler for the document and the specified render
    * node.
    *  
    * @param element The top-level render node.
    */
   ElementHandler(DocumentHandler document, BaseRenderNode element) throws GeneratorException
   {
      this.document = document;
      this.output = document.imageWriter;
      this.layout = new StyledText(document);
      this.element = element;
      this.styles = element.getMetrics();
      this.openBlock(element.needsOpenBlock());
   }

   /**
    * Returns the property value of a length given in points.
    */
   static Object pointValue(float points)
   {
      return MathUtil.toValue(points);
   }

   /**
    * Attaches this handler to the underlying render node.
    * 
    * @param paragraph If <code>true</code> the render node is also started.
    */
   protected void closeBlock(boolean paragraph) throws GeneratorException
   {
      // The handler is attached before onStart so that the node already sees this handler when it
      // starts.
      element.setSource(this);
      if (paragraph) {
         element.onStart();
      }
   }
   
   /**
    * Attaches the source handler to the underlying render node.
    * 
    * @param paragraph If <code>true</code> the render node is finished first.
    */
   protected void openBlock(boolean paragraph) throws GeneratorException
   {
      // Finishing happens while this handler is still attached; only then is the node handed back
      // to the source.
      if (paragraph) {
         element.onFinish();
      }
      element.setSource(getSource());
   }
   
   /**
    * Writes text to the layout.
    */
   protected void writeText(char[] buffer) throws GeneratorException
   { }
   
   /**
    * Handles open tags.
    */
   protected void openTag(HTML.Tag tag, MutableAttributeSet attrs)
   throws GeneratorException
   {
      // By default tags travel up the handler chain, and the root handler, with no parent, drops
      // them.
      if (parent != null) {
         parent.openTag(tag, attrs);
      }
   }
   
   /**
    * Handles close tags.
    */
   protected void closeTag(HTML.Tag tag) throws GeneratorException
   {
      if (parent != null) {
         parent.closeTag(tag);
      }
   }
   
   /**
    * Handles empty tags.
    */
   protected void emptyTag(HTML.Tag tag, MutableAttributeSet attrs)
   {
      if (parent != null) {
         // Unknown tags that the document lists as ignored stop here, while known tags are always
         // forwarded.
         if (tag instanceof HTML.UnknownTag && document.isIgnoredTag(tag)) {
            return;
         }
         parent.emptyTag(tag, attrs);
      }
   }
   
}
