/*
 * Text row editor for query expressions bound to a QueryAttribute. validate resolves the trimmed
 * text against the attribute's result class through the TemplateFrame context. getValue turns
 * non-empty text into the QueryExpression returned by applyPending, with its pattern set.
 * openDialog edits the text in an ExpressionDialog seeded with the context of the nearest
 * ElementContext ancestor. lookupValue and matches accept only property values that are
 * QueryExpressions.
 */
package xyz.sellevia.contextmenu;

import java.awt.Component;

import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.element.ElementContext;
import xyz.sellevia.element.Property;
import xyz.sellevia.element.QueryAttribute;
import xyz.sellevia.element.QueryExpression;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExpressionDialog;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.inspector.TextDialogEditor;

/**
	A property row editor that opens an {@link ExpressionDialog}
	for defining or editing query expressions.
*/
public final class FormulaEditor extends TextDialogEditor
{
	final static Class type = new FormulaEditor().getClass();
	
	private QueryAttribute template;
	
	public final void bindRow(PropertyItem descriptor)
	{
		super.bindRow(descriptor);
		// The row's user object must be a QueryAttribute, or this cast fails.
		template = (QueryAttribute)row.getUserObject();
	}
	
	public final void setValue(Object value)
	{
		// Anything other than a QueryExpression, including null, clears the text.
		if (value instanceof QueryExpression)
			setValue(((QueryExpression)value).getPattern());
		else
			setValue((String)null);
	}
	
	public final Object getValue()
	{
		String expression;
		QueryExpression result = null;
		
		// Blank or whitespace-only text yields null, so an empty field leaves no expression
		// instead of one with an empty pattern.
		if ((expression = getText().trim()).length() != 0)
		{
			// Reached only with non-empty text. The pattern is written into whatever expression
			// applyPending returns.
			result = template.applyPending();
			result.setPattern(expression);
		}
		
		return result;
	}
	
	protected final boolean validate()
	{
		String text = getText().trim();
		
		try
		{
			TemplateFrame context = ((ValuePropertyEditor)inspector).getContext();
			
			context.resolveType(text, template.getResultClass());
			return true;
		}
		catch (Exception e)
		{
			inspector.showMessage("Invalid Expression:\n"+e.getMessage());
			return false;
		}
	}
	
	protected final void openDialog()
	{
		ExpressionDialog templateFrame = new ExpressionDialog(
			(BaseDialog)SwingUtils.getParentDialog((Component)inspector), getText());
		
		templateFrame.setTitle(row.getLabel());
		
		ExprEditor templateEditor = templateFrame.getExpressionPanel();
		templateEditor.setExpressionClass(template.getResultClass());
		
		// the nearest enclosing scope supplies the element context
		TemplateNode node = template;
		ElementContext elementContext = null;
		
		// The search starts at the attribute's parent, not the attribute itself, and stops at the
		// first ElementContext. If none is found, the editor gets a null context.
		while ((node = node.getParentNode()) != null)
		{
			if (node instanceof ElementContext)
			{
				elementContext = (ElementContext)node;
				break;
			}
		}
		
		templateEditor.setExpressionContext(elementContext != null ? elementContext.getContext() : null);
		
		templateFrame.show();
		
		// A cancelled dialog discards the edit. An accepted one replaces the text and commits it
		// at once.
		if (!templateFrame.isAccepted())
			cancelEdit();
		else
		{
			setValue(templateFrame.getExpression().trim());
			commitEdit();
		}
	}
	
	public final Object lookupValue(PropertyItem descriptor, xyz.sellevia.util.property.Property node)
	{
			Object value = ((Property)node).getValue();
			
			// Any other value reports null. matches uses the same instanceof test, so the two
			// agree.
			if (value instanceof QueryExpression)
				return value;
				
			return null;
	}
	
	public final boolean matches(PropertyItem descriptor, xyz.sellevia.util.property.Property node)
	{
			return (((Property)node).getValue() instanceof QueryExpression);
	}
}
