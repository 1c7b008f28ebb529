package xyz.sellevia.api.template;

/**
 * Anything that can name the template node it belongs to.
 */
public interface TemplateOwner
{
	public TemplateNode getTemplate();
}
