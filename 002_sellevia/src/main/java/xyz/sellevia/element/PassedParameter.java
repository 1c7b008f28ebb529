/*
 * Pairs a parameter name with a TemplateQuery that gives the value passed for it, acting as a
 * template node under an OutputDirective. Parent and containing template are both reached through
 * the owner, so setOwner must run before either is asked for. A clone copies the name and
 * expression but not the owner. Event handling is delegated entirely to the expression.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.BaseTemplateNode;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.util.StringUtil;

/**
 * <b>PassedParameter</b> holds a named parameter together with the
 * expression for its passed value.
 */
public class PassedParameter
      extends BaseTemplateNode
      implements Cloneable, Comparable {

   private   OutputDirective  owner;
   private   String           name       = null;
   TemplateQuery      expression = new TemplateQuery(this, "Expression for Passed Value", true);

   public PassedParameter () {
   }

   /**
    * Invoked by clone() ONLY.
    */
   private PassedParameter (PassedParameter other) {
      name       = other.name;
      // The expression is rebuilt with this copy as its node instead of sharing the source's
      // query.
      expression = new TemplateQuery(this, other.expression);
   }

   @Override
   public Object clone () {
      return new PassedParameter(this);
   }

   final void setOwner (OutputDirective owner) {
      this.owner    = owner;
   }

   @Override
   public String toString () {
      return name != null ? name.toUpperCase() : "???";
   }

   // Interface comparable
   @Override
   public int compareTo (Object other) {
      // Compares upper-cased names, so ordering ignores case, and an unnamed parameter compares as
      // "???".
      return toString().compareTo(other.toString());
   }

   public final String getName () {
      return name;
   }
   
   public final void setName (String name) {
      this.name = name;
   }

   public final TemplateQuery getExpression () {
      return expression;
   }
   
   @Override
   protected final boolean handleEvent (TemplateTraversal rs, GOMElementType context) {
      return expression.matchEvent(rs, context);
   }

   // Interface 'TemplateNode' -----------------------------------------------------------
   @Override
   public final String getKey () {
      return StringUtil.format("Passed parameter '%1%'", name != null ? name : "???");
   }

   @Override
   public final TemplateNode getParentNode () {
      return owner.getParent();
   }

   @Override
   public final Template getContainingTemplate () {
      /** Follow the owner's lead. */
      return owner.getParent().getContainingTemplate();
   }

}
