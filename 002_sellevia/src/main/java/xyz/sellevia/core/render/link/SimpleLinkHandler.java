package xyz.sellevia.core.render.link;

import xyz.sellevia.generator.ElementRenderer;
import xyz.sellevia.generator.LinkTarget;

/**
 * Link handler for inline output: everything is passed on to the attached renderer as it comes.
 */
public class SimpleLinkHandler implements LinkHandler {

  /** The renderer in link mode, or null when not attached. */
  protected ElementRenderer renderer = null;

  public SimpleLinkHandler() {
  }

  @Override
  public void attach(ElementRenderer renderer, boolean autoLink) {
    this.renderer = renderer;
  }

  @Override
  public int renderRaw(String text, int flags) {
    return renderer.renderRaw(text, flags);
  }

  @Override
  public int lineBreak() {
    return renderer.renderLineBreak();
  }

  @Override
  public void emitDocLinks(LinkTarget[] targets, boolean localOnly) {
    renderer.renderDocLinks(targets, localOnly);
  }

  @Override
  public void emitLinkList(LinkTarget[] targets) {
    renderer.renderLinkList(targets);
  }

  @Override
  public void finish() {
    renderer = null;
  }
}
