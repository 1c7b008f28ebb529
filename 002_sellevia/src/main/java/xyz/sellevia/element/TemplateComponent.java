package xyz.sellevia.element;

import java.util.Iterator;

import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateQuery;

/**
 * A template as a whole: its file, its hyperlinks and targets, its parameters and license data,
 * its place among calling templates. As the root element context it holds the template's root
 * properties.
 */
public interface TemplateComponent extends ElementContext, HyperOwner
{
	String getFileName();
	String getFilePath();
	String getDisplayName();
	String getGeneratorName();

	ParameterList getParameters();
	int getPermission();
	String getAuthor();
	String getVersion();
	String getLicenseInfo();

	boolean isCollapsed();
	void setCollapsed(boolean collapsed);
	boolean hasCondition();
	TemplateQuery getConditionExpr();
	boolean isSelected();
	void setSelected(boolean selected);

	Iterator childIterator();
	boolean removeChild(xyz.sellevia.api.template.TemplateNode child);
	Object clone();

	DocTemplate getOwnerTemplate();
	Template getRootTemplate();
	int getOutputLevel();
}
