package xyz.sellevia.api.template;

/**
 * A template parameter, identified by its index.
 */
public interface TemplateParam
{
	public int getIndex();
}
