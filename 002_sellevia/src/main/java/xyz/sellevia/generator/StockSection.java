package xyz.sellevia.generator;

import java.net.URL;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMStockSection;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.ElementContext;
import xyz.sellevia.element.StockSections;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.ValueStore;

/**
*  An element that encapsulate an expanded template stock section.
*/
public final class StockSection
extends BaseSection
  implements GOMStockSection, ElementContext, ValueStore {

	//----------------------------------------------------------------------------------------------
	//  Fields
	//----------------------------------------------------------------------------------------------
	
	/** In-use status. When true the object is avaialable for reuse in resource pool. */
	boolean available = true;
	
	/** Link to the next object in a list. */
	StockSection next = null;
	
	/** Finalized stock-section denotation from a template. */
	private AbstractStockSection scope;
	/** Stock-section definition. */
	private AbstractQueryNode definition;
	
	/** Initial parameters passed to reference. */
	Object[] params;
	/** Context element abstraction. */
	GenElement contextElement = null;
	/** Regular or context-based recursion depth. */
	int recursionDepth;
	/** Evaluated context. */
	private ElementContext body;
	/** Saved evaluation context. */
	private ElementContext outerSource;
	/** Evaluation locator. */
	private DocTemplate savedLocator;
	/** Evaluation context element. */
	private Element2 savedFrame;
	/** Latest evaluation depth. */
	private int baseDepth;
	
	String label;
	URL url;
	
	//----------------------------------------------------------------------------------------------
	//  Constructor
	//----------------------------------------------------------------------------------------------
	
	private StockSection() {
		// intentional no-op
	}
	
	//----------------------------------------------------------------------------------------------
	//  Pooling
	//----------------------------------------------------------------------------------------------
	
	/**
	 *  Creates a stock-section operator within given owning editor.
	 */
	public static StockSection obtain(AbstractStockSection owner)
	{
		StockSection section;
		// The pool returns null when it is empty, and only then is a new instance built.
		if ((section = (StockSection)RenderContext.tokenPool.pop()) == null) {
			section = new StockSection();
		}
		section.scope = owner;
		// resolve the definition from the template element
		section.definition = (AbstractQueryNode)((Resolver)owner).getCondition();
		return section;
	}

	/**
	 * Clears the per-call state and drops this section's hold on the context element, then marks
	 * the object available. scope and definition are kept here; only release() clears them.
	 */
	final void reset() {
		// reset configurable properties
		next      = null;
		params    = null;
		// deref context element
		if (contextElement != null) {
			contextElement.release();
			contextElement = null;
		}
		// reset saved context refs
		body = null;
		outerSource = null;
		savedLocator = null;
		resetSection();
		// reset private states
		available = true;
	}
	
	/**
	 * scope and definition are cleared even when reset() is skipped. reset() runs only while the
	 * object is still marked busy, so the context element is not released twice.
	 */
	public final void release() {
		scope = null;
		definition = null;
		// reset locally other states for safety
		if (! available)
			reset();
		// put in pool for reuse
		RenderContext.tokenPool.push(this);
	}
	
	//----------------------------------------------------------------------------------------------
	//  Implementation
	//----------------------------------------------------------------------------------------------

	final void bindScope(AbstractStockSection owner) {
		this.scope = owner;
		this.definition = (AbstractQueryNode)((Resolver)owner).getCondition();
	}
	
	@Override
	public final String getName() {
		return scope != null ? scope.getName() : null;
	}
	
	@Override
	public final Object[] getParams() {
		return params;
	}
	
	/**
	 * Keeps the context element's reference count balanced: the old element is released and the
	 * new one gains one reference. Passing the element already held changes nothing, so its count
	 * is not raised twice. A null argument just drops the current element.
	 */
	private void reset(GenElement c) {
		if (contextElement != c) {
			// dereference previous context
			if (contextElement != null)
				contextElement.release();
			// store new one
			if (c != null) c.refCount++;
			contextElement = c;
		}
	}
	
	@Override
	public final GOMElement getContextElement() {
		return contextElement;
	}
	
	@Override
	public final int getRecursionDepth() {
		return recursionDepth;
	}

	/**
	 * Must run before this section is installed as the parent context. Otherwise outerSource would
	 * save this object instead of the caller's context. body falls back to that saved context when
	 * outer is null, and it must end up non-null for the snapshots below.
	 */
	private void enterContext(ElementContext outer)
	{
		outerSource = scope.getParentContext(); // save evaluation context
		if (outer != null)        // define evaluation context (saved one if outer=null)
			body = outer;
		else
			body = outerSource;
		savedLocator = scope.getTemplateContext(); // save current template-locator
		savedFrame   = body.getContext();  // save currently bound exec-context frame
		baseDepth    = body.getDepth();
		scope.setParentContext(this);            // install stock-section as current context
	}
	
	/**
	 * Every call marks the object busy and binds the element and parameters. It runs the
	 * definition inside an undo scope, then restores the scope's parent context and undo state. A
	 * null params array is replaced by an empty one.
	 */
	final boolean matchesWithContext(GeneratorContext s, ElementContext c, GenElement e, Object[] params)
	throws GeneratorException {
		// mark the object as busy
		available = false;
		
		// update instance properties
		reset(e);
		this.params = params != null ? params : MathUtil.EMPTY_ARRAY;

		// record operation scope
		s.beginUndoScope();
		// ensure the context opener is open at current state
		s.exitElementIfChanged(e, true);
		
		// prepare state
		s.pushStockSection(this);
		// define the stock-section as context
		ElementContext oc;
		// When the current parent is a StockSections, the given context is installed directly and
		// enterContext is not called. The snapshots from the previous entry stay in place. Either
		// way, the original parent is put back below.
		if ((oc = scope.getParentContext()) instanceof StockSections)
			scope.setParentContext(c);                         // inherit the context ...
		else                                     // ... OR: enter a new one
			enterContext(c);  
		
		// apply logic with callstack recursion detection
		boolean result;
		// recursionDepth gets the nesting count before the increment, so the outermost call has
		// depth 0. The exception fires once that count exceeds 128, so 129 nested levels (depths 0
		// to 128) are allowed.
		try {
		if ((recursionDepth = definition.count++) > 128)
			throw new GeneratorException("Stock-section recursion depth overflow", scope);
		GenElement selected;
		// Evaluation runs only when the definition resolves an element; otherwise the result is
		// false.
		result = (selected = definition.selectElement(s)) != null && s.state.executeAction(definition, selected);
		} finally {
		// Balances the increment above so the next call sees the same depth.
		definition.count--;
		
		// restore original context
		scope.setParentContext(oc);
		// roll back operation scope
		s.endUndoScope();
		}
		return result;
	}

	/**
	 * With a null element the generator's current element becomes the context and
	 * exitElementIfChanged is skipped. This path always enters a new context, with the caller's
	 * parent as body.
	 */
	public final boolean matchesInPlace(GeneratorContext s, GenElement e, Object[] params)
	throws GeneratorException {
		// mark the object as busy
		available = false;
		
		boolean result = false;
		
		// record operation scope
		s.beginUndoScope();
		// prepare state
		s.pushStockSection(this);

		// first define the context element state
		if (e != null) { // new context opened with source definition
			reset(e);
			// ensure the context opener is open at current state
			s.exitElementIfChanged(e, true);
		}
		else // use the current execution context
			reset(s.currentElement());
		
		// define parameters for current scheduling
		this.params = params != null ? params : MathUtil.EMPTY_ARRAY;
		
		// save caller template context
		ElementContext oc;
		oc = scope.getParentContext();   // save current context
		enterContext(null); // enter new stock context
		
		// apply logic with callstack recursion detection
		try {
		if ((recursionDepth = definition.count++) > 128)
			throw new GeneratorException("Stock-section recursion depth overflow", scope);
		GenElement selected;
		if ((selected = definition.selectElement(s)) != null) {
			// The filter renderer writes plain text without doc-links, because only the match
			// result is wanted here.
			ElementRenderer r = s.newElementRenderer((ContainerNode)null);
			r.plainOutput = true;
			r.linksEnabled = false; // no doc-links
			// temporarily force non-deferred mode
			int mode;
			// Mode 0 forces immediate evaluation; the caller's mode is put back right after.
			mode = s.mode; s.mode = 0;
			try {
			// apply iterator for current match at context
			result = r.executeAction(definition, selected);
			} finally {
			// restore previous mode
			s.mode = mode;
			r.release();
			}
		}
		} finally {
		definition.count--;

		// restore original context
		scope.setParentContext(oc);
		// roll back operation scope
		s.endUndoScope();
		}
		return result;
	}
	
	final boolean matchesWithFlag(GeneratorContext s, ElementContext c, GenElement e, Object[] params, boolean flag)
	throws GeneratorException {
		// mark the object as busy
		available = false;
		
		// update instance properties
		reset(e);
		this.params = params != null ? params : MathUtil.EMPTY_ARRAY;

		// record operation scope
		s.beginUndoScope();
		// ensure the context opener is open at current state
		s.exitElementIfChanged(e, true);
		// prepare state
		s.pushStockSection(this);
		
		// define the stock-section as context
		ElementContext oc;
		if ((oc = scope.getParentContext()) instanceof StockSections)
			scope.setParentContext(c);                         // inherit the context ...
		else                                     // ... OR: enter a new one
			enterContext(c);  
		
		// apply logic with callstack recursion detection
		boolean result;
		try {
		if ((recursionDepth = definition.count++) > 128)
			throw new GeneratorException("Stock-section recursion depth overflow", scope);
		GenElement selected;
		result = (selected = definition.selectElement(s)) != null && s.state.executeActionWithFlag(definition, selected, flag);
		} finally {
		definition.count--;
		
		// restore original context
		scope.setParentContext(oc);
		// roll back operation scope
		s.endUndoScope();
		}
		return result;
	}

	/**
	 * Returns what generate() reports, or 0 when the definition resolves no element. finish()
	 * follows only a generate() call.
	 */
	final int countWithContext(GeneratorContext s, ElementContext c, GenElement e, Object[] params)
	throws GeneratorException {
		// mark the object as busy
		available = false;
		
		int result = 0;
		
		// update instance properties
		reset(e);
		this.params = params != null ? params : MathUtil.EMPTY_ARRAY;

		// record operation scope
		s.beginUndoScope();
		// ensure the context opener is open at current state
		s.exitElementIfChanged(e, true);
		// prepare state
		s.pushStockSection(this);

		ElementContext oc;
		// define the stock-section as context
		if ((oc = scope.getParentContext()) instanceof StockSections)
			scope.setParentContext(c);                     // inherit the context ...
		else                                 // ... OR: enter a new one
			enterContext(c);  
		
		// apply logic with callstack recursion detection
		try {
		if ((recursionDepth = definition.count++) > 128)
			throw new GeneratorException("Stock-section recursion depth overflow", scope);
		GenElement selected;
		if ((selected = definition.selectElement(s)) != null) {
			result = s.state.executeActionCounting(definition, selected);
			s.state.flushPending(true);
		}
		} finally {
		definition.count--;
		
		// restore original context
		scope.setParentContext(oc);
		// roll back operation scope
		s.endUndoScope();
		}
		return result;
	}
	
	/**
	 * Output goes into sb, which is returned as given. The buffer is set inside the undo scope, so
	 * endUndoScope can restore the caller's state.
	 */
	public final StringBuffer writeInto(GeneratorContext s, GenElement e, Object[] params, StringBuffer sb)
	throws GeneratorException {
		// mark the object as busy
		available = false;
		
		// save current generator state in progress
		s.beginUndoScope();
		// temporarily prepare generator to running the stock-section
		s.pushStockSection(this);
		// point to our buffer
		s.setStringBuffer(sb);
		
		// define context element
		if (e != null) { // new context opened with source definition
			reset(e);
			// ensure the context opener is open at current state
			s.exitElementIfChanged(e, true);
		}
		else // use the current execution context
			reset(s.currentElement());
		
		// define parameters for current scheduling
		this.params = params != null ? params : MathUtil.EMPTY_ARRAY;
		
		// save caller template context
		ElementContext oc;
		oc = scope.getParentContext();   // save current context
		enterContext(null); // enter new stock context
		
		// apply logic with callstack recursion detection
		try {
		if ((recursionDepth = definition.count++) > 128)
			throw new GeneratorException("Stock-section recursion depth overflow", scope);
		GenElement selected;
		if ((selected = definition.selectElement(s)) != null) {
			ElementRenderer r = s.newElementRenderer((ContainerNode)null);
			r.plainOutput = true;
			r.linksEnabled = false; // no doc-links
			// disable progress and temporarily switch the mode
			RenderContext engine;
			// Progress reporting is switched off and mode 2 is set for the nested run. The
			// previous progress flag and mode are restored afterwards.
			boolean progress = (engine = s.getEngine()).enableProgress(false);
			int mode = s.mode; s.mode = 2;
			try {
			// apply iterator for current match at context
			r.executeActionCounting(definition, selected);
			} finally {
			// restore previous mode
			s.mode = mode;
			engine.enableProgress(progress);
			r.release();
			}
		}
		} finally {
		definition.count--;
		
		// restore original context
		scope.setParentContext(oc);
		// resume previous generator state
		s.endUndoScope();
		}
		return sb;
	}
	
	//----------------------------------------------------------------------------------------------
	//  ElementContext interface
	//----------------------------------------------------------------------------------------------
	
	@Override
	public final Object getPropertyValue(int name) {
		// Each lookup puts the caller's context back on the scope while body answers, then
		// reinstalls this section. A lookup from body that goes through the scope's parent then
		// reaches the caller and not this section. The same pattern repeats in the methods below.
		scope.setParentContext(outerSource);
		Object value = body.getPropertyValue(name);
		scope.setParentContext(this);
		return value;
	}

	@Override
	public final boolean isSetLocally(int name) {
		scope.setParentContext(outerSource);
		boolean setLocally = body.isSetLocally(name);
		scope.setParentContext(this);
		return setLocally;
	}

	@Override
	public final boolean isSpecified(int name) {
		scope.setParentContext(outerSource);
		boolean specified = body.isSpecified(name);
		scope.setParentContext(this);
		return specified;
	}

	@Override
	public final boolean hasEntry(int name) {
		scope.setParentContext(outerSource);
		boolean ok = body.hasEntry(name);
		scope.setParentContext(this);
		return ok;
	}

	@Override
	public final ValueStore getChild(int index) {
		scope.setParentContext(outerSource);
		ValueStore child = body.getChild(index);
		scope.setParentContext(this);
		return child;
	}
	
	@Override
	public final ValueStore getParentStore() {
		scope.setParentContext(outerSource);
		ValueStore parent = body.getParentStore();
		scope.setParentContext(this);
		return parent;
	}
	
	@Override
	public final void setParent(ValueStore parent) {
		scope.setParentContext(outerSource);
		body.setParent(parent);
		scope.setParentContext(this);
	}
	
	/**
	 *  No parent context.
	 */
	@Override
	public final ElementContext getParentContext() {
		// The outer chain is kept in outerSource and reached only through the delegating methods
		// above.
		return null;
	}

	@Override
	public final DocTemplate getTemplateContext() {
		return savedLocator;
	}
	
	@Override
	public final Element2 getContext() {
		return savedFrame;
	}

	public final String describeContext() {
		String s;
		// Returns null when the context element has no tag name.
		if ((s = contextElement.getTagName()) != null)
			return "with context element: " + s;
		return null;
	}
	
	/**
	 *  Returns null if on stack context.
	 */
	@Override
	public final TemplateNode getTemplate() {
		// For a call made on the StockSections stack, the evaluation source is not reported.
		if (body instanceof StockSections) // do not display evaluation source if on-stack call
			return null;
		scope.setParentContext(outerSource);
		TemplateNode template = body.getTemplate();
		scope.setParentContext(this);
		return template;
	}
	
	@Override
	public final int getDepth() {
		return baseDepth;
	}
	
	//==============================================================================================
	//  Properties
	//==============================================================================================
	
	static void registerProperties(final FunctionRegistry r) {
		// "param" exposes the first parameter, and "params" exposes the whole array.
		r.declareProperties(FunctionGroups.GENERATOR, GOMStockSection.CLASS, new PropertyDef[] {
			new PropertyDef("name", ValueTypes.STRING, new StockSectionNameHandler()),
			new PropertyDef("param", ValueTypes.OBJECT, new FirstValuePropertyHandler()),
			new PropertyDef("params", ValueTypes.OBJECT_ARRAY, new ValuesPropertyHandler()),
			new PropertyDef("contextElement", GOMElement.CLASS, new StockSectionContextHandler()),
			new PropertyDef("recursionDepth", ValueTypes.INTEGER, new RecursionDepthHandler())
		});
	}
	
}
