package xyz.sellevia.core.output.delegate;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.HyperTargetNode;

/**
 * Takes over the output of an image writer while the writer is delegating: elements are rendered
 * by the delegate instead of the writer.
 */
public interface OutputDelegate {

  /** Renders the element of the node, with the hypertargets it carries. */
  void render(BaseRenderNode node, HyperTargetNode[] parts) throws GeneratorException;

  /** Renders the element of a node nested in the element being rendered. */
  void renderNested(BaseRenderNode node, HyperTargetNode[] parts) throws GeneratorException;

  /** Writes out the text rendered so far. */
  void flush() throws GeneratorException;

  /** Confirms the output rendered so far. */
  void commit() throws GeneratorException;
}
