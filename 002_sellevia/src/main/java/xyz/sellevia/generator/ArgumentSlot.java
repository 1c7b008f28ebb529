package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.element.StyleOverride;

/**
 * A null slotStyle marks a disabled slot. slotIndex holds the interned label.
 */
final
class ArgumentSlot extends StyleOverride {
	

	int slotIndex;
	StyleNode slotStyle;
	FlexQuery   slotQuery;
	
}
