/*
 * Lays out a stream of HTML parser events as flowing content: text and inline tags go to a line
 * renderer, and block tags open and close paragraph groups in a container node, with vertical
 * spacing. Paragraph breaks are deferred: block tags only record pending top or bottom space and
 * set needsFlush, and the next text, link, attachment or image calls flushPending, which closes
 * the current group and begins a new one. Lists and tables go to a nested handler that takes over
 * as current handler until endNested hands control back. For IMG tags the handler acts as its own
 * ImageProvider: the image fields are filled in before the renderer calls back into createImage,
 * createStream and getTitle. AnchorTarget marks named targets that must be emitted only once, and
 * PseudoTag describes the internal tags that emptyTag dispatches on.
 */
package xyz.sellevia.html.handler;

import java.awt.Color;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.ContainerNode;
import xyz.sellevia.generator.DefinitionRef;
import xyz.sellevia.generator.ElementRenderer;
import xyz.sellevia.generator.FileImageInfo;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.HyperTargetNode;
import xyz.sellevia.generator.ImageLink;
import xyz.sellevia.generator.ImageProvider;
import xyz.sellevia.generator.LinkTarget;
import xyz.sellevia.generator.ResourceTable;
import xyz.sellevia.generator.StreamImageInfo;
import xyz.sellevia.element.PageConstants;
import xyz.sellevia.element.Size;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

public final class FlowHandler extends ElementHandler implements ImageProvider
{
    /**
     * box receives group, block, offset and limit calls; line receives the text, links and images
     * of the current paragraph.
     */
    private ContainerNode box;
    private ElementRenderer line;
    /**
     * Set while a list or table is being handled; openBlock is forwarded to it, and endNested
     * clears it.
     */
    private ElementHandler nested = null;
    /**
     * True when a block boundary has been seen but the next paragraph group has not been started;
     * several block tags in a row therefore yield a single break, taken when content arrives.
     */
    private boolean needsFlush;

    /**
     * True while a group started by endParagraph, or by the top-level constructor, is still open;
     * closeLine checks it so that a group is never ended twice.
     */
    private boolean lineOpen = false;

    /**
     * The largest top space requested for the next group and the largest bottom space reserved for
     * the current one; applyTopSpace and applyBottomSpace consume them and reset them to 0.
     */
    private int pendingTop = 0;
    private int pendingBottom = 0;

    /**
     * Holds, as boxed ints, the alignment in force before each P, DIV or CENTER, so the matching
     * close can restore it; closes pop only when the stack is not empty.
     */
    private Stack alignStack = new Stack();
    /**
     * -1 means no alignment was given; getPropertyValue and hasEntry report alignment only when this is 0
     * or more.
     */
    private int align = -1;

    /**
     * Top-level constructor: it reuses the document's own renderer and starts with lineOpen true,
     * so the first closeLine ends that initial group.
     */
    FlowHandler (DocumentHandler doc) throws GeneratorException
    {
        super (doc);

        this.box = (ContainerNode) element;

        this.line = doc.renderer;

        this.lineOpen = true;
    }

    /**
     * Constructor for a handler under parentHandler: it creates a fresh renderer node in its
     * container and binds that renderer to the given layout.
     */
    FlowHandler (ElementHandler parentHandler, StyledText layout)
    {
        super (parentHandler, 2, layout);

        this.box = (ContainerNode) element;
        this.line = (ElementRenderer) this.box.createNode (8);

        this.line.setSource (layout);
    }

    /**
     * Constructor for content of a given container with a fixed starting alignment;
     * getPropertyValue reports that alignment only when it is 0 or more.
     */
    FlowHandler (DocumentHandler doc, ContainerNode container, int align) throws GeneratorException
    {
        super (doc, container);

        this.box = container;
        this.line = (ElementRenderer)container.createNode (8);
        this.line.setSource (this.layout);

        this.align = align;
    }

    /**
     * After the superclass step, drops any pending break, makes this handler current again and
     * resets the layout state, so content that follows starts clean.
     */
    @Override
    protected final void closeBlock (boolean paragraph) throws GeneratorException
    {
        super.closeBlock (paragraph);

        this.needsFlush = false;

        this.document.setCurrentHandler (this);
        this.layout.reset();
    }

