package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.ElementBase;

/**
 *  Test conditional expression match.
 */
final class ExistenceCheckNode
extends SectionBase {

  //----------------------------------------------------------------------------------------------
  //  Fields
  //----------------------------------------------------------------------------------------------

  private SortSpec spec;
  
  /**
   *  When set, the node always reports a match.
   */
  private boolean always;
  
  //----------------------------------------------------------------------------------------------
  //  Constructor
  //----------------------------------------------------------------------------------------------
  
  ExistenceCheckNode(final AbstractGenerator g, final SortSpec spec) {
    super(g, (ElementBase) spec);
    this.spec = spec;
  }

  //----------------------------------------------------------------------------------------------
  //  SectionBase overrides
  //----------------------------------------------------------------------------------------------
  
  @Override
  protected final void loadFilters()
  throws TemplateException {
    super.loadFilters();
    // When set, every test below reports a match even if no value exists.
    always = spec.isDefault();
  }
  
  @Override
  public final BaseRenderNode createDefaultCursor(GeneratorContext s, BaseRenderNode source)
  {
    ElementRenderer sub;
    (sub = s.newElementRenderer((ContainerNode)source)).setElement(element);
    return sub;
  }
  
  /**
   *  Tests test expression matching at context in contextual or global scope evaluation.
   */
  @Override
  public final boolean test(final GeneratorContext s, final GenElement context) throws GeneratorException {
    boolean ok = always;
    if (! ok) {
      // When tryEnterElement opens a scope, it has to be closed here with endUndoScope. A
      // multi-key spec matches on at least one key; a single-key spec matches on any non-null
      // string, including an empty one.
      if (s.tryEnterElement(context)) {
        // do matching test
        ok = spec.matchesContext(s)
           ? spec.keysAsStrings(s).length > 0
           : spec.keyAsString(s) != null;
        // always leave protected execution scope
        s.endUndoScope();
      }
      else { // test in the current scope
        ok = spec.matchesContext(s)
           ? spec.keysAsStrings(s).length > 0
           : spec.keyAsString(s) != null;
      }
    }
    return ok;
  }
  
  /**
   *  Evaluates any expression at opened process scope.
   *  @param ll  True to evaluate the value when the node is not enabled.
   *  @return    True if matched.
   */
  @Override
  public final boolean test(final GeneratorContext s, final GenElement e, final boolean ll)
  throws GeneratorException {
    boolean ok = false; // assume no match
    // An enabled node renders its content only on a match. A disabled node is tested only when ll
    // asks for it, and then nothing is rendered.
    if (hasTrailingFilters()) {
      // enter the element scope if needed
      boolean astype = s.tryEnterElement(e);
      // do matching test
      if (ok = (always 
             || (spec.matchesContext(s)
                  ? spec.keysAsStrings(s).length > 0
                  : spec.keyAsString(s) != null)))
        resolveNodes(s, false);
      if (astype) // leave the element scope
        s.endUndoScope();
    }
    else if (ll) {
      // Mode 0 forces the value to be evaluated rather than deferred; mode 1 is set once the test
      // is done.
      s.mode = 0; // force evaluation for value
      ok = test(s, e);
      s.mode = 1;
    }
    return ok;
  }
  
  /**
   *  Tests to apply with expression evaluated in contextual scope.
   */
  @Override
  public final int evaluateInt(final GeneratorContext s) throws GeneratorException {
    // ok collects the renderText results by bitwise OR, so any nonzero value means something was
    // rendered.
    int ok = 0;
    // evaluate source key values
    if (spec.matchesContext(s)) {
      // fetch value from key
      String[] vals = spec.keysAsStrings(s);

      if (vals.length > 0) {
        // plain output mode
        ElementRenderer r;
        // Plain output writes the values straight through and reports 1 without committing the
        // image writer's delegate. spec.getDataType() is rendered between values, so a, b, c
        // become a, separator, b, separator, c.
        if ((r = (ElementRenderer)s.state).plainOutput) {
          for (int i = 0; i < vals.length; i++) {
            if (i > 0) r.flushBlock(spec.getDataType());
            s.writeText(vals[i]);
          }
          return 1; // test TRUE result
        }
        // render with doc-links if enabled
        LinkTarget[] to;
        // Links are emitted only when a link spec exists, the spec is sortable, the renderer
        // allows links and targets resolve. This path returns early, without the delegate commit
        // below.
        if (leadingFilters != null && spec.isSortable() && r.linksEnabled  && (to = selectMatches(s)) != null) {
          r.emitDocLinks(to, true);
          for (int i = 0; i < vals.length; i++) {
            if (i > 0) ok |= r.flushBlock(spec.getDataType());
            ok |= r.renderText(vals[i]);
          }
          r.emitLinkList(to);
          if (always) ok |= 1; // always assert match
          return ok;
        }
        // render values without links
        else {
          for (int i = 0; i < vals.length; i++) {
            if (i > 0) ok |= r.flushBlock(spec.getDataType());
            ok |= r.renderText(vals[i]);
          }
        }
      }
    }
    // evaluate specific key in source as is
    else {
      String val;
      if ((val = spec.keyAsString(s)) != null) {
        ElementRenderer r;
        if ((r = (ElementRenderer)s.state).plainOutput) {
          s.writeText(val);
          return 1;
        }
        // render with doc-links if enabled
        LinkTarget[] to;
        if (leadingFilters != null && spec.isSortable() && r.linksEnabled  && (to = selectMatches(s)) != null) {
          r.emitDocLinks(to, true);
          ok |= r.renderText(val);
          r.emitLinkList(to);
          if (always) ok |= 1;
          return ok;
        }
        // render value
        else 
          ok |= r.renderText(val);
      }
    }
    
    // notify the writer's delegate if anything was rendered
    if (ok != 0) {
      ImageWriter i;
      if ((i = context.imageWriter).delegating)
        i.delegate.commit();
    }
    // respect empty values if option to be always shown
    else if (always)
      ok = 1; // report test passed
    
    return ok;  
  }
  
} // class
