package xyz.sellevia.generator;

import java.io.File;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.Frame;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

/**
* Section that belongs to a document.
*/
public abstract class AbstractSection
	extends Frame
	implements Section
{
	/** Owning document. */
	protected AbstractGenerator document;
	/** Path. */
	public String path;
	/**
	 * Starts true, so a section counts as enabled before its first update.
	 */
	private boolean included = true;
	/**
	 * Null while disabled: a null filter always includes the section, a null path gives an empty
	 * one.
	 */
	private FlexQuery filterQuery = null, pathQuery = null;
	
	/**
	* Construct a Frame and assign document owner.
	*/
	public AbstractSection(AbstractGenerator owner)
	{
		document = owner;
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
		}
	}

	/**
	* Show or hide subsection per context state.
	* @return True if enabled.
	*/
	@Override
	public final boolean isEnabled()
	{
		return included;
	}

	/**
	* Determine output status and evaluate section path.
	*/
	@Override
	public final void update(GeneratorContext context) 
		throws GeneratorException
	{
		// Disabled or filtered out: included becomes false and path keeps its previous value.
		if (!isDisabled() && (filterQuery == null || 
			context.evaluateBoolean(filterQuery)))
		{
			included = true;
			path = pathQuery != null 
				? context.evaluateToString(pathQuery).trim()
				: StringUtil.EMPTY;
			
			// Empty paths and URLs are kept as given; other paths get '/' turned into the platform
			// separator first.
			if (path.length() > 0 && !PathUrlUtil.isUrl(path))
			{
				File f = new File(path.replace('/', File.separatorChar));
				
				// absolute paths are made relative to the document output
				if (f.isAbsolute())
					path = document.imageWriter.toRelativePath(f)
						.replace(File.separatorChar, '/');
			}
		}
		else included = false;
	}
}
