/*
 * Paints a radio button in Metal style, with two additions for the selected state: its text area
 * is filled with the menu selection background, and its focus rectangle uses a separate color.
 * paint first lays out the icon and the text inside the insets with
 * SwingUtilities.layoutCompoundLabel. It then fills the background if the button is opaque and
 * draws an icon chosen from the button model's state. Last it draws the text, with the selection
 * fill under it and the focus rectangle around it. Both extra colors are read once, in the
 * constructor.
 */
package xyz.sellevia.renderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.metal.MetalRadioButtonUI;

import xyz.sellevia.util.SwingUtils;

// ====================================================================

/**
 * This radio button UI fills the text area of a selected button with
 * the menu selection background, and paints the focus rectangle of a
 * selected button in a separate color.
 */

final class CustomRadioButtonUI extends MetalRadioButtonUI {

// ====================================================================

    private Color selectionBackground;
    /**
     * Focus rectangle color used only while the button is selected; an unselected button uses the
     * focusColor inherited from MetalRadioButtonUI.
     */
    private Color focusBorderColor;

// --------------------------------------------------------------------

    CustomRadioButtonUI()
    {
        // Read once at construction, so a later change to this UIManager key does not reach a UI
        // instance that already exists.
        selectionBackground = UIManager.getColor(
            "Menu.selectionBackground"
        );

        focusBorderColor = SwingUtils.getTabFocusColor();
    }

// --------------------------------------------------------------------

    public synchronized void paint(Graphics g, JComponent c)
    {
        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();

        Dimension size = c.getSize();

        g.setFont(b.getFont());

        FontMetrics fm = g.getFontMetrics();

        // Starts as the whole component; the next steps shrink it to the area inside the insets.
        Rectangle readBounds = new Rectangle(size);
        Rectangle iconBounds = new Rectangle();
        Rectangle textBounds = new Rectangle();

        Insets i = c.getInsets();

        readBounds.x += i.left;
        readBounds.y += i.top;

        // x already holds the left inset, so subtracting right + x removes both horizontal insets:
        // width 100 with left 4 and right 6 gives x = 4 and width 100 - (6 + 4) = 90.
        readBounds.width -= (i.right + readBounds.x);
        readBounds.height -= (i.bottom + readBounds.y);

        // Lay out with the button's icon, or the default icon
        Icon icon = b.getIcon();

        // Fills iconBounds and textBounds and returns the text to draw, which Swing shortens with
        // an ellipsis if it does not fit; without a custom icon, the default radio icon reserves
        // the icon space.
        String text = SwingUtilities.layoutCompoundLabel(
            c, fm, b.getText(), (icon != null) ? icon : getDefaultIcon(),
            b.getVerticalAlignment(),
            b.getHorizontalAlignment(), b.getVerticalTextPosition(), b.getHorizontalTextPosition(),
            readBounds, iconBounds, textBounds,
            b.getIconTextGap()
        );

        // fill background
        if (c.isOpaque()) {
            g.setColor(b.getBackground());
            g.fillRect(0, 0, size.width, size.height);
        }

        // Paint the icon
        if (icon != null) {
            // Chooses an icon for the model state: the disabled variant, then pressed-and-armed,
            // then selected (with its rollover form when rollover is on), then plain rollover; the
            // chosen variant may be null.
            if(!model.isEnabled())
                icon = (model.isSelected()) ? b.getDisabledSelectedIcon() :
                    b.getDisabledIcon();

            else if(model.isPressed() && model.isArmed())
                icon = b.getPressedIcon() != null ? b.getPressedIcon() :
                    b.getSelectedIcon();

            else if(model.isSelected())
                icon = (b.isRolloverEnabled() && model.isRollover()) ?
                    (b.getRolloverSelectedIcon() != null ?
                    b.getRolloverSelectedIcon() : b.getSelectedIcon()) :
                    b.getSelectedIcon();

            else if(b.isRolloverEnabled() && model.isRollover())
                icon = b.getRolloverIcon();

            // A null from any branch falls back to the plain icon, which is non-null inside this
            // branch.
            if(icon == null)
                icon = b.getIcon();

            icon.paintIcon(c, g, iconBounds.x, iconBounds.y);
        }
        else {
            // No custom icon, so the default icon is drawn at the position the layout reserved for
            // it.
            icon = getDefaultIcon();
            icon.paintIcon(c, g, iconBounds.x, iconBounds.y);
        }

        // Paint the text
        if(text != null) {
            // Zero-size text bounds skip the fill. The fill reaches one pixel past the text on
            // every side, so 40x12 text bounds give a 42x14 fill.
            if(model.isSelected() && textBounds.width > 0 && textBounds.height > 0) {
                g.setColor(selectionBackground);
                g.fillRect(textBounds.x - 1, textBounds.y - 1,
                    textBounds.width + 2, textBounds.height + 2);
            }

            int mnemonicIndex = b.getDisplayedMnemonicIndex();
            if (model.isEnabled()) {
                g.setColor(b.getForeground());
                BasicGraphicsUtils.drawStringUnderlineCharAt(
                    g,
                    text,
                    mnemonicIndex,
                    textBounds.x,
                    textBounds.y + fm.getAscent()
                );
            }
            else {
                // disabledTextColor is inherited from MetalRadioButtonUI.
                g.setColor(disabledTextColor);
                BasicGraphicsUtils.drawStringUnderlineCharAt(
                    g,
                    text,
                    mnemonicIndex,
                    textBounds.x,
                    textBounds.y + fm.getAscent()
                );
            }

            // Paint the focus
            if (b.hasFocus() && b.isFocusPainted() && textBounds.width > 0 && textBounds.height > 0) {
                // drawRect covers width + 1 pixels, so for 40-pixel text this outline spans 42
                // pixels, the same span as the selection fill above.
                g.setColor(model.isSelected() ? focusBorderColor : focusColor);
                g.drawRect(textBounds.x - 1, textBounds.y - 1,
                    textBounds.width + 1, textBounds.height + 1);
            }
        }
    }

// ====================================================================
}
