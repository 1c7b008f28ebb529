/*
 * Parses FlexQuery text and also serves as the evaluation state for the queries it builds.
 * createQuery parses through the inherited QueryParser, and the named slots of the current frame
 * become variables of the query. A createQuery call made while a parse is already running goes to
 * a separate QueryParser that shares the same variable map. evaluate pushes a frame of slots above
 * the current one, sized by the query's variableCount, runs the query with this engine as its
 * state, then clears and pops that frame. reset empties the slots and turns parsing and lenient
 * mode off.
 */
package xyz.sellevia.expr;

import java.util.HashMap;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryContext;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FlexVar;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.util.Namespace;
import xyz.sellevia.dsm.DsmSchema;

/**
 * Parses and evaluates FlexQuery expressions and keeps the variable slots used during evaluation.
 */
public final class QueryEngine extends QueryParser implements QueryState {

  //////////////////////////////////////////////////////////////////////////////////////////////////////

  QueryEngine(FlexQueryLibrary functionTable, Class[] paramTypes, Class returnType) {
    super(functionTable, paramTypes, returnType);
    // The inherited context field points back at this engine, so parsers copied from it resolve
    // expressions against this state.
    context = this;
  }

  @Override
  public final void reset() {
    // Clears every slot from index 0 up to the top of the current frame, then empties the frame.
    int counter = frameBase + frameSize;
    if (counter > 0) {
      for (; --counter >= 0; ) {
        VariableValue slot = slots[counter];
        if (slot != null)
          slot.clear();
      }
      frameBase = frameSize = 0;
    }
    parsing = false;
    // Goes through setLenient so that a DsmSchema held as scratch is switched back as well.
    setLenient(false);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public final void addContext(FlexQueryContext ctx) {
    // Contexts are keyed by their runtime class, so a second context of the same class replaces
    // the first; null is ignored.
    if (ctx != null)
      contexts.put(ctx.getClass(), ctx);
  }

  @Override
  public final void setContexts(FlexQueryContext[] ctxArray) {
    if (ctxArray != null)
      for (FlexQueryContext ctx : ctxArray)
        addContext(ctx);
  }

  @Override
  public final void setCurrentContext(FlexQueryContext ctx) {
    // Only replaces the current context. The map filled by addContext is left unchanged.
    activeContext = ctx;
  }

  @Override
  public final FlexQueryContext currentContext() {
    return activeContext;
  }

  @Override
  public final void setResult(Object value) {
    result = value;
  }

  @Override
  public final Object getResult() {
    return result;
  }

  @Override
  public final void setScratch(Object value) {
    userData = value;
  }

  @Override
  public final Object getScratch() {
    return userData;
  }

  private HashMap       contexts = new HashMap();
  private FlexQueryContext activeContext;
  private Object        result = null, userData = null;

  //////////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public final void setLenient(boolean value) {
    lenient = value;
    // Keeps a DsmSchema held as scratch in step with the lenient flag.
    if (userData instanceof DsmSchema)
      ((DsmSchema)userData).setAllowUnknown(value);
  }

