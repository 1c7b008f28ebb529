/*
 * Marker class whose instances print as NoKey; only code in its package can create them.
 */
package xyz.sellevia.generator;

public final class NoKey {
   private NoKey() {
   }

   @Override
   public final String toString() {
      return "NoKey";
   }

   NoKey(byte marker) {
      this();
   }
}