    /**
     * A nested list or table handler receives the call first; a paragraph boundary also closes the
     * current line group before the superclass step runs.
     */
    @Override
    protected final void openBlock (boolean paragraph) throws GeneratorException
    {
        if (this.nested != null)
        {
            this.nested.openBlock (paragraph);
        }

        if (paragraph)
        {
            this.closeLine();
        }

        super.openBlock (paragraph);
    }

    /**
     * For example, a pendingTop of 12 and a pendingBottom of 0 give 12.
     */
    final int pendingSpace()
    {
        return Math.max (this.pendingTop, this.pendingBottom);
    }

    /**
     * Uses the larger of pt and the pending top space, then clears the pending value; for example,
     * pt 4 with 12 pending sets an offset from 12, while pt 0 with nothing pending sets no offset
     * at all.
     */
    private void applyTopSpace (int pt)
    {
        if (this.pendingTop > 0)
        {
            if (pt < this.pendingTop)
            {
                pt = this.pendingTop;
            }
            this.pendingTop = 0;
        }
        if (pt > 0)
        {
            this.box.setOffset (this.styles.toPoints ((float) pt));
        }
    }

    /**
     * Same rule as applyTopSpace, applied to the bottom edge through setLimit.
     */
    private void applyBottomSpace (int pt)
    {
        if (this.pendingBottom > 0)
        {
            if (pt < this.pendingBottom)
            {
                pt = this.pendingBottom;
            }
            this.pendingBottom = 0;
        }

        if (pt > 0)
        {
            this.box.setLimit (this.styles.toPoints ((float) pt));
        }
    }

    /**
     * Raises the pending bottom space to at least 12; it stays pending until the next closeLine
     * applies it.
     */
    private void reserveBottomSpace (int pt)
    {
        if (this.pendingBottom < 12)
        {
            this.pendingBottom = 12;
        }
    }

    /**
     * Only the maximum of the requests is kept, so a heading directly inside DL gives 12 of space,
     * not 24; the call also marks a break as due.
     */
    final void requestTopSpace (int pt)
    {
        if (this.pendingTop < pt)
            this.pendingTop = pt;

        this.needsFlush = true;
    }

    private void flushPending()
    {
        if (this.needsFlush)
        {
            this.endParagraph();
        }
    }

    /**
     * closeLine runs first so the bottom space is applied and the previous group ends; the pending
     * top space is applied only after that and before beginGroup.
     */
    final void endParagraph()
    {
        this.closeLine();

        this.applyTopSpace (0);
        this.box.beginGroup();

        this.line.onStart();
        this.lineOpen = true;
        this.needsFlush = false;
    }

    /**
     * Does nothing when no group is open, so openBlock, the list and table branches and HR can all
     * call it without ending a group twice.
     */
    final void closeLine()
    {
        if (this.lineOpen)
        {
            this.applyBottomSpace (0);
            this.line.onFinish();
            this.box.endGroup();
            this.lineOpen = false;
        }
    }

    /**
     * Precondition: nested is set. The finished list or table handler gets a final paragraph
     * openBlock, is dropped, and control comes back here; the flagged break makes the text that
     * follows start a new group.
     */
    final void endNested() throws GeneratorException
    {
        this.nested.openBlock (true);
        this.nested = null;
        this.document.setCurrentHandler (this);
        this.needsFlush = true;
    }

    /**
     * The pending break is taken first so the text lands in the new group; appendSpace then emits
     * any deferred space before the characters.
     */
    @Override
    protected final void writeText (char[] data)
    {
        this.flushPending();
        this.layout.appendSpace (this.line);
        this.layout.appendText (this.line, data);
    }