  @Override
  public final boolean isLenient() {
    return lenient;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public final FlexQuery createQuery(String statements, Class resultType, String errorMessage, Namespace namespace,
                                      TemplateNode template, GOMElementType elementType)
  {
    Expression query;
    // A call made during an outer parse must not disturb the outer parser's lexer state, so a
    // separate parser handles it. That parser shares the variable map, so variables declared in
    // the nested text count toward the outer query's variableCount.
    if (parsing) {
      QueryParser parser;
      // One spare parser is cached. It is taken out while in use, so a call nested deeper still
      // builds a new one.
      if (cachedParser != null) {
        parser = cachedParser;
        cachedParser = null;
      } else
        parser = new QueryParser(this);

      // A null template or element type falls back to the one of the outer parse.
      parser.template = (template != null ? template : this.template);
      parser.elementType = (elementType != null ? elementType : this.elementType);
      query = parser.query(statements, resultType, errorMessage, namespace);
      cachedParser = parser;

    } else {
      this.template = template;
      this.elementType = elementType;
      try {
        // Set before parsing so that any createQuery call made during the parse takes the nested
        // branch; the finally block clears it even when parsing throws.
        parsing = true;
        // An empty frame gets one slot, which reserveSlots names _element, so the query sees that
        // variable at index 0.
        if (frameSize == 0)
          reserveSlots(1);
        query = queryWithSlots(statements, resultType, errorMessage, namespace, slots, frameBase, frameSize);
      } finally {
        parsing = false;
      }
    }

    // The template argument is stored as given, even when it is null and the nested parser fell
    // back to the outer template.
    if (query != null)
      query.template = template;

    return query;
  }

  @Override
  public final FlexQuery createQuery(String statements, Class resultType, String errorMessage) {
    return createQuery(statements, resultType, errorMessage, null, null, null);
  }

  @Override
  public final FlexQuery createQuery(String statements, Class resultType) {
    return createQuery(statements, resultType, null, null, null, null);
  }

  @Override
  public final FlexQuery createQuery(String statements) {
    return createQuery(statements, null, null, null, null, null);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public final FlexVar declareVar(String identifier, int ord) {
    // Declares the slot at the given ordinal of the current frame.
    return declareSlot(ord, identifier);
  }

  /**
   * Indices are relative to frameBase, the base of the current frame. Slots are created on first
   * use.
   */
  final VariableValue declareSlot(int index, String name) {
    VariableValue slot;
    if ((slot = slots[frameBase + index]) == null)
      slot = (slots[frameBase + index] = new VariableValue());
    slot.name = name;
    return slot;
  }

  final void setSlot(int index, String name, Object value) {
    VariableValue slot;
    if ((slot = slots[frameBase + index]) == null)
      slot = (slots[frameBase + index] = new VariableValue());
    slot.name = name;
    slot.value = value;
  }

  final Object getSlot(int index) {
    VariableValue slot;
    if ((slot = slots[frameBase + index]) != null)
      return slot.value;
    return null;
  }

  @Override
  public final Object evaluate(FlexQuery query)
  throws FlexQueryException
  {
    Object value;
    // Only Expression instances report how many slots they need; any other FlexQuery runs in the
    // current frame.
    int minCapacity = (query instanceof Expression ? ((Expression)query).variableCount : 0);

    // A query with variables gets its own frame above the current one. For frameBase 0, frameSize
    // 3 and variableCount 2, the base moves to 3 and slots 3 and 4 are used. Afterwards the base
    // is 0 and frameSize is 3 again.
    if (minCapacity > 0) {

      int oldCount = frameSize;

      frameBase += oldCount;
      reserveSlots(minCapacity);

      try {
        try {
          value = query.evaluate(this);
        } catch (ReturnException ret) {
          value = ret.value;
        } catch (SelleViaException ex) {
          throw new FlexQueryException(ex, query);
        }

      } finally {
        // Clears exactly the slots of the popped frame, so their values don't leak into the next
        // query that reuses them.
        for (int counter = frameBase + minCapacity; --counter >= frameBase;) {
          VariableValue slot = slots[counter];
          if (slot != null)
            slot.clear();
        }
        frameBase -= oldCount;
        frameSize = oldCount;
      }

    } else
      try {
        value = query.evaluate(this);
      } catch (ReturnException ret) {
        value = ret.value;
      } catch (SelleViaException ex) {
        throw new FlexQueryException(ex, query);
      }

    return value;
  }

  @Override
  public final boolean matches(FlexQuery query)
  throws FlexQueryException
  {
    // The query must yield a Boolean: any other result fails at the cast, and null fails at the
    // unboxing.
    return ((Boolean)evaluate(query)).booleanValue();
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////

  private void reserveSlots(int newCount) {
    // Grows the array only when the frame would run past its end, rounding the size up to a
    // multiple of 16. For example, frameBase 10 and newCount 8 need 18 slots, which become 32.
    // Only slots below frameBase are copied into the larger array.
    int minCapacity = frameBase + newCount;

    if (slots.length < minCapacity) {

      minCapacity += 15;
      minCapacity -= minCapacity % 16;
      VariableValue[] newSlots = new VariableValue[minCapacity];
      System.arraycopy(slots, 0, newSlots, 0, frameBase);
      slots = newSlots;
    }
    // Slot 0 of the frame is named _element and its value is reset to null on every reservation.
    frameSize = newCount;
    setSlot(0, "_element", null);
  }

  /**
   * Holds the slots of all nested frames; the current frame runs from frameBase up to frameBase
   * plus frameSize.
   */
  private VariableValue[] slots = new VariableValue[16];
  private int           frameBase = 0, frameSize = 0;

  /**
   * parsing marks a running top-level parse; cachedParser is the spare parser for nested
   * createQuery calls.
   */
  private boolean       parsing = false, lenient = false;
  private QueryParser cachedParser = null;
}
