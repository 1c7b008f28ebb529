package xyz.sellevia.api.template;

/**
 * A template parameter, with its data type code.
 */
public interface TemplateParam
{
	public int getTypeIndex();
}