    /**
     * Block or flow-breaking tags only change paragraph state and return. Other tags are offered
     * to the layout, then handled here if they are A, then passed to the superclass.
     */
    @Override
    protected final void openTag (HTML.Tag tag, MutableAttributeSet attr)
                                                throws GeneratorException
    {
        if (tag.isBlock() || tag.breaksFlow())
        {
            // While the document skips content, block tags are ignored; if suppressDepth is
            // nonzero the layout is still told that a space trails.
            if (this.document.skipping)
            {
                if (this.document.suppressDepth != 0)
                    this.layout.trailingSpace = true;

                return;
            }

            this.layout.reset();

            // P and DIV save the current alignment and take the one parsed from ALIGN; P also
            // requests 12 of top space, while DIV only flags a break.
            if (tag == HTML.Tag.P)
            {
                this.alignStack.push (MathUtil.boxed (this.align));
                this.align = document.parseAlign ((String)attr.getAttribute (
                                                HTML.Attribute.ALIGN));
                this.requestTopSpace (12);
            }
            else if (tag == HTML.Tag.DIV)
            {
                this.alignStack.push (MathUtil.boxed (this.align));
                this.align = this.document.parseAlign ((String)attr.getAttribute (
                                                HTML.Attribute.ALIGN));
                this.needsFlush = true;
            }
            else if (tag == HTML.Tag.CENTER)
            {
                // CENTER forces alignment 1 until its close restores the saved value.
                this.alignStack.push (MathUtil.boxed (this.align));
                this.align = 1;
                this.needsFlush = true;
            }
            else if (tag == HTML.Tag.PRE)
            {
                // PRE puts the layout in preformatted mode and clears its pending line; the
                // matching close switches the mode off again.
                this.requestTopSpace (12);
                this.layout.preformatted = true;
                this.layout.pendingLine = null;
            }
            else if (tag == HTML.Tag.OL || tag == HTML.Tag.UL)
            {
                // The current group is closed before the list handler takes over as nested;
                // closeBlock(true) is called on it at once.
                this.closeLine();

                // OL gives list type 1 and UL gives 0.
                int listType = (tag == HTML.Tag.OL) ? 1 : 0;

                // only a top-level list gets extra space below it
                int bottomSpace = (this.parent == null) ? 12 : 0;

                this.nested = new ListHandler (this, listType, attr, bottomSpace);
                this.nested.closeBlock (true);
            }
            else if (tag == HTML.Tag.TABLE)
            {
                this.closeLine();

                // Tables follow the same hand-over pattern as lists.
                this.nested = new Table (this, attr);
                this.nested.closeBlock (true);
            }

            // Headers:

            else if (tag == HTML.Tag.H1)
            {
                // Each heading requests 12 of top space and sets sizeLevel to its number; closing
                // any heading sets sizeLevel back to 0.
                this.requestTopSpace (12);
                this.layout.sizeLevel = 1;
            }
            else if (tag == HTML.Tag.H2)
            {
                this.requestTopSpace (12);
                this.layout.sizeLevel = 2;
            }
            else if (tag == HTML.Tag.H3)
            {
                this.requestTopSpace (12);
                this.layout.sizeLevel = 3;
            }
            else if (tag == HTML.Tag.H4)
            {
                this.requestTopSpace (12);
                this.layout.sizeLevel = 4;
            }
            else if (tag == HTML.Tag.H5)
            {
                this.requestTopSpace (12);
                this.layout.sizeLevel = 5;
            }
            else if (tag == HTML.Tag.H6)
            {
                this.requestTopSpace (12);
                this.layout.sizeLevel = 6;
            }

            // Definitions:

            else if (tag == HTML.Tag.DL)
            {
                this.requestTopSpace (12);
            }
            else if (tag == HTML.Tag.DT)
            {
                this.needsFlush = true;
            }
            else if (tag == HTML.Tag.DD)
            {
                // DD and BLOCKQUOTE open a box block here that closeTag ends with endBlock, so the
                // two calls must stay paired.
                this.box.beginBlock (true, 0f, 0f);
                this.needsFlush = true;
            }

            // Block quote:

            else if (tag == HTML.Tag.BLOCKQUOTE)
            {
                this.box.beginBlock (true, 0f, 0f);
                this.requestTopSpace (12);
            }

            else
            {
                super.openTag (tag, attr);
            }

            return;
        }

        // For inline tags the deferred space is emitted first; a true result from layout.openTag
        // means the layout has consumed the tag.
        this.layout.appendSpace (this.line);
        if (this.layout.openTag (tag, attr))
        {
            return;
        }

        // Every path for A pushes exactly one entry on anchorStack (the anchors array, the link
        // targets or null), so the pop in closeTag always matches it.
        if (tag == HTML.Tag.A)
        {
            String anchor;
            ResourceTable registry = this.output.getMainResult();

            // A NAME anchor is looked up in the main result registry, and an AnchorTarget is
            // created and registered if it is absent; one may already exist from an earlier '#'
            // href. It is rendered only the first time; a repeated name falls through and pushes
            // null.
            if (StringUtil.isNotEmpty (anchor = (String)attr.getAttribute (
                                                HTML.Attribute.NAME)))
            {
                anchor = anchor.trim();

                HyperTargetNode anchorElement;
                if ((anchorElement = registry.find (anchor)) == null)
                {
                    anchorElement = new AnchorTarget (anchor, registry);
                    registry.register (anchorElement);
                }

                if (anchorElement instanceof AnchorTarget
                    && !((AnchorTarget)anchorElement).emitted)
                {
                    HyperTargetNode[] anchors = new HyperTargetNode [] { anchorElement };
                    this.output.renderContent (this.line, anchors);
                    ((AnchorTarget)anchorElement).emitted = true;

                    this.anchorStack.push (anchors);
                    return;
                }
            }
            else
            {
                String href;
                if ((href = (String)attr.getAttribute (HTML.Attribute.HREF)) != null)
                {
                    href = href.trim();
                }

                // A link is made only for a non-empty href while the renderer is in block mode; in
                // any other case this A pushes null.
                if (href != null && href.length() > 0 &&
                    this.document.renderer.isBlockMode())
                {
                    LinkTarget ref = null;

                    // A "#" href is resolved against the output URL and its fragment is taken, so
                    // "#intro" yields "intro"; the target is registered now, so that a later NAME
                    // anchor finds it and emits it. A malformed URL leaves ref null.
                    if (href.startsWith ("#"))
                    {
                        try
                        {
                            URL url = new URL (this.output.getUrl(), href);

                            String ancId = url.getRef();

                            HyperTargetNode anchorElement;

                            if ((anchorElement = registry.find (ancId)) == null)
                            {
                                anchorElement = new AnchorTarget (ancId, registry);
                                registry.register (anchorElement);
                            }

                            ref = new DefinitionRef (anchorElement);
                        }
                        catch (MalformedURLException e)
                        {
                        }
                    }
                    else
                    {
                        // Any other href becomes an ImageLink holding the trimmed href.
                        ref = new ImageLink (href);
                    }

                    if (ref != null)
                    {
                        LinkTarget[] targets = new LinkTarget [] { ref };

                        // The pending break is taken before the link opens, and the link rendering
                        // is wrapped in layout.begin and layout.end.
                        this.flushPending();
                        this.layout.begin (this.line);
                        this.line.renderDocLinks (targets, false);
                        this.layout.end();

                        this.anchorStack.push (targets);
                        return;
                    }
                }
            }

            this.anchorStack.push (null);
            return;
        }

        super.openTag (tag, attr);
    }

