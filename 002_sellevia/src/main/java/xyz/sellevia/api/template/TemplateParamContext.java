/*
 * Query context for template parameters: gives the template, the DSM and its type, looks up
 * parameters by name, evaluates expressions to values and holds a current parameter.
 */
package xyz.sellevia.api.template;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.flexquery.FlexQueryContext;

public interface TemplateParamContext extends FlexQueryContext
{
	public final Class contextClass = xyz.sellevia.api.template.TemplateParamContext.class;

	public Template getTemplate();
	public DSMType getDsmType();
	public DSM getDsm();
	
	public TemplateParam lookupParam(String name) throws TemplateException;
	public boolean hasValue();
	public Object getValue(String expr) throws TemplateException;
	public void setParam(TemplateParam param);
}
