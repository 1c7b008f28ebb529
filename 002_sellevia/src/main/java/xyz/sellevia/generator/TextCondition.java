/*
 * Condition for a fallback element. It passes when its invocation strategy accepts, or else when
 * the alternative expression yields non-empty text. loadFilters must run before any test, because
 * it prepares the strategy, marks the condition sorted when the strategy is deferred and resolves
 * the alternative expression that resolveText evaluates. evaluateInt writes the alternative text
 * only when the strategy finds no matches, and chooses how to emit it by the kind of the current
 * render node.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.FallbackNode;

/**
 * A Condition implementing the fallback expressions.
 */
final class TextCondition
  extends SectionBase
{

  // SETUP ///////////////////////////////////////////////////////////////////


  /**
   * The strategy checked before falling back to the alternative text.
   */
  InvocationStrategy strategy;

  private FlexQuery query;


  TextCondition(AbstractGenerator gen, FallbackNode element, InvocationStrategy strategy)
  {
    super(gen, element);
    this.strategy = strategy;
  }


  @Override
  protected final void loadFilters()
    throws TemplateException
  {
    super.loadFilters();
    strategy.prepare();
    if(strategy.isDeferred())
      sorted = true;

    FallbackNode fall = (FallbackNode)element;
    this.query = fall.getAltExpr()
      .resolveQueryChecked(currentState(), element.getContext());
  }



  private String resolveText(GeneratorContext gctx)
    throws GeneratorException
  {
    return gctx.evaluateToString(query);
  }


  @Override
  public final boolean test(GeneratorContext gctx, GenElement subject)
    throws GeneratorException
  {
    boolean result;
    if(gctx.tryEnterElement(subject))
    {
      if(!(result = strategy.accepts(gctx)))
        result = resolveText(gctx).length() > 0;
      gctx.endUndoScope();
    }
    else
    {
      if(!(result = strategy.accepts(gctx)))
        result = resolveText(gctx).length() > 0;
    }

    return result;
  }


  @Override
  public final boolean test(GeneratorContext gctx, GenElement subject,
      boolean evalTrailers)
    throws GeneratorException
  {
    if(hasTrailingFilters())
      evalTrailers = true;

    boolean result;
    if(gctx.tryEnterElement(subject))
    {
      if(!(result = strategy.accepts(gctx, evalTrailers)))
      {
        // Without evalTrailers a rejection by the strategy is final, and the text is not
        // evaluated.
        if(evalTrailers)
          result = resolveText(gctx).length() > 0;
      }

      if(result && hasTrailingFilters())
        resolveNodes(gctx, false);

      gctx.endUndoScope();
    }
    else
    {
      if(!(result = strategy.accepts(gctx, evalTrailers)))
      {
        if(evalTrailers)
          result = resolveText(gctx).length() > 0;
      }

      if(result && hasTrailingFilters())
        resolveNodes(gctx, false);
    }

    return result;
  }


  @Override
  public final int evaluateInt(GeneratorContext gctx)
    throws GeneratorException
  {
    LinkTarget[] links;
    // With leading filters, links enabled and matching link targets, pending output is flushed and
    // the links are emitted around the content. The result ORs the pending value with either the
    // match count or the render result of the fallback text.
    if(leadingFilters != null && gctx.state.linksEnabled
        && (links = selectMatches(gctx)) != null)
    {
      ElementRenderer renderer;
      int pending = (renderer = (ElementRenderer)gctx.state).flushPending();

      renderer.emitDocLinks(links, false);

      int count = strategy.countMatches(gctx);
      renderer.setElement(element);

      int result;
      if(count == 0)
        result = pending | renderer.renderText(resolveText(gctx));
      else
        result = pending | count;

      renderer.emitLinkList(links);
      return result;
    }

    int result;
    String text;
    // Nothing is written when the strategy matched or the text is empty; the result is then the
    // match count, or 0 for an empty text.
    if((result = strategy.countMatches(gctx)) == 0
        && (text = resolveText(gctx)).length() > 0)
    {
      // A fresh state writes the text directly and reports 1.
      if(gctx.state.fresh)
      {
        gctx.writeText(text);
        result = 1;
      }
      else
      {
        BaseRenderNode state;
        switch((state = gctx.state).getKind())
        {
        case 2:
          {
            // Wraps the text in a new group of the container.
            final ContainerNode container;
            (container = (ContainerNode)state).beginGroup();

            // A temporary renderer is started, used, finished and returned to the pool before the
            // group ends.
            ElementRenderer renderer;
            (renderer = gctx.newElementRenderer(container)).setElement(element);
            renderer.onStart();
            result = renderer.renderText(text);
            renderer.onFinish();
            renderer.returnToPool();
            container.endGroup();
            break;
          }

        // An element renderer renders the text itself, and when something was rendered and the
        // image writer delegates, its delegate is flushed.
        case 8:
          {
            ElementRenderer renderer;
            (renderer = (ElementRenderer)state).setElement(element);

            ImageWriter imageWriter;
            if((result = renderer.renderText(text)) != 0
                && (imageWriter = context.imageWriter).delegating)
              imageWriter.delegate.flush();
            break;
          }

        // Other node kinds write nothing, and the result stays 0.
        default:
          break;
        }
      }
    }

    return result;
  }

}
