/*
 * Condition for a stock section wrapping a NodeFilter. When the current render node differs in
 * kind from the section's subtype but accepts it, each test or count creates a cursor of that
 * kind, runs under it inside its own undo scope and returns the cursor to the pool. Otherwise it
 * runs on the current node. The init expression is evaluated before the filter call and the finish
 * expression after it.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.AbstractStockSection;

/**
 * Condition implementation that wraps a {@link NodeFilter}, switching to a
 * render node of the element's own kind when the current node accepts it.
 */
final class WrapperNode
  extends AbstractQueryNode
{

  private NodeFilter child;


  WrapperNode(AbstractGenerator gen, NodeFilter child)
  {
    super(gen, (AbstractStockSection)child);
    this.child = child;
  }


  /**
   * The name the section runs under: its name within its group's context, else its key.
   */
  final String getName()
  {
    String name = getTargetName();
    return (name != null) ? name : ((AbstractStockSection)node).getKey();
  }



  @Override
  public final boolean test(GeneratorContext gctx, GenElement subject)
    throws GeneratorException
  {
    BaseRenderNode cp;
    cp = gctx.state;

    final int kind;
    boolean found;

    if((kind = targetKind()) != cp.getKind() && cp.accepts(kind))
    {
      cp = createDefaultCursor(gctx, cp);
      gctx.beginUndoScope();
      gctx.setState(cp);

      // In this branch the undo scope is opened explicitly, not through tryEnterElement.
      gctx.exitElementIfChanged(subject, true);

      int count;
      // A nonzero primary result decides the test without the filter or the init and finish
      // expressions: a positive count passes and a negative one such as -1 fails.
      if(primaryQuery != null && (count = evaluatePrimary(gctx)) != 0)
      {
        gctx.endUndoScope();
        cp.returnToPool();
        return count > 0;
      }

      if(firstQuery != null)
        gctx.evaluateObject(firstQuery);

      found = child.accepts(gctx);

      if(secondQuery != null)
        gctx.evaluateObject(secondQuery);

      gctx.endUndoScope();
      cp.returnToPool();
    }

    else if(gctx.tryEnterElement(subject))
    {
      int count;
      if(primaryQuery != null && (count = evaluatePrimary(gctx)) != 0)
      {
        gctx.endUndoScope();
        return count > 0;
      }

      if(firstQuery != null)
        gctx.evaluateObject(firstQuery);

      found = child.accepts(gctx);

      if(secondQuery != null)
        gctx.evaluateObject(secondQuery);

      gctx.endUndoScope();
    }
    else
    {
      int count;
      // No element was entered here, so there is no scope to close on the early return.
      if(primaryQuery != null && (count = evaluatePrimary(gctx)) != 0)
        return count > 0;

      if(firstQuery != null)
        gctx.evaluateObject(firstQuery);

      found = child.accepts(gctx);

      if(secondQuery != null)
        gctx.evaluateObject(secondQuery);
    }

    return found;
  }


  @Override
  public final boolean test(GeneratorContext gctx, GenElement subject,
      boolean evalTrailers)
    throws GeneratorException
  {
    if(hasTrailingFilters())
      evalTrailers = true;

    boolean result = false;

    final boolean targeted;
    targeted = gctx.tryEnterElement(subject);

    // The init expression runs once before the cursor is chosen, and the finish expression runs
    // only after the trailing nodes are resolved.
    if(firstQuery != null)
      gctx.evaluateObject(firstQuery);

    BaseRenderNode cp;
    cp = gctx.state;

    final int kind;
    if((kind = targetKind()) != cp.getKind() && cp.accepts(kind))
    {
      cp = createDefaultCursor(gctx, cp);
      gctx.beginUndoScope();
      gctx.setState(cp);

      if(child.accepts(gctx, evalTrailers))
      {
        result = true;
        // Once the child has accepted, flushPending is asked with evalTrailers off.
        evalTrailers = false;
      }

      // flushPending can pass the test even when the child rejected it.
      if(cp.flushPending(evalTrailers))
        result = true;

      gctx.endUndoScope();
      cp.returnToPool();
    }
    else
      result = child.accepts(gctx, evalTrailers);

    // Trailing nodes are resolved after the cursor's scope has ended, in the outer state.
    if(result && hasTrailingFilters())
      resolveNodes(gctx, false);

    if(secondQuery != null)
      gctx.evaluateObject(secondQuery);

    // The element's undo scope closes last, after the finish expression.
    if(targeted)
      gctx.endUndoScope();

    return result;
  }


  @Override
  public final int evaluateInt(GeneratorContext gctx)
    throws GeneratorException
  {
    if(firstQuery != null)
      gctx.evaluateObject(firstQuery);

    final int count;

    BaseRenderNode cp;
    cp = gctx.state;

    final int kind;
    if((kind = targetKind()) != cp.getKind() && cp.accepts(kind))
    {
      cp = createDefaultCursor(gctx, cp);
      gctx.beginUndoScope();
      gctx.setState(cp);
      // The created cursor is started and finished around the count; the test paths do not do
      // this.
      cp.onStart();
      count = child.countMatches(gctx);
      cp.onFinish();
      gctx.endUndoScope();
      cp.returnToPool();
    }
    else
      count = child.countMatches(gctx);

    if(secondQuery != null)
      gctx.evaluateObject(secondQuery);

    return count;
  }

}
