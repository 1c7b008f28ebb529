/*
 * Text row editor for expression values, each checked against the result type the row expects.
 * bindRow gets that type from the owning ValuePropertyEditor. validate resolves the trimmed text
 * against it through the TemplateFrame context. openDialog lets the user build the expression in
 * an ExpressionDialog before committing it. Each of these methods casts the inspector to
 * ValuePropertyEditor.
 */
package xyz.sellevia.contextmenu;

import java.awt.Component;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExpressionDialog;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.inspector.TextDialogEditor;

/**
	An editor for expression values, checked against the result type
	that the row expects.
*/
public final class ClassExpressionEditor extends TextDialogEditor
{
	final static Class type = new ClassExpressionEditor().getClass();
	
	private Class targetType;
	
	public final void bindRow(PropertyItem descriptor)
	{
		super.bindRow(descriptor);
		
		targetType = ((ValuePropertyEditor)inspector)
			.getValueType(row.getUserObject());
		
		// Rows with no known type use ValueTypes.OBJECT as the target type.
		if (targetType == null)
			targetType = ValueTypes.OBJECT;
	}
	
	public final void setValue(Object value)
	{
		// Delegates to the String overload with the trimmed text form of the value.
		setValue(value.toString().trim());
	}
	
	public final Object getValue() { return getText().trim(); }
	
	protected final boolean validate()
	{
		String text = getText().trim();
		
		try
		{
			TemplateFrame context = ((ValuePropertyEditor)inspector).getContext();
			
			context.resolveType(text, targetType);
			return true;
		}
		catch (Exception e)
		{
			// Any exception thrown while resolving counts as invalid. Its message is shown and
			// false is returned.
			inspector.showMessage("Invalid Expression:\n"+e.getMessage());
			return false;
		}
	}
	
	protected final void openDialog()
	{
		ExpressionDialog dialog = new ExpressionDialog(
			(BaseDialog)SwingUtils.getParentDialog((Component)inspector), getText());
		dialog.setTitle(row.getLabel());
		
		dialog.getExpressionPanel().setExpressionClass(targetType);
		dialog.show();
		// A cancelled dialog discards the edit. An accepted one replaces the text with the trimmed
		// expression and commits it at once.
		if (!dialog.isAccepted())
			cancelEdit();
		else
		{
			setValue(dialog.getExpression().trim());
			commitEdit();
		}
	}
}
