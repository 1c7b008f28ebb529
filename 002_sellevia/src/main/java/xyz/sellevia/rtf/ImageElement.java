/*
 * Renders an image node into the current RTF paragraph. It either embeds the picture bytes as hex,
 * or inserts an INCLUDEPICTURE field that points to an extracted file. attach must run before
 * anything else, because it fetches the writer and block context that every render method uses.
 * renderContent measures the available area, gets image info from imageProvider and builds the
 * picture text with renderPicture. When nothing is produced, it falls back to a bundled no-image
 * icon with an optional note, then flushes the parent layout and appends the result to the
 * paragraph builder. Text, line breaks and link targets reach the same builder, each after a
 * parent flush.
 */
package xyz.sellevia.rtf;

import java.io.File;
import java.io.InputStream;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.ImageInfo;
import xyz.sellevia.generator.FileImageInfo;
import xyz.sellevia.generator.StreamImageInfo;
import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.ElementRenderer;
import xyz.sellevia.generator.LinkTarget;
import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.element.Size;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Generates RTF renderer elements for image nodes.
 */
public class ImageElement extends ElementRenderer {
    
    private RtfGenerator generator;

    private RtfWriter writer;

    private BlockContext block;

    public ImageElement(RtfGenerator r) {
        super(r);
        generator = r;
    }

    @Override
    protected final void attach(GeneratorContext s, BaseRenderNode cp) {
        super.attach(s, cp);
        // canvas must be an RtfWriter here, or the cast throws ClassCastException.
        writer = (RtfWriter)canvas;
        block = writer.blockContext;
    }

    /**
     * Adds text to the current paragraph.
     * 
     * @param text
     *            text to print
     * @param style
     *            style attributes
     * @return 0 for empty text, otherwise 3
     */
    @Override
    public int renderRaw(String text, int style) {
        // Empty text returns 0 before any flush. Otherwise the parent layout is flushed first, so
        // its pending content reaches the builder ahead of this text.
        if (text.length() == 0) return 0;

        ((LayoutElement)parent).flush();

        block.builder.addText(this, text, style);

        return 3;
    }

    @Override
    public final int renderLineBreak() {

        ((LayoutElement)parent).flush();
        // A line break is recorded as an element entry with no text.
        block.builder.addElement(this);

        return 3;
    }

    @Override
    public final void renderDocLinks(LinkTarget[] targets, boolean defined) {
        // Links are added only when output is not suppressed and hyperlinks are enabled. In
        // addition, bookmarks must be on unless the first target's type is nonzero. targets must
        // hold at least one entry.
        if (!writer.suppressed && 
            generator.hyperlinks &&
        (generator.bookmarks || targets[0].getType() != 0)) {

            ((LayoutElement)parent).flush();

            block.builder.addTargets(this, targets);
        }
    }

    @Override
    public final void renderLinkList(LinkTarget[] target) {
        // The condition matches renderDocLinks, so a close is added only where the matching open
        // would have been added.
        if (!writer.suppressed && 
            generator.hyperlinks &&
        (generator.bookmarks || target[0].getType() != 0)) {

            ((LayoutElement)parent).flush();
            block.builder.closeTargets();
        }
    }

    /**
     * Width starts from the current element's width, or from the writer's text width when there is
     * no current element. The block indents and the parent's side amounts are then subtracted.
     * Example: 9000 minus indents of 720 and 720 minus sides totalling 200 gives 7360. Height uses
     * the writer's text height less the vertical amounts.
     */
    private Size imageArea() {

        // available width minus the horizontal indents, insets and borders
        float width = (block.currentElement != null ? block.currentElement.width : writer.textWidth()) - block.indentLeft - block.indentRight -
                (parent.getFloat(70254593) +
                RtfBorderSide.measureWidth(69206272, parent) +
                parent.getFloat(71303169) +
                parent.getFloat(70254594) +
                RtfBorderSide.measureWidth(69206528, parent) +
                parent.getFloat(71303170));
        // A deep indent clamps to zero width rather than going negative.
        if (width < 0) width = 0;

        // available height minus the vertical insets and borders
        float height = writer.textHeight() -
                (RtfBorderSide.measureWidth(69206784, parent) +
                parent.getFloat(71303171) +
                RtfBorderSide.measureWidth(69207040, parent) +
                parent.getFloat(71303172));
        if (height < 0) height = 0;

        return new Size(width, height);
    }

