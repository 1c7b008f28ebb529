package xyz.sellevia.core.render.link;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.generator.ElementRenderer;
import xyz.sellevia.generator.LinkTarget;

/**
 * Receives the output of an element renderer while the renderer is in link mode (the element is
 * wrapped in a hyperlink): text, line breaks and document links go to the handler until finish.
 */
public interface LinkHandler {

  /** Starts link mode for the renderer. */
  void attach(ElementRenderer renderer, boolean autoLink);

  /** Renders text that is already escaped; returns nonzero when something was output. */
  int renderRaw(String text, int flags) throws GeneratorException;

  /** Renders a line break; returns nonzero when something was output. */
  int lineBreak() throws GeneratorException;

  /** Renders the document links to the given targets. */
  void emitDocLinks(LinkTarget[] targets, boolean localOnly) throws GeneratorException;

  /** Renders the list of links to all given targets. */
  void emitLinkList(LinkTarget[] targets) throws GeneratorException;

  /** Ends link mode. */
  void finish() throws GeneratorException;
}
