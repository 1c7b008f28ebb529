/*
 * Provides the general formatting property grid for the section held by a FormattingPanel. The
 * list of property ids it passes to initView depends on the section's subtype and category. As a
 * ValueProvider it supplies computed defaults. After content or property edits it reapplies the
 * format-dependent editability rules and asks the owner to rebuild its sub-panel tabs.
 */
package xyz.sellevia.ui.section;

import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.contextmenu.StyledElementPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.ValueProvider;

public final class GeneralFormattingPanel extends StyledElementPanel implements ValueProvider {

	private FormattingPanel owner;
	private AbstractStockSection section;
	
	public GeneralFormattingPanel(FormattingPanel owner) {
		super(owner.getApp());
		
		this.owner = owner;
		section = owner.section;
		
		// The last three slots start at 0 and are filled below according to the section. Subtype 8
		// fills all three, categories 2, 9 and 10 leave them at 0, and any other category fills
		// the first two.
		int[] hiddenProps = {
			33554432,
			16777216,
			67108864,
			50331648,
			83886080,
			100663296,
			117440512,
			150994944,
			167772160,
			0,
			0,
			0
		};
		
		if ( section.getSubtypeId() == 8 ) {
			hiddenProps[9] = 270532608;
			hiddenProps[10] = 269484032;
			hiddenProps[11] = 271581184;
		} else {
			switch ( section.getCategory() ) {
				case 2 :
				case 9 :
				case 10 :
					break;
					
				default :
					hiddenProps[9] = 270532608;
					hiddenProps[10] = 269484032;
			}
		}
		
		initView(owner.node, this, null, hiddenProps);
		
		// Three column widths for the property grid.
		content.setColumnWidths(new int[] { 210, 350, 60 });
	
		setGroup("General");
	}

	@Override
	public final String getTabName() {
		return "03101542";
	}
	
	@Override
	protected final void onContentChanged() {
		applyFormat();
		applyModeFlags();
	}
	
	@Override
	public final Object getPropertyValue(int type) {
		Object result;
		PropertyItem item;
		
		switch ( type ) {
			case 270532609:
			case 270532610:
				// These two ids always get MathUtil.DEFAULT_VALUE as their provided value.
				result = MathUtil.DEFAULT_VALUE;
				break;

			case 1912602624:
				result = null;
				// The default for this id is the first child type allowed for the current value of
				// row 1929379840, so childTypesFor must return at least one entry. Null is
				// returned when that row is absent.
				if ( 
					(item = content.getRowAt(1929379840)) != 
							null 
				) {
					result = MathUtil.valueOf(
						section.childTypesFor(item.getInt())[0]
					);
				}
				break;

			default:
				result = null;
		}
		return result;
	}

	@Override
	public final void onPropertyEdited(PropertyEvent evt) {
		// The superclass handles the edit first, so the content already holds the new value when
		// the rules below read it.
		super.onPropertyEdited(evt);
		
		switch ( evt.getPropertyId() ) {
			case 270532611:
				applyModeFlags();
				break;
				
			case 1912602624:
				owner.updateSubPanels();
				break;
				
			case 1929379840:
				applyFormat();
				applyModeFlags();
				owner.updateSubPanels();
				break;
		}
	}
	
	private void applyFormat() {
		int formatID = content.getInt(1929379840);
		PropertyItem tagItem;
		
		// Only format 17 lets the user pick the tag, with choices from childTypesFor(17); for
		// every other format the row shows its default and is read only.
		if ( formatID == 17 ) { 
			(tagItem = content.getRowAt(1912602624))
				.setEditable(true);
			tagItem.setChoices(section.childTypesFor(formatID));
		} else {
			(tagItem = content.getRowAt(1912602624))
				.setShowDefault(true);
			tagItem.setEditable(false);
		}
		content.refresh();
	}
	
	private void applyModeFlags() {
		// Categories 9 and 10 make two row groups editable only when the format is 12; for any
		// other format they fall through into the category-2 rule. That rule marks rows 270532609
		// and 270532610 as having no value whenever the boolean at 270532611 is true. Other
		// categories change nothing here.
		switch ( section.getCategory() ) {
			case 9 :
			case 10 :
				boolean disableProps = 
					content.getInt(1929379840) != 12;
						
				content.setRowsEditable(269484032, !disableProps);
				content.setRowsEditable(270532608, !disableProps);
				if ( !disableProps ) {
					content.refresh();
					break;
				}
				
			case 2 :
				boolean checkedValue = 
					content.getBoolean(270532611);
				
				(content.getRowAt(270532609)).setNoValue(checkedValue);
				(content.getRowAt(270532610)).setNoValue(checkedValue);
				content.refresh();
		}
	}
	
	@Override
	public final void refresh() {
		applyModeFlags();
		super.refresh();
	}
	
	@Override
	protected final void readSettings(IntHashMap props) {
		super.readSettings(props);
		// Rebuilds the owner's tabs after loading, since loaded values may select different
		// sub-panels.
		owner.updateSubPanels();
	}
	
	@Override
	public final void resetSettings() {
		super.resetSettings();
		owner.updateSubPanels();
	}
}