    /**
     * Generate RTF to render image.
     */
    private String renderPicture(StreamImageInfo imageFile, Size neededSize) {
        // Returns an empty string and sets renderedWidth to 0 in three cases: the stream cannot be
        // opened, the size is unusable, or no bytes were written.
        StringBuffer out = new StringBuffer();
        float imageSize = 0;
        InputStream in;
        if ((in = imageFile.openStream()) != null) {

            // scaled size for image file
            Size img_size = imageFile.format == 2 ?
                    new Size(
                        this.units.fromPoints(imageFile.pixelWidth * 3f / 5f),
                        this.units.fromPoints(imageFile.pixelHeight * 3f / 5f)) :
                    imageFile.getSize();

            // Continues only with a positive width and height, or when state is 1 whatever the
            // size.
            if ((img_size.width > 0 && img_size.height > 0) ||
                imageFile.state == 1) {

                // Indices 0 and 1 are subtracted from the width and indices 2 and 3 from the
                // height.
                RtfBorderSide[] borders = writer.computeBorders(null,
                        this, ElementProperties.imageBorderSideIds, ElementProperties.imagePaddingIds);

                // the image fills the area within the borders
                neededSize.width -= borders[0].getTotalWidth() + borders[1].getTotalWidth();
                neededSize.height -= borders[2].getTotalWidth() + borders[3].getTotalWidth();

                neededSize = computeBox(img_size, neededSize);
                imageSize = neededSize.width;

                // floating images are wrapped in a shape
                boolean insertedBox = false;
                // Only tuneFor 0 or 1 can wrap the image. Alignment 4 or 5 puts it in a shape
                // whose rectangle is offset by the left and top border widths. posh is 1 for
                // alignment 4 and 3 for alignment 5.
                switch (generator.tuneFor) {
                    case 0:
                    case 1: {
                        int align = getInt(218103809);
                        if (align == 4 ||
                            align == 5) {

                            // This line opens two braces and the pib line opens two more. On
                            // success, the four are closed together by "}}}}".
                            out.append("{\\shp{\\*\\shpinst");
                            int left = borders[0].getTotalWidth();
                            out.append("\\shpleft").append(String.valueOf(left));
                            out.append("\\shpright").append(String.valueOf(
                                    left + (int)neededSize.width));
                            int top = borders[2].getTotalWidth();
                            out.append("\\shptop").append(String.valueOf(top));
                            out.append("\\shpbottom").append(String.valueOf(
                                    top + (int)neededSize.height));
                            out.append("\\shpbxcolumn\\shpbxignore"
                                    + "\\shpbypara\\shpbyignore");
                            out.append("\\shpfhdr0\\shpwr4\\shpwrk0\\shpfblwtxt0\\shpz0");
                            out.append("{\\sp{\\sn posh}{\\sv ");
                            // horizontal position
                            out.append((align == 4) ? '1' : '3');
                            out.append("}}{\\sp{\\sn posrelh}{\\sv 2}}");
                            out.append("{\\sp{\\sn posv}{\\sv 1}}");
                            out.append("{\\sp{\\sn posrelv}{\\sv 3}}");
                            out.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}");
                            // picture box
                            out.append("{\\sp{\\sn shapeType}{\\sv 75}}");
                            out.append("{\\sp{\\sn pib}{\\sv ");
                            insertedBox = true;
                        }
                        break;
                    }
                }

                // image borders
                out.append("{\\pict");
                for (int b = 0; b < borders.length; b++) {
                    RtfBorderSide border = borders[b];
                    // Only borders that take width are written, each behind its picture border
                    // tag.
                    if (!border.isNone()) {
                        out.append(border.prependTo(RtfTables.INT_BORDER_INDEX_PICT[b]));
                    }
                }

                // written is the count returned by appendHex. Zero, or an exception while writing,
                // discards the whole picture.
                int written = 0;
                try {
                    switch (imageFile.format) {
                        case 1: {
                            int scaledToNeeded = 0;
                            // Only state 2 adds size and scale keywords for format 1. Formats 2 to
                            // 5 always add them.
                            if (imageFile.state == 2) {

                                appendGoalSizeScaled(out,
                                        img_size, neededSize);
                                scaledToNeeded = 22;
                            }

                            out.append("\\wmetafile8 ");
                            written = PathUrlUtil.appendHex(out,
                                    in, scaledToNeeded, -1);
                            break;
                        }
                        case 2: {
                            appendGoalSizeScaled(out,
                                    img_size, neededSize);

                            out.append("\\emfblip ");
                            written = PathUrlUtil.appendHex(out, in, 0, -1);
                            break;
                        }
                        case 3: {
                            appendGoalSizeScaled(out,
                                    img_size, neededSize);

                            out.append("\\jpegblip ");
                            written = PathUrlUtil.appendHex(out, in, 0, -1);
                            break;
                        }
                        case 4:
                        case 5: {
                            appendGoalSizeScaled(out,
                                    img_size, neededSize);

                            out.append("\\pngblip ");
                            written = PathUrlUtil.appendHex(out, in, 0, -1);
                            break;
                        }
                    }
                    // For a format outside 1 to 5, this closes \pict with no data. written stays
                    // 0, so the text is discarded below.
                    out.append('}');

                } catch (Exception ex) {
                    written = 0;
                }

                if (written > 0) {
                    // The shape braces are closed only when picture data was written.
                    if (insertedBox) {
                        out.append("}}}}");
                    }
                } else { // error, empty image text
                    // Clearing drops the shape header and borders too. renderContent then sees an
                    // empty string and uses its fallback icon.
                    out.setLength(0);
                    imageSize = 0;
                }
            }

            // The stream is closed once the picture is built or skipped. A provider of kind 4 also
            // has its image file deleted afterwards.
            imageFile.closeStream();
            if (imageProvider.getKind() == 4) {
                imageFile.deleteFile();
            }
        }

