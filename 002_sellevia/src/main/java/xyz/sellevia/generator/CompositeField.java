/*
 * Links the current generator element to a hyperlink target in two steps: bind compiles the
 * enabling, context, title, frame and key expressions once, and render evaluates them for each
 * element. render picks or checks the element, packs the non-null key values and asks the engine's
 * findRule for a target, which it wraps in a DefinitionRef. bind must run before render, because
 * render reads keyQueries.length.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.HyperKey;
import xyz.sellevia.element.Hyperlink;
import xyz.sellevia.util.StringUtil;

/**
 * The generator's hyperlink (one of QueryBinding's leading filters): its key expressions are
 * compiled once in bind; render looks up the target defined for the key values of the current
 * element and links to it.
 */
public final class CompositeField extends Hyperlink implements ValueSource {
   private FlexQuery visibilityQuery = null;
   private FlexQuery targetQuery = null;
   private FlexQuery altQuery = null;
   /**
    * Holds the compiled targetFrameExpr, not titleExpr; its text becomes the link's target frame.
    * altQuery holds the compiled titleExpr and gives the alt text.
    */
   private FlexQuery titleQuery = null;
   /**
    * Holds the frame text computed in bind when the frame query is constant; when it is null,
    * render evaluates titleQuery on each call.
    */
   private String resolvedTitle = null;
   private FlexQuery[] keyQueries = null;

   CompositeField() {
   }

   @Override
   public final void bind(AbstractGenerator parser) throws TemplateException {
      QueryState ns = parser.getQueryContext();
      Element2 def = this.owner.getContext();
      if (!this.isDisabled()) {
         this.visibilityQuery = this.enablingCondition.resolveQueryChecked(ns, def);
      }

      this.targetQuery = this.contextExpression.resolveQueryChecked(ns, def);
      // When matchingEt is set, the alt, frame and key expressions are compiled against it,
      // because render evaluates them with the matched element current.
      if (this.matchingEt != null) {
         def = this.matchingEt;
      }

      this.altQuery = this.titleExpr.resolveQueryChecked(ns, def);
      if (this.targetFrameExpr.isNotEmpty()) {
         this.titleQuery = this.targetFrameExpr.resolveQueryChecked(ns, def);
         // A frame name that does not depend on the element is computed once here.
         if (this.titleQuery != null && this.titleQuery.isConstant(ns)) {
            Object node = GomRegistrar.evaluateQuery(ns, this.titleQuery);
            String title = node != null ? node.toString() : null;
            this.resolvedTitle = StringUtil.isBlank(title) ? StringUtil.EMPTY : title.trim();
         }
      }

      HyperKey[] keys = getChildren();
      int n = (keys != null) ? keys.length : 0;
      // There is one slot per key child; a slot whose compiled query is null is skipped by render.
      this.keyQueries = new FlexQuery[n];
      for (int i = 0; i < n; i++) {
         this.keyQueries[i] = keys[i].keyExpression.resolveQueryChecked(ns, def);
      }
   }

   @Override
   public final String getTitle() {
      return this.resolvedTitle;
   }

   @Override
   public final LinkTarget render(GeneratorContext state, boolean pendingOnly) throws GeneratorException {
      // && binds tighter than ||, so either case alone gives no link: only pending links are
      // wanted and this is an altLink, or the enabling condition is false.
      if (pendingOnly && this.altLink || this.visibilityQuery != null && !state.evaluateBoolean(this.visibilityQuery)) {
         return null;
      }

      boolean modified = false;
      GenElement node;
      if (this.targetQuery != null) {
         if ((node = state.evaluateElement(this.targetQuery, this.matchingEt)) == null) {
            return null;
         }
         // If the element was entered, the scope is closed before returning.
         modified = state.tryEnterElement(node);
      } else if (this.matchingEt != null) {
         try {
            if (!state.currentElement().isOfType(this.matchingEt)) {
               return null;
            }
         } catch (DSMException e) {
            throw new GeneratorException(e, this);
         }
      }

      // Keys without a value are left out; without any value there is nothing to look up.
      Object[] values = new Object[this.keyQueries.length];
      int count = 0;
      // For example, three keys evaluating to "a", null and "b" pack as values[0]="a" and
      // values[1]="b", with count 2; the last slot stays null.
      for (int i = 0; i < this.keyQueries.length; i++) {
         Object value;
         if (this.keyQueries[i] != null && (value = state.evaluateObject(this.keyQueries[i])) != null) {
            values[count++] = value;
         }
      }

      DefinitionRef result = null;
      HyperTargetNode target;
      // When matchingKeys is positive it replaces count as the last argument; for example,
      // matchingKeys 1 with count 2 passes 1.
      if (count > 0 && (target = state.getEngine().findRule(state, values, count, 0,
            this.matchingKeys > 0 ? this.matchingKeys : count)) != null) {
         result = new DefinitionRef(target);
         String txt;
         if (this.altQuery != null && (txt = state.evaluateToString(this.altQuery).trim()).length() > 0) {
            result.alt = txt;
         }
         // A frame text from bind is reused, otherwise the frame query is evaluated now; any
         // non-empty frame also sets popup from targetFrameAlways.
         if (this.titleQuery != null && (txt = this.resolvedTitle != null ? this.resolvedTitle : state.evaluateToString(this.titleQuery).trim()).length() > 0) {
            result.target = txt;
            result.popup = this.targetFrameAlways;
         }
      }

      if (modified) {
         state.endUndoScope();
      }
      return result;
   }
}
