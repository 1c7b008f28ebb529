/*
 * Builds an ImageLink for an image reference. bind resolves the visibility, target, alt, title and
 * path expressions into FlexQuery objects, and render evaluates them against the GeneratorContext,
 * so bind must run before render. render may enter a target element for the evaluation, and it
 * closes that undo scope before returning a link. A constant title is evaluated once at bind time
 * and is also what getTitle returns.
 */
package xyz.sellevia.generator;

import java.io.File;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.UrlHyperlink;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

public final class ImageTemplate extends UrlHyperlink implements ValueSource {
   private FlexQuery visibilityQuery = null;
   private FlexQuery targetQuery = null;
   private FlexQuery altQuery = null;
   private FlexQuery titleQuery = null;
   private String resolvedTitle = null;
   private FlexQuery pathQuery;

   ImageTemplate() {
   }

   @Override
   public final void bind(AbstractGenerator parser) throws TemplateException {
      QueryState ns = parser.getQueryContext();
      Element2 def = this.owner.getContext();
      if (!this.isDisabled()) {
         this.visibilityQuery = this.enablingCondition.resolveQueryChecked(ns, def);
      }

      this.targetQuery = this.contextExpression.resolveQueryChecked(ns, def);
      // Later expressions are resolved against matchingEt when it is set, matching the element
      // type render checks.
      if (this.matchingEt != null) {
         def = this.matchingEt;
      }

      this.altQuery = this.titleExpr.resolveQueryChecked(ns, def);
      if (this.targetFrameExpr.isNotEmpty()) {
         this.titleQuery = this.targetFrameExpr.resolveQueryChecked(ns, def);
         if (this.titleQuery != null && this.titleQuery.isConstant(ns)) {
            // the value can be computed once when binding
            Object node = GomRegistrar.evaluateQuery(ns, this.titleQuery);
            String title = node != null ? node.toString() : null;
            // A blank constant is stored as StringUtil.EMPTY rather than null, so render uses it
            // instead of evaluating the query.
            this.resolvedTitle = StringUtil.isBlank(title) ? StringUtil.EMPTY : title.trim();
         }
      }

      this.pathQuery = this.urlExpr.resolveQueryChecked(ns, def);
   }

   /**
    * Non-null only when bind found the title query constant.
    */
   @Override
   public final String getTitle() {
      return this.resolvedTitle;
   }

   @Override
   public final LinkTarget render(GeneratorContext state, boolean pendingOnly) throws GeneratorException {
      // Gives no link when only pending links are wanted and this is an alt link, or when the
      // visibility query is false.
      if (pendingOnly && this.altLink || this.visibilityQuery != null && !state.evaluateBoolean(this.visibilityQuery)) {
         return null;
      } else {
         boolean modified = false;
         GenElement node;
         if (this.targetQuery != null) {
            if ((node = state.evaluateElement(this.targetQuery, this.matchingEt)) == null) {
               return null;
            }

            // Records whether an undo scope was opened; every early null return happens before one
            // is entered.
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

         ImageLink result;
         build: {
            File file;
            String path;
            // Only a non-empty, non-URL path naming an absolute file is rewritten; '/' becomes the
            // platform separator for the check and is restored afterwards.
            if ((path = state.evaluateToString(this.pathQuery).trim()).length() > 0 && !PathUrlUtil.isUrl(path) && (file = new File(path.replace('/', File.separatorChar))).isAbsolute()) {
               // absolute local files are made relative to the output
               path = state.output.imageWriter.toRelativePath(file).replace(File.separatorChar, '/');
            }

            // An empty path yields null, so no link is produced without an image.
            if (path.length() > 0) {
               result = new ImageLink(path);
               String txt;
               if (this.altQuery != null && (txt = state.evaluateToString(this.altQuery).trim()).length() > 0) {
                  result.alt = txt;
               }

               // A precomputed title takes precedence over evaluating the query; a non-empty value
               // sets target and copies targetFrameAlways into popup.
               if (this.titleQuery != null && (txt = this.resolvedTitle != null ? this.resolvedTitle : state.evaluateToString(this.titleQuery).trim()).length() > 0) {
                  result.target = txt;
                  result.popup = this.targetFrameAlways;
               }
               break build;
            }

            result = null;
         }

         if (modified) {
            state.endUndoScope();
         }

         return result;
      }
   }
}