    /**
     * Most block closes only reserve bottom space and flag a break; the group itself changes when
     * the next content arrives.
     */
    @Override
    protected final void closeTag (HTML.Tag tag) throws GeneratorException
    {
        if (tag.isBlock() || tag.breaksFlow())
        {
            if (this.document.skipping)
            {
                if (this.document.suppressDepth != 0)
                    this.layout.trailingSpace = true;

                return;
            }

            this.layout.reset();

            if (tag == HTML.Tag.PRE)
            {
                // Closing PRE reserves bottom space and turns preformatted mode off.
                this.reserveBottomSpace (12);

                this.needsFlush = true;
                this.layout.preformatted = false;
                this.layout.pendingLine = null;
                return;
            }

            if (tag == HTML.Tag.H1 || tag == HTML.Tag.H2 || tag == HTML.Tag.H3 ||
                tag == HTML.Tag.H4 || tag == HTML.Tag.H5 || tag == HTML.Tag.H6)
            {
                this.reserveBottomSpace (12);

                this.needsFlush = true;
                this.layout.sizeLevel = 0;
                return;
            }

            if (tag == HTML.Tag.DL)
            {
                this.reserveBottomSpace (12);
                this.needsFlush = true;
                return;
            }

            if (tag == HTML.Tag.DT)
            {
                this.needsFlush = true;
                return;
            }
            if (tag == HTML.Tag.DD)
            {
                this.box.endBlock (true, 0f, 0f);
                this.needsFlush = true;
                return;
            }

            if (tag == HTML.Tag.BLOCKQUOTE)
            {
                this.box.endBlock (true, 0f, 0f);
                this.reserveBottomSpace (12);
                this.needsFlush = true;
                return;
            }

            // P restores the saved alignment and reserves bottom space; DIV and CENTER restore it
            // without reserving any space.
            if (tag == HTML.Tag.P)
            {
                if (!this.alignStack.empty())
                    this.align = ((Integer)this.alignStack.pop()).intValue();

                this.reserveBottomSpace (12);
                this.needsFlush = true;
                return;
            }

            if (tag == HTML.Tag.DIV || tag == HTML.Tag.CENTER)
            {
                if (!this.alignStack.empty())
                    this.align = ((Integer)this.alignStack.pop()).intValue();

                this.needsFlush = true;
                return;
            }

            super.closeTag (tag);
        }
        else
        {
            // Inline closes go to the layout first, then to the A handling, then to the
            // superclass.
            this.layout.appendSpace (this.line);

            if (this.layout.closeTag (tag))
                return;

            if (tag == HTML.Tag.A)
            {
                if (!this.anchorStack.empty())
                {
                    // Only a LinkTarget[] entry ends a link through renderLinkList; entries from
                    // NAME anchors and null entries are simply discarded.
                    Object anchor = this.anchorStack.pop();

                    if (anchor instanceof LinkTarget[])
                    {
                        this.line.renderLinkList ((LinkTarget[]) anchor);
                    }
                }
                return;
            }

            super.closeTag (tag);
        }
    }

