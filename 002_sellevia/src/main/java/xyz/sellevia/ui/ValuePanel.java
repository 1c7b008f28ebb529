/*
 * Paragraph element for a DataControl that turns the control's value source, chosen by its mode,
 * into text for both its description and its label, and builds a four-tab properties dialog for
 * it. valueText produces the raw text. describeElement prefixes that text with the mode's source
 * key and any pattern, while getLabelText shows it bare.
 */
package xyz.sellevia.ui;

import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.d.sources.DataSourcePanel;
import xyz.sellevia.d.sources.FormattingPanel;
import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.element.Constants;
import xyz.sellevia.element.ElementBase;
import xyz.sellevia.element.DataControl;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.ui.target.HypertextGroup;
import xyz.sellevia.util.StringUtil;

final class ValuePanel extends ParagraphBase
{
	private DataControl item;

	protected final void initView(ParagraphPane container, ElementBase item)
	{
		// The item must be a DataControl, or the cast throws.
		this.item = (DataControl)item;
		super.initView(container, item);
	}

	//----------------------------------------------------

	protected final String describeElement()
	{
		String value = valueText();

		if(value != null)
		{
			final int mode = item.getMode();
			String formatKey, pattern;

			formatKey = Constants.valueSourceKeys[mode];
			
			// Modes 0, 2 and 4 put the text in braces after the source key, mode 1 also quotes it,
			// and mode 3 leaves it as is; e.g. mode 1 with Price gives key={ 'Price' }.
			switch(mode)
			{
			case 0:
				value = StringUtil.format("%1%={ %2% }", formatKey, value);
				break;

			case 1:
				value = StringUtil.format("%1%={ '%2%' }", formatKey, value);
				break;
			
			case 2:
			case 4:
				value = StringUtil.format("%1%={ %2% }", formatKey, value);
			}

			// Modes 1 to 3 append a non-empty pattern, e.g. , pattern={ "0.00" }.
			switch(mode)
			{
			case 1:
			case 2:
			case 3:
			if((pattern = item.getPattern()).length() > 0)
				value = StringUtil.format("%1%,  pattern={ \"%2%\" }", value, pattern);
			}
		}
		else
			value = "???";

		return StringUtil.format("%1%,  %2%", super.describeElement(), value);
	}

	protected final String getLabelText()
	{
		String value = valueText();
		return value != null ? value : StringUtil.format("%1%: ???", super.describeElement());
	}

	//----------------------------------------------------

	private String valueText()
	{
		String value = null;
		int mode, i;
		AttributeDef attr;

		// In mode 4, expression index 4 also shows the file expression, and a negative index
		// leaves the text null.
		switch(mode = item.getMode())
		{
		case 0:
			value = ComponentUtil.resolveLabel(item.getExpression());
			break;
		case 1:
			value = (attr = item.getAttrRef()) != null ? attr.getDisplayName() : item.getAttrName();
			break;

		case 2:
			value = item.getLpath().format(item.getContext());
			break;
		case 3:
			value = Constants.valueSourceKeys[3];
			break;

		case 4:
			switch(i = item.getExpressionIndex())
			{
			case 4:
				value = StringUtil.format("%1% {%2%}", Constants.fieldLabels[i], ComponentUtil.resolveLabel(item.getFileExpression()));
				break;
			default:
			if(i >= 0) value = Constants.fieldLabels[i];
			}
		}

		// Blank text becomes null, so callers show ??? instead of an empty value.
		if(StringUtil.isBlank(value)) value = null;
		
		return value;
	}

	//----------------------------------------------------

	protected final TabbedDialog createPropertiesDialog(String title)
	{
		TemplateFrame frame = getContext();
		TabbedDialog props = new TabbedDialog(frame, title);
		
		props.addTab(new ComponentPanel(frame, item, isNew));
		// The data source tab is added with isNew as its selection flag.
		props.addTabSelected(new DataSourcePanel(frame, item), isNew);
		props.addTab(new FormattingPanel(this, isNew));
		props.addTab(new HypertextGroup(frame, item, isNew));
		
		return props;
	}

}
