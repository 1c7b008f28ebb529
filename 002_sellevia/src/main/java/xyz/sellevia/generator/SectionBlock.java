/*
 * Pooled section block. acquire takes an instance from the render context's shared pool, or
 * creates one, then adds a reference to the context element and links the parent. release drops
 * that reference, clears every field and pushes the instance back to the pool. The GOM getters
 * expose the fields, and registerProperties binds the same fields to query properties through the
 * handler classes.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMSectionBlock;
import xyz.sellevia.core.generator.FunctionGroups;

/**
 * Pooled section block holding its context element, its parent
 * block and the counts of executed and output sections.
 *
 */
public final class SectionBlock implements GOMSectionBlock {
  GenElement context = null;
  SectionBlock parent = null;
  int execCount = 0;
  int outputCount = 0;

  private SectionBlock() {
    // instances are obtained through 'acquire'
  }

  static SectionBlock acquire(SectionBlock parent, GenElement context) {
    SectionBlock block;
    // A null pop means the pool is empty, so a fresh block is created.
    if ((block = (SectionBlock) RenderContext.rulePool.pop()) == null) block = new SectionBlock();
    // This increment is paired with context.release() in release. A released block sits back in
    // the pool and must not be used again.
    context.refCount++;
    block.parent = parent;
    block.context = context;
    return block;
  }

  final void release() {
    context.release();
    context = null;
    parent = null;
    execCount = 0;
    outputCount = 0;
    RenderContext.rulePool.push(this);
  }

  // interface GOMSectionBlock

  @Override
  public final GOMElement getContextElement() {
    return context;
  }

  @Override
  public final GOMSectionBlock getParentBlock() {
    return parent;
  }

  @Override
  public final int getExecutedSectionCount() {
    return execCount;
  }

  @Override
  public final int getOutputSectionCount() {
    return outputCount;
  }

  static void registerProperties(FunctionRegistry reg) {
    reg.declareProperties(FunctionGroups.GENERATOR, CLASS, new PropertyDef[] {
      new PropertyDef("contextElement", GOMElement.CLASS, new ContextElementPropertyHandler()),
      new PropertyDef("parentBlock", CLASS, new ParentBlockPropertyHandler()),
      new PropertyDef("execSecCount", ValueTypes.INTEGER, new ExecSecCountPropertyHandler()),
      new PropertyDef("execSecNone", ValueTypes.BOOLEAN, new ExecSecNonePropertyHandler()),
      new PropertyDef("outputSecCount", ValueTypes.INTEGER, new OutputSecCountPropertyHandler()),
      new PropertyDef("outputSecNone", ValueTypes.BOOLEAN, new OutputSecNonePropertyHandler())
    });
  }
}