    @Override
    protected final void emptyTag (HTML.Tag tag, MutableAttributeSet attr)
    {
        if (tag.isBlock() || tag.breaksFlow())
        {
            if (this.document.skipping)
            {
                if (this.document.suppressDepth != 0)
                    this.layout.trailingSpace = true;

                return;
            }

            // BR is handled before layout.reset, so a line break keeps the current layout state.
            if (tag == HTML.Tag.BR)
            {
                this.layout.appendBreak (this.line);
                return;
            }

            this.layout.reset();

            if (tag == HTML.Tag.HR)
            {
                // HR ends the current group and calls renderFlow between 4 of top space and 4 of
                // bottom space, each raised to any pending amount, then flags a break.
                this.closeLine();
                this.applyTopSpace (4);
                this.box.renderFlow();
                this.applyBottomSpace (4);
                this.needsFlush = true;
                return;
            }

            super.emptyTag (tag, attr);
        }
        else
        {
            // Unknown tags named "f" are ignored; any other unknown tag is resolved to a PseudoTag
            // by findPseudo and dropped if none is found.
            if (tag instanceof HTML.UnknownTag)
            {
                if (tag.toString().equals ("f"))
                    return;

                PseudoTag p;
                if ((p = this.document.findPseudo (tag)) == null)
                    return;

                // args depends on kind: DEFINITION_REF holds LinkTarget[] and a Boolean;
                // ANCHOR_BEGIN holds LinkTarget[]; ATTACH_NODE holds a BaseRenderNode and
                // HyperTargetNode[].
                switch (p.kind)
                {
                    case PseudoTag.DEFINITION_REF:
                        this.flushPending();
                        this.layout.appendSpace (this.line);
                        this.layout.begin (this.line);
                        this.line.renderDocLinks ((LinkTarget[]) p.args[0],
                                    ((Boolean) p.args[1]).booleanValue());
                        this.layout.end();
                        return;

                    case PseudoTag.ANCHOR_BEGIN:
                        this.layout.appendSpace (this.line);
                        this.layout.begin (this.line);
                        this.line.renderLinkList ((LinkTarget[]) p.args[0]);
                        this.layout.end();
                        return;

                    case PseudoTag.ATTACH_NODE:
                        this.flushPending();
                        this.layout.appendSpace (this.line);
                        this.output.renderContent ((BaseRenderNode)p.args[0],
                                                (HyperTargetNode[]) p.args[1]);
                        return;

                    // APPEND_SPACE only emits the deferred space; its break leads to the same
                    // return as the other cases.
                    case PseudoTag.APPEND_SPACE:
                        this.layout.appendSpace (this.line);
                        break;

                    case PseudoTag.BREAK:
                        this.layout.appendBreak (this.line);
                        return;

                    // SPACE sets the layout's keepSpace flag and VISIBLE_SPACE clears it.
                    case PseudoTag.SPACE:
                        this.layout.keepSpace = true;
                        return;

                    case PseudoTag.VISIBLE_SPACE:
                        this.layout.keepSpace = false;
                        return;
                }
                return;
            }

            this.layout.appendSpace (this.line);

            // The image fields are state for this one tag that render's callbacks read back, so
            // all of them must be set before line.render(this).
            if (tag == HTML.Tag.IMG)
            {
                this.imageUrl = null;
                this.imageSrc = (String)attr.getAttribute (HTML.Attribute.SRC);

                if (StringUtil.isNotEmpty (this.imageSrc))
                {
                    this.imageSrc = this.imageSrc.trim();

                    // absolute URL, else relative to the base URL, else a local file path
                    try
                    {
                        // The source is tried as an absolute URL (kind 1), then relative to the
                        // resource URL (kind 0, with imageSrc replaced by the resolved URL
                        // string), then as a local file path (kind 1). If every attempt fails,
                        // imageUrl stays null.
                        this.imageUrl = new URL (this.imageSrc);
                        this.imageKind = 1;
                    }
                    catch (MalformedURLException e1)
                    {
                        try
                        {
                            this.imageUrl = new URL (this.output.getResourceUrl(), this.imageSrc);
                            this.imageKind = 0;
                            this.imageSrc = this.imageUrl.toString();
                        }
                        catch (MalformedURLException e)
                        {
                            try
                            {
                                this.imageSrc = PathUrlUtil.absolutePathOf (this.imageSrc);
                                this.imageUrl = new File (this.imageSrc).toURL();
                                this.imageKind = 1;
                            }
                            catch (MalformedURLException e2)
                            {
                            }
                        }
                    }
                }
                else this.imageSrc = null;

                String valign;
                // ALIGN is lowercased and looked up in vertAlignNames; if it is missing or not
                // found, imageAlign becomes 1.
                if ((valign = (String)attr.getAttribute (
                    HTML.Attribute.ALIGN)) == null ||
                    (this.imageAlign = MathUtil.indexOf (PageConstants.vertAlignNames,
                                                valign.toLowerCase())) < 0)
                    this.imageAlign = 1;

                // imageAlt is assigned before the || test, so it is refreshed on every IMG; the
                // image is rendered only if ALT or a source is present.
                if ((this.imageAlt = (String)attr.getAttribute (
                        HTML.Attribute.ALT)) != null ||
                    this.imageSrc != null)
                {
                    this.flushPending();
                    try
                    {
                        this.line.render (this);
                    }
                    catch (SelleViaException e)
                    {
                    }
                }


                return;
            }

            super.emptyTag (tag, attr);
        }
    }

