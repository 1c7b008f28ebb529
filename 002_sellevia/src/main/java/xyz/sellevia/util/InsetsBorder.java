/*
 * Border with fixed insets that paints nothing itself, used as the base class of the painted
 * borders here. It also offers highlight and shadow colors derived from a component's background.
 */
package xyz.sellevia.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A border with fixed insets.
 */
public class InsetsBorder extends AbstractBorder
  {


  private Insets insets;


  public InsetsBorder()
    {
    // The insets stay null, so getBorderInsets(c) returns null.
    return;
    }


  public InsetsBorder(Insets insets)
    {
    this.insets = insets;
    return;
    }


  @Override
  public Insets getBorderInsets(Component c)
    {
    // Returns the stored object itself, so a caller who changes it changes this border.
    return insets;
    }


  @Override
  public Insets getBorderInsets(Component c, Insets borderInsets)
    {
    // Reads through the one-argument form, so a subclass override of it also applies here.
    Insets insets = getBorderInsets(c);
    borderInsets.top    = insets.top;
    borderInsets.left   = insets.left;
    borderInsets.right  = insets.right;
    borderInsets.bottom = insets.bottom;
    return borderInsets;
    }


  public Color getHighlightColor(Component c)
    {
    return c.getBackground().brighter().brighter();
    }


  public Color getShadowColor(Component c)
    {
    return c.getBackground().darker().darker();
    }


  } // class InsetsBorder
