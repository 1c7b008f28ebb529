/*
 * Describes a named template node: its label, expression, description, location, format and
 * encoding strings, its DSM type, visitor, parent template and depth; templateClass holds the
 * interface's Class object.
 */
package xyz.sellevia.api.template;

import xyz.sellevia.api.dsm.DSMType;

public interface Template extends TemplateNode
{
	public final Class templateClass = xyz.sellevia.api.template.Template.class;
	
	public String getName();
	public String getLabel();
	
	public String getExpression();
	public String getDescription();
	public String getLocation();
	public String getFormat();
	public String getEncoding();
	
	public DSMType getDsmType();
	
	public TemplateVisitor getVisitor();
	public Template getParentTemplate();
	public int getDepth();
}