    /**
     * The key is masked with 0x7f000000 to choose a group; for example, 70254595 masks to 67108864
     * and so lands in the first group. The alignment key is answered only when align is 0 or more,
     * and any key not answered here goes to the superclass.
     */
    @Override
    public final Object getPropertyValue (int key)
    {
        // keys are grouped by their high-order byte
        switch (key & 0x7f000000)
        {
            case 67108864:
                switch (key)
                {
                    case 67108867:
                        if (this.align >= 0)
                            return MathUtil.boxed (this.align);
                        break;

                    case 70254595:
                    case 70254596:
                        return MathUtil.FALSE_VALUE;
                }
                break;

            case 184549376:
                switch (key)
                {
                    case 184549380:
                        return MathUtil.boxed (1);

                    case 184549382:
                        return Color.gray;
                }
                break;

            case 218103808:
                switch (key)
                {
                    case 218103809:
                        return MathUtil.boxed (
                                this.imageAlign);

                    case 219152385:
                    case 219283457:
                    case 219283458:
                        return MathUtil.TRUE_VALUE;
                }
                break;
        }
        return super.getPropertyValue (key);
    }

    /**
     * Must answer true for exactly the keys getPropertyValue answers itself, including the align >= 0
     * condition. Otherwise lookups would disagree.
     */
    @Override
    public final boolean hasEntry (int key)
    {
        switch (key & 0x7f000000)
        {
            case 67108864:
                switch (key)
                {
                    case 67108867:
                        if (this.align >= 0)
                            return true;
                        break;

                    case 70254595:
                    case 70254596:
                        return true;
                }
                break;

            case 184549376:
                switch (key)
                {
                    case 184549380:
                    case 184549382:
                        return true;
                }
                break;

            case 218103808:
                switch (key)
                {
                    case 218103809:
                    case 219152385:
                    case 219283457:
                    case 219283458:
                        return true;
                }
                break;
        }
        return super.hasEntry (key);
    }

