/*
 * Displays an image inside a triple border, sized from the image's pixel size, a zoom factor,
 * optional maximum width and height, and optional width and height percentages; without an image
 * it shows a placeholder label. applyParameters reads all parameters from a TypedReader,
 * recomputes scaledSize through updateScaledSize, updates the two inner borders and revalidates.
 * getPreferredSize and getScaledSize report sizes from scaledSize plus the insets. paintComponent
 * draws the image at scaledSize, or stretched to the inner width or height when a percentage is
 * set. setImage does not recompute scaledSize itself, so updateScaledSize or applyParameters has
 * to follow a new image before its size counts.
 */
package xyz.sellevia.renderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

import xyz.sellevia.element.FloatPadding;
import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.ImageUtil;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.property.TypedReader;

// ====================================================================

/**
 * This component displays an image, scaled according to the zoom,
 * maximum size and percentage parameters, or a placeholder label when
 * there is no image.
 */
public final class ImagePanel
    extends JComponent
{
// ====================================================================

    private TemplateFrame documentModel;

    /**
     * Taken from the measure unit; refreshed on each applyParameters call.
     */
    private int resolution;

    /**
     * Null whenever there is no image or the image's size was not positive; hasImage and every
     * size method test this.
     */
    private Image image;

    /**
     * Unscaled pixel size of the image; 0x0 when there is no image.
     */
    private Dimension imageSize;
    /**
     * Width divided by height, used to keep the proportions whenever one side is capped; 1 when
     * there is no image.
     */
    private float aspectRatio;

    /**
     * Scale factor from the zoom percent, so 1.0 means 100 percent; applyParameters keeps it at 0
     * or above.
     */
    private float zoom = 1.0f;

    /**
     * Image size after zoom and the maximum size are applied, without insets; getPreferredSize and
     * paintComponent read it.
     */
    private Dimension scaledSize;
    /**
     * Integer.MAX_VALUE on a side means that side has no limit.
     */
    private Dimension maxSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    /**
     * A value of 0 or less switches the percentage off; a positive value lets paintComponent
     * stretch the image to the inner width or height.
     */
    private float widthPercent = 0, heightPercent = 0;

    /**
     * Outer drawn border; applyParameters reads its sides from the reader.
     */
    private SegmentedBorder borderPadding;
    /**
     * Inner padding between the border and the image; applyParameters sets its insets in pixels.
     */
    private PaddingBorder imagePadding;

    private JLabel placeholderLabel;

// --------------------------------------------------------------------

    public ImagePanel(TemplateFrame documentModel)
    {
        this.documentModel = documentModel;

        // Taken now so getResolution has a value before the first applyParameters call.
        resolution = documentModel.getMeasureUnit().getResolution();

        // Set layout for placeholder label
        setLayout(new BorderLayout());

        borderPadding = new SegmentedBorder();
        imagePadding = new PaddingBorder();

        // The insets of all three borders add up, so 1 pixel plus the segmented border plus the
        // padding separate the image from the component edge.
        setBorder(
            SwingUtils.createTripleBorder(
                    BorderFactory.createEmptyBorder(1, 1, 1, 1),
                    borderPadding,
                    imagePadding
            )
        );

        // Shown in the center of the BorderLayout whenever setImage receives no usable image;
        // setPlaceholderText changes its text.
        placeholderLabel = new JLabel("Image");

        placeholderLabel.setBorder(
                BorderFactory.createEmptyBorder(1, 3, 1, 3)
        );

        // Starts with no image, which adds the placeholder and sets imageSize and scaledSize to
        // 0x0 so neither is null before the first paint.
        setImage((Image) null);
    }

// --------------------------------------------------------------------
/**
 * Returns the scaled image size plus insets, or the default preferred
 * size if there is no image.
 */
    public final Dimension getPreferredSize()
    {
        Dimension size;

        if (image != null) {
            Insets i = getInsets();

            // For example, a 200x100 scaled size with 3-pixel insets on every side gives 206x106.
            size = new Dimension(
                scaledSize.width + i.left + i.right,
                scaledSize.height + i.top + i.bottom
            );
        }
        else {
            // Without an image, the size comes from the layout, which here holds the placeholder
            // label.
            size = super.getPreferredSize();
        }

        return size;
    }

// --------------------------------------------------------------------
/**
 * Returns the preferred size with the image limited to the width and
 * height percentages of the specified dimension, or the default
 * preferred size if there is no image.
 */
    public final Dimension getScaledSize(Dimension d)
    {
        Dimension bounds;

        if (image != null) {
            int width, height;

            Insets i = getInsets();

            int iw, ih;
            iw = i.left + i.right;
            ih = i.top + i.bottom;

            // Starts from the zoomed size and can only shrink below it; the percentages never
            // enlarge the image here.
            width = scaledSize.width;
            height = scaledSize.height;

            if (widthPercent > 0) {
                // Available width, less insets
                int limit = (int) ((d.width * widthPercent / 100f) - iw);

                // For example, d.width 500 at 50 percent with 10 pixels of horizontal insets gives
                // a limit of 240, so a 400x200 image with ratio 2 becomes 240x120.
                if (width > limit) {
                    // Protect against negative
                    width = (limit > 0) ? limit : 0;

                    height = (int) (width / aspectRatio);
                }
            }

            // Applied after the width limit, so it tests the height that step may already have
            // reduced.
            if (heightPercent > 0) {
                // Available height, less insets
                int limit = (int) ((d.height * heightPercent / 100f) - ih);

                if (height > limit) {
                    // Protect against negative
                    height = (limit > 0) ? limit : 0;

                    // Recomputes the width from the capped height, so the image keeps its
                    // proportions.
                    width = (int) (height * aspectRatio);
                }
            }

            // The insets are added back, so the result is comparable with getPreferredSize.
            bounds = new Dimension(width + iw, height + ih);
        }
        else {
            bounds = super.getPreferredSize();
        }

        return bounds;
    }

// --------------------------------------------------------------------
/**
 * Paints the border and then the image, clipped to the area inside
 * the insets if it is larger.
 */
    protected final void paintComponent(Graphics g)
    {
        Dimension size = getSize();
        Insets i = getInsets();

        Border b = getBorder();

        if (b != null) {
            // Paints the border across the whole component before drawing the image inside it.
            b.paintBorder(this, g, 0, 0, size.width, size.height);
        }

        if (image != null) {
            int x, y, iw, ih;

            x = i.left;
            y = i.top;

            // Inner area between the insets; the percentage branches stretch the image to it.
            iw = size.width - (i.left + i.right);
            ih = size.height - (i.top + i.bottom);

            int width, height;

            width = scaledSize.width;
            height = scaledSize.height;

            // A positive width percent stretches the image to the full inner width, with the
            // height taken from the ratio: an inner width of 300 at ratio 2 gives 300x150.
            if (widthPercent > 0) {
                width = iw;
                height = (int) (iw / aspectRatio);
            }

            // Checked after the width percent, so when both are set the height percent decides the
            // final size.
            if (heightPercent > 0) {
                height = ih;
                width = (int) (ih * aspectRatio);
            }

            // Clips only when the drawn size goes past the inner area, e.g. a 300x150 image in a
            // 300x120 inner area.
            if ((width > iw) || (height > ih)) {
                // Get current clipping or use
                // entire component
                final Rectangle clip = g.getClipBounds();

                Rectangle xc = new Rectangle(x, y, iw, ih);

                // Without an existing clip, the inner rectangle alone is used.
                if (clip != null) {
                    // Intersect such that the
                    // ImagePanel doesn't paint over
                    // adjacent components
                    xc = clip.intersection(xc);
                }

                // Clip the image to the area
                // inside the insets
                g.setClip(xc);
            }

            // Draw image at current scale
            g.drawImage(image, x, y, width, height, this);
        }
    }

// --------------------------------------------------------------------

    public final void setImage(Image image)
    {
        // Remove old, either image or placeholder
        removeAll();

        // imageSize is computed only for a non-null image, because || stops at the first true
        // test; a width or height of 0 or less is treated like no image.
        if ((image == null) ||
                ((imageSize = ImageUtil.getImageSize(image)).width <= 0) ||
                (imageSize.height <= 0)) {
            // No image or invalid dimensions
            this.image = null;

            // Both fields point to the same 0x0 object here; a later valid image replaces
            // imageSize but keeps this scaledSize object until updateScaledSize runs.
            scaledSize = imageSize = new Dimension(0, 0);

            aspectRatio = 1;

            // Show placeholder label
            add(placeholderLabel, BorderLayout.CENTER);
        }
        else {
            this.image = image;

            // For example, 400x200 gives 2.0; the float cast avoids integer division.
            aspectRatio = (float) imageSize.width / imageSize.height;
        }
    }

// --------------------------------------------------------------------

    public final void setPlaceholderText(String text)
    {
        placeholderLabel.setText(text);
    }

// --------------------------------------------------------------------

    public final boolean hasImage()
    {
        return image != null;
    }

// --------------------------------------------------------------------

    public final void setMaxWidth(int width)
    {
        // A width of 0 or less means no limit, the same as clearMaxWidth.
        maxSize.width = width;

        if (width <= 0) {
            maxSize.width = Integer.MAX_VALUE;
        }
    }

// --------------------------------------------------------------------

    public final void clearMaxWidth()
    {
        maxSize.width = Integer.MAX_VALUE;
    }

// --------------------------------------------------------------------

    public final void clearMaxHeight()
    {
        maxSize.height = Integer.MAX_VALUE;
    }

// --------------------------------------------------------------------

    public final float getWidthPercent()
    {
        return widthPercent;
    }

// --------------------------------------------------------------------

    public final float getHeightPercent()
    {
        return heightPercent;
    }

// --------------------------------------------------------------------

    public final void updateScaledSize()
    {
        // Without an image, scaledSize stays at 0x0.
        if (image == null) {
            return;
        }

        float width, height;

        // Image size scaled by zoom factor
        width = imageSize.width * zoom;
        // Zoom first: an 800x400 image at zoom 0.5 gives 400x200.
        height = imageSize.height * zoom;

        // Apply to bounds
        if (width > maxSize.width) {
            // A maximum width of 300 turns 400x200 into 300x150 at ratio 2.
            width = maxSize.width;
            height = width / aspectRatio;
        }

        // Checked after the width cap, so a maximum height of 100 then turns 300x150 into 200x100.
        if (height > maxSize.height) {
            height = maxSize.height;
            width = height * aspectRatio;
        }

        // Passes scaledSize, which getPreferredSize and paintComponent read, to
        // ImageUtil.scaleDimension with the capped float size.
        ImageUtil.scaleDimension(scaledSize, width, height);
    }

// --------------------------------------------------------------------

    public final void applyParameters(TypedReader reader)
    {
        MeasureUnit unit = documentModel.getMeasureUnit();
        // Refreshed here, so getResolution follows the current measure unit.
        resolution = unit.getResolution();

        float value;

        // Zoom percent
        value = reader.getFloat(219152385);
        // A zoom percent of 150 gives a factor of 1.5; a negative value is clamped to 0 just
        // below.
        zoom = value / 100;

        if (zoom < 0) {
            zoom = 0;
        }

        // Maximum width
        if (reader.hasEntry(219217921)) {
            value = reader.getFloat(219217921);

            // The limit is given in the document's measure unit and converted to pixels; a missing
            // entry clears the limit in the else branch.
            maxSize.width = documentModel.getMeasureUnit().toPixels(value);

            if (maxSize.width <= 0) {
                // Not positive--maximum width is
                // infinite
                maxSize.width = Integer.MAX_VALUE;
            }
        }
        else {
            clearMaxWidth();
        }

        // Maximum height
        if (reader.hasEntry(219217922)) {
            value = reader.getFloat(219217922);

            // Same rules as the width: a value of 0 or less and a missing entry both mean no
            // limit.
            maxSize.height = documentModel.getMeasureUnit().toPixels(value);

            if (maxSize.height <= 0) {
                // Not positive--maximum height is
                // infinite
                maxSize.height = Integer.MAX_VALUE;
            }
        }
        else {
            clearMaxHeight();
        }

        // Width and height percentages
        widthPercent = reader.getFloat(219283457);
        heightPercent = reader.getFloat(219283458);

        // Must run after zoom and both limits are set, since it reads them to recompute
        // scaledSize.
        updateScaledSize();

        borderPadding.readSides(reader, ElementProperties.imageBorderSideIds);

        // Image clearances
        FloatPadding padding = new FloatPadding();
        // The padding is loaded in measure-unit values and converted to pixel insets by the
        // PaddingBorder.
        padding.load(reader, ElementProperties.imagePaddingIds);

        imagePadding.applyInsets(padding, unit);

        // Asks the layout to query the preferred size again, now that scaledSize and the border
        // insets may have changed.
        revalidate();
    }

// --------------------------------------------------------------------

    public final int getResolution()
    {
        return resolution;
    }

// --------------------------------------------------------------------

    public final Dimension getImageSize()
    {
        return imageSize;
    }

// --------------------------------------------------------------------

    public final int getAvailableWidth()
    {
        Insets i = getInsets();

        // Before the component is laid out its width is 0, so the result is then minus the
        // horizontal insets.
        return getWidth() - i.left - i.right;
    }

// --------------------------------------------------------------------

    public final int getAvailableHeight()
    {
        Insets i = getInsets();

        return getHeight() - i.top - i.bottom;
    }

// --------------------------------------------------------------------

    public final int getFitPercent()
    {
        // Returns 0 without an image, so the divisions below never divide by a zero image size.
        if (image == null) {
            return 0;
        }

        float scale;

        Insets i = getInsets();

        // With a width percent the image fills the inner width: 406 pixels wide with 3-pixel
        // insets on each side and an 800-pixel image gives 400 / 800 = 0.5, so 50.
        if (widthPercent > 0) {
            scale = ((float) getWidth() - i.left - i.right) / imageSize.width;
        }
        else
        if (heightPercent > 0) {
            scale = ((float) getHeight() - i.top - i.bottom) / imageSize.height;
        }
        else {
            // Without percentages the effective scale is the zoom after the maximum-size caps,
            // e.g. a scaled width of 300 from 800 gives 38 after MathUtil.round.
            scale = (float) scaledSize.width / imageSize.width;
        }

        return MathUtil.round(scale * 100);
    }

// ====================================================================
}
