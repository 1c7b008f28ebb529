/*
 * Base GOMContext that keeps the TemplateParam given to setParam and returns null for the element,
 * iterator, section, output, progress and createElement queries, so a subclass overrides only
 * those it can answer.
 */
package xyz.sellevia.api.generator;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.template.TemplateParam;

public abstract class AbstractGOMContext implements GOMContext{
	/**
	 * Stays null until setParam is called.
	 */
	protected TemplateParam param = null;

	/**
	 *
	 * @param param
	 */
	@Override
	public final void setParam(TemplateParam param){
		// setParam is final, so subclasses cannot intercept it, and param is the only state this
		// class holds.
		this.param = param;
	}

	@Override
	public GOMElement getContextElement(){
		return null;
	}
	@Override
	public GOMElement getRootElement(){
		return null;
	}
	@Override
	public GOMImageMapArea getImageMapArea(){
		return null;
	}
	@Override
	public GOMContext getParentContext(){
		return null;
	}
	@Override
	public GOMContext getRootContext(){
		return null;
	}
	@Override
	public GOMContext getMainContext(){
		return null;
	}
	@Override
	public GOMIterator getIterator(){
		return null;
	}
	@Override
	public GOMIterator[] getIterators(){
		return null;
	}
	@Override
	public GOMSectionBlock getSectionBlock(){
		return null;
	}
	@Override
	public GOMSectionBlock[] getSectionBlocks(){
		return null;
	}
	@Override
	public GOMStockSection getStockSectionCall(){
		return null;
	}
	@Override
	public GOMStockSection[] getStockSectionCalls(){
		return null;
	}
	@Override
	public GOMOutputInfo getOutputInfo(){
		return null;
	}
	@Override
	public ProgressIndicator getProgressIndicator(){
		return null;
	}
	@Override
	public GOMElement createElement(DSMElement item){
		return null;
	}
	@Override
	public DSMType getDsmType(){
		// getTemplate is left to subclasses. If it returns null, this call throws
		// NullPointerException.
		return getTemplate().getDsmType();
	}

	/**
	 * getDsm and lookup are final and return null, so subclasses cannot change them, and the
	 * inherited getDSM default, which delegates here, also yields null unless overridden.
	 */
	@Override
	public final DSM getDsm(){
		return null;
	}

	@Override
	public final String lookup(int selid){
		return null;
	}
}
