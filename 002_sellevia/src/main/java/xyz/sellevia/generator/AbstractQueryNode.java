/*
 * Compiles a section's output check and on-output expressions into two queries and wraps the
 * node's evaluation with the layout handling that its body properties ask for. loadFilters must
 * run before evaluatePrimary, because primaryQuery stays null until then. evaluateNode hands a
 * fresh output state straight to the superclass. Otherwise it may open a spacing block on a
 * ContainerNode, fire begin and element events on the ImageWriter, and render through an
 * ElementRenderer or the superclass. It then closes those steps differently depending on whether
 * the result is nonzero.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.ElementContext;
import xyz.sellevia.element.PropertyNode;

/**
 * Generator node with a depth limit and compiled
 * check expressions.
 */
abstract class AbstractQueryNode extends BaseCondition {
	
	/**
	 * limit is zero until loadFilters copies the section's break depth into it.
	 */
	int count = 0, limit;
	
	/* Compiled check expressions, if any
	 */
	protected FlexQuery primaryQuery = null;
	/**
	 * Compiled from the section's on-output expression in loadFilters, against the same state and
	 * context as primaryQuery.
	 */
	FlexQuery secondaryQuery = null; 
	
	/**
	 * Constructor
	 * 
	 * @param generator
	 * @param node
	 */
	AbstractQueryNode(AbstractGenerator generator, AbstractStockSection node) {
		super(generator, node);
	}
	
	/**
	 * Return a target-specific identifying name if supported.
	 * 
	 * @return the name, or null
	 */
	final String getTargetName() {
		
		// The name stays null unless the section is in a group and its parent context is one of
		// the three handled kinds.
		String name = null;
		if(((AbstractStockSection)node).isInGroup()) {
			ElementContext parent;
			if((parent = node.getParentContext()) instanceof StockSection) 
				name = ((StockSection)parent).describeContext();
			else if(parent instanceof BlockTemplate) 
				name = ((BlockTemplate)parent).getCurrentStockSection().getName();
			else if(parent instanceof ItemTemplate) 
				name = ((ItemTemplate)parent).getCurrentState().getName();
		}
		return name;
	}
	
	/* Compiles the check expressions of the section.
	 */
	@Override
	protected void loadFilters() throws TemplateException {
		
		// The base filters load first; each later call then sets limit and recompiles both queries
		// again.
		super.loadFilters();
		
		AbstractStockSection section = (AbstractStockSection)node;
		this.limit = section.getBreakDepth();
		
		QueryState queryState = currentState();
		Element2 context = section.getContext();
		
		this.primaryQuery = section.getOutputCheckerExpr().resolveQueryChecked(queryState, context);
		this.secondaryQuery = section.getOnOutputExpr().resolveQueryChecked(queryState, context);
	}
	
	/**
	 * Returns the value of the primary check expression as int.
	 * 
	 * @param context
	 * @return
	 * @throws GeneratorException
	 */
	public final int evaluatePrimary(GeneratorContext context) throws GeneratorException {
		// Requires loadFilters to have run and the query to yield a Number; for example, a Double
		// of 2.7 returns 2 through intValue.
		return ((Number)context.evaluateObject(primaryQuery)).intValue(); 
	}
	
