/*
 * Adapts a NodeFilter to a condition. Tests ask the filter whether it accepts, after entering the
 * subject element, and end the undo scope only when entry happened. evaluateInt returns the
 * filter's match count.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.ElementBase;

/**
 * Condition implementation that wraps a {@link NodeFilter}.
 */
final class ItemCondition extends SectionBase
{

  private NodeFilter child;


  ItemCondition(AbstractGenerator gen, NodeFilter child)
  {
    super(gen, (ElementBase)child);
    this.child = child;
  }



  @Override
  public final boolean test(GeneratorContext gctx, GenElement subject)
    throws GeneratorException
  {
    final boolean result;
    if(gctx.tryEnterElement(subject))
    {
      result = child.accepts(gctx);
      gctx.endUndoScope();
    }
    else
      result = child.accepts(gctx);

    return result;
  }


  @Override
  public final boolean test(GeneratorContext gctx, GenElement subject,
      boolean evalTrailers)
    throws GeneratorException
  {
    // Trailing filters force evalTrailers on, and after an accepting test the trailing nodes are
    // resolved before the scope closes.
    if(hasTrailingFilters())
      evalTrailers = true;

    boolean result;
    if(gctx.tryEnterElement(subject))
    {
      if((result = child.accepts(gctx, evalTrailers)) && hasTrailingFilters())
        resolveNodes(gctx, false);
      gctx.endUndoScope();
    }
    else if((result = child.accepts(gctx, evalTrailers)) && hasTrailingFilters())
      resolveNodes(gctx, false);

    return result;
  }


  @Override
  public final int evaluateInt(GeneratorContext gctx)
    throws GeneratorException
  {
    return child.countMatches(gctx);
  }
}
