/*
 * Border whose four insets are set in pixels from a FloatPadding and a MeasureUnit; applyInsets
 * converts each side with MeasureUnit.toPixels, and clearInsets sets all four sides to 0.
 * getBorderInsets and the four side getters read the same Insets object, which is changed in
 * place.
 */
package xyz.sellevia.renderer;

import java.awt.Component;
import java.awt.Insets;

import xyz.sellevia.element.FloatPadding;
import xyz.sellevia.util.InsetsBorder;
import xyz.sellevia.util.MeasureUnit;

// ====================================================================

/**
 * This border has adjustable insets, set in pixels from a padding
 * and a measure unit.
 */
public final class PaddingBorder
    extends InsetsBorder
{

// ====================================================================

    private Insets insets = new Insets(0, 0, 0, 0);

// --------------------------------------------------------------------
/**
 * {@inheritDoc}
 */
    public final Insets getBorderInsets(Component c)
    {
        // Returns the field itself, not a copy, so a caller that edits the result changes this
        // border's insets too.
        return insets;
    }

// --------------------------------------------------------------------

    public final int getTop()
    {
        return insets.top;
    }

// --------------------------------------------------------------------

    public final int getLeft()
    {
        return insets.left;
    }

// --------------------------------------------------------------------

    public final int getBottom()
    {
        return insets.bottom;
    }

// --------------------------------------------------------------------

    public final int getRight()
    {
        return insets.right;
    }

// --------------------------------------------------------------------

    public final void applyInsets(FloatPadding padding, MeasureUnit unit)
    {
        // Each side is converted on its own through toPixels.
        insets.top = unit.toPixels(padding.topValue);
        insets.left = unit.toPixels(padding.leftValue);
        insets.bottom = unit.toPixels(padding.bottomValue);
        insets.right = unit.toPixels(padding.rightValue);
    }

// --------------------------------------------------------------------

    public final void clearInsets()
    {
        // Sets all four sides to 0 in the shared Insets object.
        insets.top = insets.left = insets.bottom = insets.right = 0;
    }

// ====================================================================
}
