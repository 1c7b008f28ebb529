package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.PageConstants;
import xyz.sellevia.element.StyleSheet;
import xyz.sellevia.util.StringUtil;

/**
 * Keeps the style definitions of a template in slot tables indexed
 * by style type and style index, and applies the style overrides
 * passed by a calling template.
 *
 */
public final class StyleTable extends StyleSheet {
  private AbstractGenerator owner;
  private StyleNode[][] slots = null;

  StyleTable(AbstractGenerator owner) {
    this.owner = owner;
  }

  @Override
  protected final void onUpdate() {
    // Each style recomputes its slot index after the sheet changes.
    for (int i = count; --i >= 0; ((StyleNode) styles[i]).refresh());
  }

  private StyleNode[] growSlot(int type, int index) {
    StyleNode[] old = slots[type];
    // rounds the new table-size down to a multiple of the old size
    int capacity = (old.length + index);
    // The result always exceeds index: old size 32, index 40 gives 72 − 8 = 64.
    capacity -= (capacity % old.length);
    StyleNode[] t = new StyleNode[capacity];
    System.arraycopy(old, 0, t, 0, old.length);
    slots[type] = t;
    return t;
  }

  final void rebuildSlots() {
    // Six style types; the first two start with 128 slots, the rest with 32, all grown on demand.
    slots = new StyleNode[][] {
      new StyleNode[128], new StyleNode[128], new StyleNode[32],
      new StyleNode[32], new StyleNode[32], new StyleNode[32]
    };
    for (int i = count; --i >= 0; ) {
      StyleNode style = (StyleNode) styles[i];
      int type = style.getType();
      int index = style.index;
      StyleNode[] t;
      // The slot table grows before the index is written, so large indexes never overflow it.
      if ((t = slots[type]).length <= index) t = growSlot(type, index);
      t[index] = style;
    }
  }

  /**
   * Slots are shared with the caller, and unregisterSlots undoes this by restoring the entries it
   * displaced.
   */
  final void applyOverrides(GeneratorContext query, TemplateInvoker generator) throws GeneratorException {
    // share the style slots of the calling template
    slots = generator.context.styleTable.slots;
    // first pass - insert all style definitions into the shared slot table
    // second pass - apply the overrides of the calling template
    for (int i = count; --i >= 0; ) {
      StyleNode parentStyle = (StyleNode) styles[i];
      StyleNode[] t = slots[parentStyle.getType()];
      int index = parentStyle.index;
      if (t.length <= index) t = growSlot(parentStyle.getType(), index);
      // add this style to the shared slot table
      StyleNode prevStyle = t[index];
      // previous keeps the displaced entry for unregisterSlots; next points at whatever
      // effectively stood in that slot.
      if (prevStyle != null) {
        // backup original style definition
        parentStyle.previous = prevStyle;
        parentStyle.next = (StyleNode) prevStyle.self();
      }
      else {
        parentStyle.previous = null;
        parentStyle.next = null;
      }
      // This template's style now owns the slot, hiding the caller's entry.
      t[index] = parentStyle;
    }
    if (generator.slots != null) { // process style overrides
      for (int i = generator.slots.length; --i >= 0; ) {
        StyleNode nextStyle;
        ArgumentSlot arg = generator.slots[i];
        if ((nextStyle = arg.slotStyle) != null) {
          // A conditional override is skipped when its condition evaluates to false.
          if (arg.slotQuery != null && !query.evaluateBoolean(arg.slotQuery)) continue;
          int type = nextStyle.getType();
          int index = arg.slotIndex;
          StyleNode[] t = slots[type];
          StyleNode prevStyle = (t.length > index) ? t[index] : null;
          // Only a slot filled by this template's own style can be overridden; anything else is an
          // error.
          if (prevStyle != null && prevStyle.owner == owner) {
            // Redirecting next makes self() on this style return the caller's style.
            prevStyle.next = (StyleNode) nextStyle.self();
          }
          else {
            StyleNode definition;
            String message;
            // A same-named style of another type gives a type mismatch message; no such style at
            // all gives a not-found message.
            if ((definition = (StyleNode) owner.styleTable.findStyle(arg.getLabel())) != null) {
              message = StringUtil.substituteAll(
                "Style type missmatch during style override:\n"
                  + "%1% '%2%' from calling template:\n"
                  + "%3%\n"
                  + "cannot override %4% '%5%' in called template:\n"
                  + "%6%",
                new String[] {
                  PageConstants.styleTypeLabels[nextStyle.getType()],
                  nextStyle.getName(),
                  generator.context.template.toString(),
                  PageConstants.styleTypeLabels[definition.getType()],
                  definition.getName(),
                  owner.template.toString()
                }
              );
            }
            else {
              message = StringUtil.format(
                "Style '%1%' to override is not found in the called template:\n%2%",
                arg.getLabel(), owner.template.toString()
              );
            }
            throw new GeneratorException(message, generator.source);
          }
        }
      }
    }
  }

  final void unregisterSlots() {
    // restore style-slot table
    for (int i = count; --i >= 0; ) {
      StyleNode style = (StyleNode) styles[i];
      // Each style puts back the entry it displaced; a slot that was empty before becomes null
      // again.
      slots[style.getType()][style.index] = style.previous;
    }
    // Dropping the shared reference stops this table from changing the caller's slots afterwards.
    slots = null;
  }
}
