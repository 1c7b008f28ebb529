/*
 * Table model with one row per link in the owning tab's links list and four columns. Every cell
 * value is a List of display items (plain strings, styled cells or an icon), which matches the
 * LIST column class. A cell can therefore hold several items or none.
 */
package xyz.sellevia.ui.target;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.element.Constants;
import xyz.sellevia.element.HyperKey;
import xyz.sellevia.element.HyperLinkBase;
import xyz.sellevia.element.Hyperlink;
import xyz.sellevia.element.UrlHyperlink;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.StyledCell;
import xyz.sellevia.util.StringUtil;

final class ExpressionTableModel extends AbstractTableModel {
	
	private String[] columnNames = { 
		"Type", 
		"Description/Expression(s)", 
		"Frame",
		"?" };

	ExpressionTableModel(HyperlinkTab owner) {
		this.owner = owner;
	}

	private HyperlinkTab owner;

	/* TableModel */

	public final int getColumnCount() {
		return columnNames.length;
	}
	
	public final String getColumnName(int i) {
		return columnNames[i];
	}
	
	public final Class getColumnClass(int i) {
		return ValueTypes.LIST;
	}
	
	public final int getRowCount() {
		return owner.links.size();
	}

	public final Object getValueAt(int row, int column) {
		HyperLinkBase x = (HyperLinkBase) owner.links.get(row);
		List list = new ArrayList();
		switch (column) {
		case 0: {
			list.add(Constants.linkTypes[x.getLinkKind()]);
			break;
		}
		
		case 1: {
			String s;
			
			// A non-blank description comes first, flattened to one line. It is tinted with a
			// colour that is created on first use and reused afterwards.
			if (StringUtil.isNotBlank(s = x.getDescription())) {
				if (descriptionColor == null)
					descriptionColor = new Color(0x338080);
				list.add(new StyledCell(StringUtil.flattenLines(s.trim()), descriptionColor));
			}
			
			switch (x.getLinkKind()) {
			case 0: {
				Hyperlink l = (Hyperlink) x;
				HyperKey[] keys;
				HyperKey k;
				String label, text;
				
				if ((keys = l.getChildren()) != null) {
					for (int i = 0; i < keys.length; i++) {
						label = ComponentUtil.resolveLabel((k = keys[i]).keyExpression);
						if (label == null)
							label = "???";
						// With several keys, the index i + 1 is passed as the second format
						// argument, so the keys are numbered from 1. A single key gets no number.
						if (keys.length > 1) {
							text = StringUtil.format("key%2%  { %1% }", label, String.valueOf(i + 1));
						} else
							text = StringUtil.format("key  { %1% }", label);
						if (k.isRequired())
							list.add(new StyledCell(text, 4));
						else
							list.add(text);
					}
				}
				
				// The placeholder appears only when neither a description nor any key was added. A
				// described link without keys shows just its description.
				if (list.isEmpty())
					list.add("???");

				break;
			}

			case 1: {
				String label = ComponentUtil.resolveLabel(((UrlHyperlink) x).getUrlExpr());
				if (label == null)
					label = "???";
				list.add(label);
				break;
			}
			
			}
			break;
		}
		
		case 2: {
			list.add(ComponentUtil.resolveLabel(x.getKind()));
			break;
		}
		
		case 3: {
			// Column 3 stays an empty list unless the link has an enabling condition. The icon
			// then shows whether that condition is disabled.
			if (x.hasEnablingCondition())
				list.add(x.isDisabled() ? owner.app.config.condDisabledIcon : owner.app.config.condIcon);
			break;
		}
		
		}
		
		return list;
	}

	/* internal */

	private Color descriptionColor = null;
}
