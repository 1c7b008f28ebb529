package xyz.sellevia.api.flexquery;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.renderer.ComponentUtil;

/**
 * Base interface for compiled Query Expressions.
 */

public interface FlexQuery {

  /** Source location of this Query, if known. */
  ComponentUtil getLocation();

  /** Template Node this Query belongs to. */
  TemplateNode getTemplate();

  /** Return the Expression Result's resolved Evaluated Type */
  Class getType();

  /**
   * Tells whether this Query is constant, so it can be evaluated in advance, e.g. in resolve.
   *
   * @param state Query Execution State object
   *
   * @return true if the Query can be evaluated in advance
   */

  boolean isConstant(QueryState state);

  /**
   * Resolve this Query for the given element type. The returned Query is the
   * one to be used in Content Generation.
   */

  FlexQuery resolve(QueryState state, GOMElementType type) throws FlexQueryException;

  /**
   * Evaluate this Query Expression in the given Query State.
   *
   * @param state Query Execution State object
   *
   * @return Computed Query result or null.
   */

  Object evaluate(QueryState state) throws SelleViaException;

  /**
   * Perform preprocessing for this Query's Template Instructions.
   */
  void prepare(TemplateTraversal traversal);

}
