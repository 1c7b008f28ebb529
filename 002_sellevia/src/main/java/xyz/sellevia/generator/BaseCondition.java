/*
 * Binds a template element's condition to generator runs. loadFilters resolves the element's
 * enabling, context, init and finish expressions against the query state. selectElement then uses
 * the enabling and context queries to pick the element to work on, and evaluateNode enters that
 * element and either counts or runs its children. Subclasses supply both test forms and
 * evaluateInt. createCursor builds the render node that matches the element's subtype.
 */
package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.Section;
import xyz.sellevia.element.TemplateElement;

abstract class BaseCondition
  extends QueryBinding
{

  // CONDITION ABSTRACTIONS //////////////////////////////////////////////////


  protected TemplateElement node;

  private boolean unfiltered = true;

  private FlexQuery filter = null;


  private FlexQuery sourceQuery = null;

  protected FlexQuery firstQuery = null;

  protected FlexQuery secondQuery = null;



  BaseCondition(AbstractGenerator source, TemplateElement element)
  {
    super(source, element);
    this.node = element;
  }



  /**
   * Resolves the enabling condition, the context expression and the
   * init and finish expressions of the element.
   */
  @Override
  protected void loadFilters()
    throws TemplateException
  {
    QueryState qs = context.getQueryContext();

    // In full mode the inherited filters load first and sorted follows whether trailing filters
    // exist; otherwise sorted is forced to false.
    if(context.fullMode)
    {
      super.loadFilters();
      this.sorted = hasTrailingFilters();
    }
    else
    {
      sorted = false;
    }

    final Element2 inheritedEt = node.getInheritedElementType();

    // Only an element with an effective element type that is not disabled gets a filter; otherwise
    // unfiltered stays true and selectElement returns null at once.
    if(node.hasEffectiveElementType() && !node.isDisabled())
    {
      this.unfiltered = false;
      this.filter = node.getEnablingCondition()
          .resolveQueryChecked(qs, inheritedEt);

    }

    // The context expression resolves against the inherited element type, like the enabling
    // condition, while the init and finish expressions resolve against the element's own context
    // type.
    sourceQuery = node.getContextExpression()
        .resolveQueryChecked(qs, inheritedEt);

    final Element2 context;

    context = node.getContext();
    
    firstQuery = node.getInitExpression()
      .resolveQueryChecked(qs, context);

    secondQuery = node.getFinishExpression()
        .resolveQueryChecked(qs, context);
  }



  final boolean isUnfiltered()
  {
    return unfiltered;
  }


  /**
   * Returns the element this condition applies to, or {@code null} when the
   * condition is unfiltered, its enabling condition fails, the context
   * expression yields no element or the element is not of the matching type.
   */
  final GenElement selectElement(GeneratorContext gctx)
    throws GeneratorException
  {
    if(unfiltered)
      return null;

    // A null filter counts as passing.
    if(filter != null && !gctx.evaluateBoolean(filter))
      return null;

    GenElement next = gctx.currentElement();

    // Without a context expression the current element is the candidate; with one, a null result
    // rejects.
    if(sourceQuery != null)
    {
      if((next = gctx.evaluateElementOrNull(sourceQuery)) == null)
        return null;
    }

    final Element2 matchingType;
    // When a matching type is set the candidate must be of that type, and a DSMException from the
    // type check is rethrown as a GeneratorException tied to the node; without one, the candidate
    // passes as is.
    if((matchingType = node.getMatchingEt()) != null)
    {
      try
      {
        if(next.isOfType(matchingType))
          return next;
      }
      catch(DSMException e) {
        throw new GeneratorException(e, node);
      }
      
      return null;
    }

    return next;
  }



  final int targetKind()
  {
    return node.getSubtypeId();
  }



  final int getDepth()
  {
    return node.getDepth();
  }



  public abstract boolean test(GeneratorContext gctx, GenElement subject)
    throws GeneratorException;


  public abstract boolean test(GeneratorContext gctx, GenElement subject,
      boolean evalTrailers)
    throws GeneratorException;


  public abstract int evaluateInt(GeneratorContext gctx)
    throws GeneratorException;



  protected int evaluateNode(GeneratorContext gctx, GenElement subject)
    throws GeneratorException
  {
    // Whether the element was entered decides whether each return path ends the undo scope.
    final boolean targeted = gctx.tryEnterElement(subject);
    BaseRenderNode node;
    int result;
    // A fresh state only counts through evaluateInt; otherwise the children run, wrapped in the
    // image writer's element and nested output when trailing filters yield fragments and the test
    // passes.
    if((node = gctx.state).fresh)
      result = evaluateInt(gctx);
    else
    {
      final ImageWriter imageWriter;
      imageWriter = context.imageWriter;
      final HyperTargetNode[] fragments;
      if(hasTrailingFilters() && (fragments = collectNodes(gctx, false)) != null)
      {
        // mode is 0 while the test runs and 2 afterwards, whichever the outcome.
        gctx.mode = 0;
        if(test(gctx, subject))
        {
          gctx.mode = 2;
          imageWriter.renderElement(node, fragments);
          result = node.runChildren(this);
          imageWriter.renderNested(node, fragments);
        }
        else
        {
          // A failed test gives 0 and skips the children.
          result = 0;
          gctx.mode = 2;
        }

        if(targeted)
          gctx.endUndoScope();
        return result;
      }

      result = node.runChildren(this);
    }

    if(targeted)
      gctx.endUndoScope();
    return result;
  }







  // SORTED CONDITION ABSTRACTIONS



  boolean sorted = false;


  /**
   * Set on the condition of a stock section whose calls are deferred, so that the selectors
   * calling it treat it as deferred too.
   */
  boolean expanded = false;


  /**
   * A null section gives false; otherwise it returns true at the first component whose condition
   * is sorted. Each entry of the element list is cast to Resolver.
   */
  static final boolean hasSortedChild(Section section)
  {
    if(section == null)
      return false;

    final List components;
    final int count;

    components = section.getElements();
    count = components.size();

    for(int index = 0; index < count; ++index)
    {
      Resolver item;
      item = (Resolver)components.get(index);

      if(item.getCondition().sorted)
        return true;
    }

    return false;
  }




  private FlexLayout layout = null;


  /**
   * Creates a render node of the specified kind under the parent node.
   */
  protected final BaseRenderNode createCursor(GeneratorContext gctx, int nodeKind,
      BaseRenderNode parent)
  {
    BaseRenderNode cursor = null;

    // Subtypes 2 and 3 get a sub-context under any parent, while 4, 5, 6 and 8 cast the parent to
    // ContainerNode. Any other subtype returns null. The layout for 4 is built once and reused by
    // later visitors.
    switch(nodeKind)
    {
    case 2:
    case 3:
      cursor = gctx.newSubContext(parent);
      cursor.setElement(node);
      break;

    case 4:
      if(layout == null)
        layout = new FlexLayout(node, context);
      cursor = gctx.newLayoutVisitor((ContainerNode)parent);
      ((LayoutVisitor)cursor).attachTo(layout);
      break;

    case 5:
      cursor = gctx.newBlockGenerator((ContainerNode)parent);
      cursor.setElement(node);
      break;

    case 6:
      cursor = gctx.newContainerSection((ContainerNode)parent);
      cursor.setElement(node);
      break;

    case 8:
      cursor = gctx.newElementRenderer((ContainerNode)parent);
      cursor.setElement(node);
      break;

    default:
      break;
    }

    return cursor;
  }


  protected BaseRenderNode createDefaultCursor(GeneratorContext gctx, BaseRenderNode parent)
  {
    return createCursor(gctx,
        node.getSubtypeId(), parent);
  }




  final QueryState currentState()
  {
    return context.getQueryContext();
  }


}
