/*
 * Query context that resolves parameter references against a parameter list. The table sets a
 * current parameter before each usage query, and that parameter answers lookups made without a
 * name. It reports no value of its own.
 */
package xyz.sellevia.d.formatting;

import xyz.sellevia.api.generator.AbstractGOMContext;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.ParameterList;
import xyz.sellevia.element.TemplateParam;

final class ParameterContext extends AbstractGOMContext {
	
	private ParameterList parameters;
	private TemplateParam parameter = null;
	
	ParameterContext(ParameterList parameters) {
		this.parameters = parameters;
	}
	
	final void setParameter(TemplateParam parameter) {
		this.parameter = parameter;
	}
	
	@Override
	public final Template getTemplate() {
		return parameters.getOwner();
	}
	
	@Override
	public final xyz.sellevia.api.template.TemplateParam lookupParam(String name) throws TemplateException {
		// A null or empty name resolves to the current parameter when one is set; otherwise the
		// name, even null, is passed to the list lookup.
		if(((name == null) || (name.length() == 0)) && (parameter != null))
			return parameter;
		else return parameters.getParam(name);
	}
	
	@Override
	public final boolean hasValue() { return false; }

	@Override
	public final Object getValue(String key) { return null; }

}
