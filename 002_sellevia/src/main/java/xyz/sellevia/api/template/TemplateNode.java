/*
 * Template tree node exposing its minimum index, key, prefix, suffix, parent node and containing
 * template.
 */
package xyz.sellevia.api.template;

public interface TemplateNode extends TemplateOwner
{
	public int getMinIndex();

	public String getKey();
	public String getPrefix();
	public String getSuffix();

	public Template getContainingTemplate();
	public TemplateNode getParentNode();
}
