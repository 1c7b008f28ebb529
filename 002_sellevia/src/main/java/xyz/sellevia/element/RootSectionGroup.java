package xyz.sellevia.element;

/**
 * The root group of a template's sections. The template is its template context from the start,
 * so its elements reach the template before the group is attached.
 */
final class RootSectionGroup extends GroupElement
{
	RootSectionGroup(

		DocTemplate template,
		ElementContext context,
		String special,
		String end,
		int id)
	{
		super(context, special, end, id);
		templateContext = template;
	}
}
