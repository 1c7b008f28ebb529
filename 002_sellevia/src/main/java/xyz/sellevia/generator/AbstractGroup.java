package xyz.sellevia.generator;

import java.util.Iterator;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.FrameSet;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.StringUtil;

/**
* Section that contains subsections. It is enabled if one or more 
* subsections are enabled.
*/
public abstract class AbstractGroup
	extends FrameSet
	implements Section
{
	/** Path (optional). */
	public String path;
	/** 
	* <code>filterQuery</code> controls visibility of this section, <code>pathQuery</code> 
	* generates the section path.
	*/
	private boolean enabled = true;
	/**
	 * Null while disabled; a null filter shows the group, a null path gives an empty path.
	 */
	private FlexQuery pathQuery = null, filterQuery = null;

	/**
	* Construct a group; the owner is not stored.
	*/
	public AbstractGroup(AbstractGenerator owner)
	{
	}

	/**
	* Compile the optional path and filter expressions.
	*/
	@Override
	protected final void prepare()
		throws TemplateException
	{
		QueryState s;
		Element2 owner;
		
		if (!isDisabled())
		{
			s = this.owner.getQueryContext();
			owner = this.owner.getRootEntityType();
			pathQuery = sourceExpr.resolveQueryChecked(s, owner);
			filterQuery = enablingCondition.resolveQueryChecked(s, owner);
			// The FrameSet part is compiled only for a group that is not disabled.
			super.prepare();
		}
	}

	/** Show or hide group depending on subsections.*/
	@Override
	public final boolean isEnabled()
	{
		return enabled;
	}

	/**
	* Update the subsections and evaluate the section path.
	*/
	@Override
	public final void update(GeneratorContext context) 
		throws GeneratorException
	{
		Iterator it;
		Section subsection;
		
		// Reset on every update, so a disabled or filtered-out group, or one with no enabled
		// subsection, reports false; path then keeps its previous value.
		enabled = false;
		// If not visible: subsections are not executed
		if (!isDisabled() && (filterQuery == null || 
			context.evaluateBoolean(filterQuery)))
		{
			path = pathQuery != null 
				? context.evaluateToString(pathQuery).trim()
				: StringUtil.EMPTY;
			
			// Every subsection is updated, even after one has already made the group enabled.
			for (it = iterateFrames(); it.hasNext(); )
			{
				subsection = (Section) it.next();
				subsection.update(context);
				
				if (subsection.isEnabled())
					enabled = true;
			}
		}
	}
}
