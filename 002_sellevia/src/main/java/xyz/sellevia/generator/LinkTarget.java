/*
 * Common data of a link (alt text, target name and popup flag), with subclasses giving the type.
 */
package xyz.sellevia.generator;

public abstract class LinkTarget {
   private static final String[] reservedTargets = new String[]{"_blank", "_self", "_parent", "_top"};
   public String alt = null;
   public String target = null;
   public boolean popup = false;

   public abstract int getType();

   /**
    * Compares case-insensitively, reading null as _self, and never matches when either side is
    * _blank; "_SELF" matches null.
    */
   final boolean matchesTarget(String target) {
      if (this.target == null && target == null) {
         return true;
      } else {
         String a = this.target != null ? this.target.toLowerCase() : "_self";
         String b = target != null ? target.toLowerCase() : "_self";
         if (!a.equals("_blank") && !b.equals("_blank")) {
            return a.equals(b);
         } else {
            return false;
         }
      }
   }

   /**
    * True when target equals any of the four reserved names, ignoring case.
    */
   final boolean isBlankTarget() {
      if (this.target != null) {
         int i = 4;
         while (--i >= 0) {
            if (this.target.equalsIgnoreCase(reservedTargets[i])) {
               return true;
            }
         }
      }

      return false;
   }
}