    //----- Image handling:-------------------------------------------------//

    private Stack anchorStack = new Stack();

    private String imageSrc;
    /**
     * Returned by getKind; the value 1 makes createImage and createStream pass true to the output.
     */
    private int    imageKind;

    private URL    imageUrl;
    private String imageAlt;
    /**
     * Returned under key 218103809 in getPropertyValue.
     */
    private int imageAlign;

    @Override
    public final int getKind()
    {
        return this.imageKind;
    }

    @Override
    public final void beginNode (GeneratorContext context)
    {
    }

    @Override
    public final void endNode (GeneratorContext context)
    {
    }

    /**
     * Fetches the image through the output for the URL resolved in emptyTag and stamps it with the
     * resolved source path.
     */
    @Override
    public final FileImageInfo createImage (GeneratorContext context, Size limit)
    {
        FileImageInfo info;
        info = this.output.getImageFromUrl (
                this.imageUrl,
                this.imageKind == 1,
                null,
                null);

        info.path = this.imageSrc;
        return info;
    }


    /**
     * Same as createImage, but it asks the output for an image resource stream.
     */
    @Override
    public final StreamImageInfo createStream (GeneratorContext context, Size limit)
    {
        StreamImageInfo info;
        info = this.output.getImageResourceFromUrl (
                        this.imageUrl,
                        this.imageKind == 1);

        info.path = this.imageSrc;
        return info;
    }

    /**
     * Always null; the ALT text is offered through getTitle instead.
     */
    @Override
    public final String getAltText (GeneratorContext context)
    {
        return null;
    }

    @Override
    public final String getTitle (GeneratorContext context)
    {
        return this.imageAlt;
    }

    @Override
    public final boolean hasImageMap()
    {
        return false;
    }

    @Override
    public final LinkTarget[] getImageMapAreas (GeneratorContext context)
    {
        return null;
    }
}

/**
 * The emitted flag makes sure a named target is rendered at most once, although both NAME anchors
 * and '#' hrefs may create it or look it up.
 */
final class AnchorTarget extends HyperTargetNode
{
    boolean emitted = false;

    public AnchorTarget (String name, ResourceTable registry)
    {
        super (name, registry);
    }
}

/**
 * Describes an internal tag that the document maps from unknown HTML tags; kind selects the branch
 * taken in FlowHandler.emptyTag, and args carries the objects that branch casts.
 */
final class PseudoTag
{
    static final int BREAK              = 0;
    static final int SPACE              = 1;
    static final int VISIBLE_SPACE      = 2;
    static final int DEFINITION_REF     = 3;
    static final int ANCHOR_BEGIN       = 4;
    static final int ATTACH_NODE        = 5;
    static final int APPEND_SPACE       = 6;

    int kind;
    Object[] args;
    private String name;

    PseudoTag (int kind, Object[] args)
    {
        this.kind = kind;
        this.args = args;
        // The name is "pseudo" followed by the object's hashCode, and toString wraps it in angle
        // brackets like a tag name.
        this.name = "pseudo" + String.valueOf (this.hashCode());
    }

    final String getName()
    {
        return this.name;
    }

    @Override
    public final String toString()
    {
        return new StringBuffer ("<").append (this.name).append ('>').toString();
    }
}
