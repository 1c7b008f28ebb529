package xyz.sellevia.iteration;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.SortSpec;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.IntHashMap;

/**
 * Base for the per-scope pages of IterationScopePanel. The hooks accept everything and do nothing.
 * isModified answers false, so a plain BasePanel never counts as modified.
 */
class BasePanel extends JPanel
{
  BasePanel (IterationScopePanel owner)
  {
    super (new BorderLayout());
    this.owner = owner;
    this.app   = owner.getApp();
    // Set before subclass field initializers run, so those initializers can read spec and
    // getScope().
    this.spec  = this.owner.spec;
  }

  final Element2 getScope ()
  {
    return this.owner.getContext();
  }

  protected void setContext ()
  {
  }

  boolean verify ()
  {
    return true;
  }

  boolean applyChanges ()
  {
    return true;
  }

  protected void writeSettings (final IntHashMap n)
  {
  }

  protected void readSettings (final IntHashMap n)
  {
  }

  protected void reset ()
  {
  }

  protected boolean isModified ()
  {
    return false;
  }

  private IterationScopePanel owner;
  protected TemplateFrame app;
  protected SortSpec    spec;
}