	/**
	 * Processes the node; unless the output state is fresh, the
	 * block spacing, indentation and grouping given by the node's
	 * properties are applied around the output.
	 */
	@Override
	protected int evaluateNode(GeneratorContext context, GenElement element) throws GeneratorException {
		
		int  test = 0;
		BaseRenderNode output;
		
		// A fresh output state skips all spacing, indentation and grouping, and the superclass
		// result is returned unchanged.
		if((output = context.state).fresh)
			test = super.evaluateNode(context, element);
		else {
		
			ImageWriter groupOutput = context.output.imageWriter;
			PropertyNode p = this.node.getBody();
			
			// These zero defaults mean that no block or indent is applied when the output is not a
			// ContainerNode or the subtype is 16 or 17; filterCollector stays null in those cases.
			float savedSpacing = 0.0f, indentAfter = 0.0f, spaceBefore = 0.0f, spaceAfter = 0.0f;
			boolean fromBottom = false;
			ContainerNode filterCollector = null;
			if(output instanceof ContainerNode) {
				switch(node.getSubtypeId()) {
					case 16 :
					case 17 :
						break;
					
					default : {
						// The spacing is saved so that it can be restored when evaluation produces
						// a zero result.
						savedSpacing = (filterCollector = (ContainerNode)output).getSpacing();
						float indentBefore = p.getFloat(269484033);
						indentAfter = p.getFloat(269484034);
						if(indentBefore > 0.0f)
							filterCollector.setIndent(indentBefore);
						// When fromBottom is true, both space values stay zero, yet a block is
						// still opened.
						if(!(fromBottom = p.getBoolean(270532611))) {
							spaceBefore = p.getFloat(270532609);
							spaceAfter = p.getFloat(270532610);
						}
						// This is the same condition that guards endBlock later, so each
						// beginBlock has a matching endBlock on both result paths.
						if(!fromBottom && !(spaceBefore > 0.0f) && !(spaceAfter > 0.0f))
							break;
						filterCollector.beginBlock(fromBottom, spaceBefore, spaceAfter);
						break;
					}
				}
			}
			
			// Overflow is recorded before the node runs, so that onAfterElement fires only if
			// overflow starts during an evaluation that returns zero.
			boolean wasWaiting = groupOutput.isOverflowing();
			if(p.getBoolean(271581187))
				groupOutput.onBeforeElement();
			
			boolean grouped = p.getBoolean(271581185),
					layout  = p.getBoolean(271581186);
					
			if(grouped)
				groupOutput.onBegin();
					
			// The renderer path needs both a container and target kind 3. The mode is 0 while
			// preparing and is 2 afterwards whether or not prepare succeeds, and the renderer is
			// always released.
			if(filterCollector != null && targetKind() == 3) {
				
				ElementRenderer filterContext = context.newElementRenderer(filterCollector);
				context.mode = 0;
				if(filterContext.prepare(node, element)) {
					context.mode = 2;
					filterCollector.setElement(node);
					filterCollector.beginGroup();
					filterContext.onStart();
					test = filterContext.render(node, element);
					filterContext.onFinish();
					filterCollector.endGroup();
				}
				else
					context.mode = 2;
				filterContext.release();
			}
			else
				test = super.evaluateNode(context, element);
			
			// A nonzero result closes the group and block and applies the after-indent; zero
			// restores the spacing instead.
			if(test != 0) {
				if(grouped) {
					groupOutput.onEnd();
					if(!groupOutput.hasSpecialLayout())
						groupOutput.onLayoutChanged(layout);
				}
				else if(layout) 
					groupOutput.onLayoutChanged(true);
				if(filterCollector != null && (fromBottom || spaceBefore > 0.0f || spaceAfter > 0.0f))
					filterCollector.endBlock(fromBottom, spaceBefore, spaceAfter);
					
				if(p.getBoolean(271581188))
					groupOutput.onBeforeElement();
				
				if(filterCollector != null && indentAfter > 0.0f)
					filterCollector.setIndent(indentAfter);
			}
			else {
				// This restores the spacing saved before the block opened, which undoes any change
				// made during the empty evaluation.
				if(filterCollector != null) { 
					filterCollector.setSpacing(savedSpacing);
					if(fromBottom || spaceBefore > 0.0f || spaceAfter > 0.0f)
						filterCollector.endBlock(fromBottom, spaceBefore, spaceAfter);
				}
				if(grouped)
					groupOutput.onEnd();
				
				if(groupOutput.isOverflowing() && !wasWaiting)
					groupOutput.onAfterElement();
			}
		}
		return test;
	}
}
