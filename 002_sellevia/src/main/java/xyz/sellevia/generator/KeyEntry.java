/*
 * Pairs a value with the locked flag and the isArray flag read from its ArgumentBinding; noKey is
 * a shared NoKey marker.
 */
package xyz.sellevia.generator;

public final class KeyEntry {
   Object value;
   boolean isLocked;
   boolean isVisible;

   KeyEntry(Object value, ArgumentBinding argument) {
      this.value = value;
      this.isLocked = argument.isLocked();
      this.isVisible = argument.isArray;
   }

   public static final NoKey noKey = new NoKey((byte)0);
}
