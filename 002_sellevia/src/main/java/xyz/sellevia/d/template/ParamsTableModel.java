/*
 * Feeds the passed-parameter table with a read-only, two-column view of the panel's params vector.
 * Row count and cell values are read live from the panel on every call, so the panel must fire a
 * table event after each change to the vector. Column 0 shows the parameter name and column 1 a
 * label resolved from its expression, with "???" for a null.
 */
package xyz.sellevia.d.template;

import javax.swing.table.AbstractTableModel;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.element.PassedParameter;
import xyz.sellevia.renderer.ComponentUtil;

/**
 * Table model provides data contents and metadata for the passed 
 * parameters table in PassedParamsPanel.
 */
final
class ParamsTableModel extends AbstractTableModel {

	private String[] columnNames = {
		"Parameter", "Expression for Passed Value"
	};
	private Class[] columnClasses = {
		ValueTypes.STRING, ValueTypes.STRING
	};

	private
	PassedParamsPanel panel;
	
	ParamsTableModel(PassedParamsPanel panel){
		this.panel = panel;
	}

	// TableModel support:

	@Override
	public
	final int getColumnCount(){
		return columnNames.length;
	}
	
	@Override
	public
	final String getColumnName(int colIndex){
		return columnNames[colIndex];
	}

	@Override
	public
	final Class getColumnClass(int colIndex){
		return columnClasses[colIndex];
	}

	@Override
	public
	final int getRowCount(){
		// No rows are cached here, so the count always matches the panel's vector at the moment
		// the table asks.
		return panel.params.size();
	}

	@Override
	public
	final Object getValueAt(int rowIndex, int colIndex){
		PassedParameter param = (PassedParameter)panel.params.get(rowIndex);
		Object value = null;
		switch(colIndex){
			case 0:
				value = param.getName() != null ? param.getName() : "???";
				break;
			case 1:
				String exp;
				exp = ComponentUtil.resolveLabel(param.getExpression());
				value = exp != null ? exp : "???";
				break;
		}
		return value;
	}

} // end of ParamsTableModel class