        // Set on every path, with 0 on failure, because callers read it after this returns.
        imageFile.renderedWidth = imageSize;
        return out.toString();
    }

    /**
     * \picw and \pich give the image size in hundredths of a millimetre, converted from twips. The
     * scale is the needed width over the image width, as a percent, multiplied by w. Example: a
     * 1440-twip image with a needed width of 2880 gives 2540, then scale 200 with w 1.
     */
    private void appendGoalSizeScaled(StringBuffer out, Size image, Size needed) {
        float imageX = MeasureUnit.twipsToMillimeters((int)image.width) * 100f;
        float imageY = MeasureUnit.twipsToMillimeters((int)image.height) * 100f;

        out.append("\\picw").append(String.valueOf(MathUtil.round(imageX)));
        out.append("\\pich").append(String.valueOf(MathUtil.round(imageY)));

        float xScale = (needed.width / image.width) * 100f;

        // larger side in inches
        float ratio = Math.max(image.width, image.height) / 1440f;
        // doubled until the image fits within the size limit
        int w = 1;
        // w doubles until the larger side in inches, divided by w, is at most 22.75. Example: a
        // ratio of 50 gives 25 at w 2, then 12.5 at w 4.
        while (ratio/w > 22.75) {
            w <<= 1;
        }

        // same scale for both axes keeps the aspect ratio
        float scaleFactor = xScale * w;
        // This one rounded width-based scale is written for both axes. The height ratio is never
        // used.
        float yScale = MathUtil.roundToFloat(scaleFactor);

        out.append("\\picscalex").append(String.valueOf((int)yScale));
        out.append("\\picscaley").append(String.valueOf((int)yScale));

        // When w is above 1, the goal is the needed size divided by the scale, times 100. Example:
        // needed 7200 at scale 400 gives 1800.
        if (w > 1) {
            // goal size before scaling
            appendGoalSize(out, (needed.width / yScale) * 100f,
                    (needed.height / yScale) * 100f);

        } else {
            // Otherwise the goal is the image's own size, and the scale stretches it to the needed
            // width.
            appendGoalSize(out, image.width, image.height);
        }

    }
    
    /**
     * Values are rounded, then truncated to int twips.
     */
    private static void appendGoalSize(StringBuffer out, float w, float h) {
        // goal size in twips
        out.append("\\picwgoal").append(String.valueOf(
                (int)MathUtil.roundToFloat(w)));
        out.append("\\pichgoal").append(String.valueOf(
                (int)MathUtil.roundToFloat(h)));
    }

    /**
     * Render image node into RTF file.
     * 
     * @return 0 if nothing was rendered, otherwise 3
     */
    @Override
    public final int renderContent() throws GeneratorException {

        // A flagged state renders nothing and returns 0.
        if (state.isFlagged()) return 0;

        String imageToScaled;
        float width = 0;
        ImageInfo imageFile;
        if (generator.storeGraphicsInRTF) {

            Size area = this.imageArea();
            
            StreamImageInfo imageContent;
            // The area goes to createStream only when rotation is allowed and the node's boolean
            // property is set. Otherwise null is passed.
            boolean usedCSS = generator.allowRotation && getBoolean(222298113);
            imageContent = imageProvider.createStream(state, usedCSS?area:null);
            
            imageToScaled = renderPicture(imageContent, area);
            imageFile = imageContent;
            width = imageContent.renderedWidth;

        } else { // include full path to extracted image
            FileImageInfo imageContent;
            imageContent = imageProvider.createImage(state, this.imageArea());
            // A null path leaves the text empty, which triggers the error image below.
            if (imageContent.path != null) {

                imageToScaled = writer.toRelativePath(
                        imageContent.path);

                String urlText = "{\\field{\\*\\fldinst INCLUDEPICTURE \"%1%\" \\\\d}{\\fldrslt}}";
                // File separators are changed to '/' inside the field instruction. width stays 0
                // for linked pictures.
                imageToScaled = StringUtil.format(urlText,
                        imageToScaled.replace(
                            File.separatorChar, '/'));

            } else {
                imageToScaled = StringUtil.EMPTY;
            }
            
            imageFile = imageContent;
        }

        // error image if unable to generate picture content
        if (imageToScaled.length() == 0) {

            String iconPath = "/xyz/sellevia/icons/no-image.png"; // path to image
            StreamImageInfo errorImage = writer.getImageResourceByName(iconPath, null);
            // A fresh imageArea is needed because the first one may have been reduced in place by
            // renderPicture.
            imageToScaled = this.renderPicture(errorImage, this.imageArea());
            width = errorImage.renderedWidth;

            // show the image name and error message in brackets
            StringBuffer errorMessage = new StringBuffer();

            String embeddedName;
            if ((embeddedName = imageProvider.getAltText(state)) != null) {
                errorMessage.append(embeddedName);
            }
            // The path is shown only when showFailedPaths is set, after the alt text. Example:
            // "Logo" and "img/a.png" give "Logo: img/a.png".
            if (imageFile.path != null && 
                generator.showFailedPaths) {
                if (errorMessage.length() > 0) {
                    errorMessage.append(": ");
                }
                errorMessage.append(imageFile.path);
            }

            // With a message, the icon and the bracketed superscript message share a plain
            // 12-point group, and width is reset to 0. Without a message, the icon is used alone
            // with its rendered width.
            if (errorMessage.length() > 0) {
                StringBuffer followingImage = new StringBuffer();
                followingImage.append("{\\plain\\fs24");
                if (imageToScaled.length() > 0) {
                    followingImage.append(imageToScaled).append(' ');
                }
                followingImage.append("\\super [");
                followingImage.append(RtfGenerator.escapeHidden(errorMessage.toString()));
                followingImage.append("]}");

                // reset
                imageToScaled = followingImage.toString();
                width = 0;
                
            }
        }

        ((LayoutElement)parent).flush();
        
        ParagraphBuilder content = block.builder;
        content.beginElement(this);
        // The width is truncated to int before it is handed to the builder.
        content.append(imageToScaled, (int)width);
        
        return 3;
    }
}
