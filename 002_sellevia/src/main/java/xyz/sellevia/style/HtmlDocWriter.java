/*
 * Writes the HTML side of one output document: it picks the CSS style frame the document uses,
 * builds link attributes and hrefs for definition and image targets, and writes named anchors in
 * front of rendered content. renderContent collects anchors for each target and either writes them
 * at once or keeps them in pendingAnchors for a node that cannot hold them yet. The flush methods
 * or the next renderContent call then pass those anchors on. reset clears the frame map, pending
 * anchors and marker counter between passes. Header and footer comments come from a byte table
 * decoded once into a shared string array.
 */
package xyz.sellevia.style;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;

import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.DefinitionRef;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.HyperTargetNode;
import xyz.sellevia.generator.ImageLink;
import xyz.sellevia.generator.ImageWriter;
import xyz.sellevia.generator.LinkTarget;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

public final class HtmlDocWriter extends ImageWriter
{
	/**
	 * Settings of the HTML format, cast from the inherited format field; the constructor and link
	 * building read cssFile, anonymRules and escape from it.
	 */
	HtmlGenerator options;
	
	/**
	 * Names of the frames that generated onClick handlers load, each stored as its own key and
	 * value, so a name used by several links appears once; cleared by reset.
	 */
	HashMap frames = new HashMap();
	
	BlockStack linkBuilder = new BlockStack();
	
	/**
	 * Style frame this document writes rules into; it may belong to a parent writer, which is why
	 * reset checks its generator before resetting it.
	 */
	StyleWriter rootFrame;

	public HtmlDocWriter(HtmlDocument document)
	{
		super(document);

		this.options = (HtmlGenerator)format;

		// With a common CSS file, a non-main document builds on its 
		// parent's root style frame (directly or through a derived frame).
		// Otherwise, create a root style frame that corresponds to 
		// this document. 
		if (options.cssFile && !isMainContext())
		{
			// The parent writer is built before this one, so its rootFrame is already set when
			// read here.
			StyleWriter parentFrame = ((HtmlDocWriter)getParentWriter()).rootFrame;
			// With anonymRules a child frame derived from the parent's is made; otherwise both
			// documents share one frame object.
			rootFrame = (options.anonymRules ? createFrame(parentFrame) : parentFrame);
		}
		else
		{
			// create new root
			rootFrame = createFrame(null);
		}
	}

	@Override
	protected final void reset()
	{
		// reset inherited
		super.reset();
		// Pending anchors and the marker counter belong to one pass; clearing them keeps anchors
		// and ids from an earlier pass out of the next one.
		frames.clear();
		pendingAnchors = null;
		idCounter = 0;
		if (rootFrame.generator == this)
		{
			// reset only a root style frame created by this writer
			rootFrame.reset();
		}
	}
	
	/**
	 * Last marker number handed out; nextMarkerId increments it first, so ids start at M1 after
	 * each reset.
	 */
	private int idCounter;

	final String nextMarkerId()
	{
		return "M" + String.valueOf(++idCounter);
	}
	
	@Override
	protected final void writeBlankContent(PrintWriter writer)
	{
		// Minimal page with an empty head; the closing tag uses print, so no line break follows
		// it.
		writer.println("<html>");
		writer.println("<head>");
		writer.println("</head>");
		writer.print("</html>");
	}

	/**
	 * Creates a style frame owned by this writer under the given parent; the constructor passes
	 * null for a new root frame.
	 */
	private StyleWriter createFrame(StyleWriter parent)
	{
		StyleWriter frame;

		// no named rules
		if (options.namedRulesMode == 0)
			frame = new StyleWriter(this, parent);
		else
			frame = new StyleWriter(this, parent);

		return frame;
	}

	/**
	 * Anchor markup held back by renderContent for a node that cannot take it yet; null when
	 * nothing is waiting.
	 */
	private StringBuffer pendingAnchors = null;

	/**
	 * Builds the attribute text of an a tag for one or more targets; targets must hold at least
	 * one entry, since the first is read unguarded. The first target gives href, title and target,
	 * and each further target can become a loadFrame call in onClick.
	 */
	final String buildLinkAttributes(LinkTarget[] targets)
	{
		StringBuffer buffer = new StringBuffer();

		// common attributes, same, regardless of mark type
		LinkTarget first = targets[0];
		buffer.append("href=\"");
		buffer.append(hrefOf(first));
		buffer.append('"');

		if (first.alt != null)
		{
			buffer.append(" title=\"");
			// escape markup and line breaks (as "&#13;")
			buffer.append(options.escape(first.alt, 13));
			buffer.append('"');
		}
		
		// Output type 1 of the root generator is treated as framed output, where target attributes
		// and frame calls are written for every target; otherwise only popup targets get them.
		boolean framed = activeContext.getRootGenerator().getOutputType() == 1;

		if (first.target != null && 
			(framed || first.popup))
		{
			buffer.append(" target=\"");
			buffer.append(first.target);
			buffer.append('"');
		}
		// Example: a second target with frame side and href b.html gives
		// onClick="loadFrame_side('b.html');"; when no further target adds a call, no onClick
		// attribute is written.
		if (targets.length > 1)
		{
			StringBuffer onClick = new StringBuffer();

			for (int k = 1; k < targets.length; k++)
			{
				LinkTarget charLink = targets[k];

				if (framed || charLink.popup)
				{
					StringUtil.appendFormatted(onClick, 
						"loadFrame_%1%('%2%');",
						charLink.target, hrefOf(charLink));

					frames.put(charLink.target, charLink.target);
				}
			}
			if (onClick.length() > 0)
				buffer.append(" onClick=\"")
					.append(onClick.toString())
					.append('"');
		}
		return buffer.toString();
	}

	/**
	 * Maps a link target to its href: type 0 gives the relative path of the definition's source
	 * with '/' separators plus a fragment, type 1 gives the image link as stored, and any other
	 * type gives an empty string.
	 */
	private String hrefOf(LinkTarget linkTarget)
	{
		StringBuffer buffer = new StringBuffer();

		switch (linkTarget.getType())
		{
			case 0: // definition link
				DefinitionRef definitionLink =
					(DefinitionRef)linkTarget;
				HyperTargetNode referencedDefinition =
					definitionLink.definition;
				String definitionPath =
					relativePathOf(referencedDefinition.source);
				buffer.append(definitionPath.replace(
					File.separatorChar, '/'));
				// An anonymous definition has no anchor, so the link points at the document alone;
				// when the relative path is empty the source file's own name is used so the href
				// is not empty.
				if (referencedDefinition.anonymous)
				{
					if (definitionPath.length() == 0)
						buffer.append(referencedDefinition.source
							.file.getName());
					break;
				}
				// The fragment matches the anchor renderContent writes: the name, or 'a' plus
				// groupId, so groupId 7 in sub/x.html gives sub/x.html#a7.
				buffer.append('#');
				if (referencedDefinition.name != null)
				{
					buffer.append(referencedDefinition.name);
				}
				else
				{
					buffer.append('a')
						.append(String.valueOf(
							referencedDefinition.groupId));
				}
				break;
			
			case 1: // image link
				ImageLink imageLink = (ImageLink)linkTarget;
				buffer.append(imageLink.link);
				break;
		}
		
		return buffer.toString();
	}

	/**
	 * Writes one named anchor for each target that has a name or is not anonymous, in front of the
	 * node's content, merged after any anchors still pending from earlier calls.
	 */
	@Override
	public final void renderContent(BaseRenderNode node, 
		HyperTargetNode[] targets)
	{
		StringBuffer anchors;
		
		// flush pending (squeezed) anchors, if any
		if (pendingAnchors != null)
		{
			// The pending buffer becomes the start of this one, so anchors held back earlier are
			// kept when new ones are added.
			anchors = pendingAnchors;
			pendingAnchors = null;
		}
		else
		{
			anchors = new StringBuffer();
		}

		for (int i = 0, length = targets.length; i < length; i++)
		{
			HyperTargetNode target = targets[i];

			String anchor;
			if ((anchor = target.name) == null)
			{
				// An anonymous target without a name gets no anchor, matching hrefOf, which gives
				// such a definition no fragment.
				if (target.anonymous)
					continue;
				anchor = "a" + String.valueOf(target.groupId);
			}
			anchors.append("<a name=\"")
				.append(anchor)
				.append("\"></a>");
		}
		// Where the anchors go depends on the node kind: an unstarted paragraph and table rows and
		// cells keep them pending for their content, an image emits them itself, and any other
		// node writes them as text.
		if (anchors.length() > 0)
		{
			switch (node.getKind())
			{
			case 2: // paragraph
				if (!((BlockElement)node).started)
				{
					// squeeze to paragraph's content
					pendingAnchors = anchors;
					return;
				}
				break;
			case 4: // row
			case 5: // cell
				// squeeze to table content
				pendingAnchors = anchors;
				return;
			case 8: // image
				// write now
				((ImageHandler)node).emit(anchors.toString());
				return;
			}
			
			node.getState().writeText(anchors.toString());
		}
	}

	/**
	 * Writes pending anchors into the given context and clears them; returns true only when
	 * something was written.
	 */
	final boolean flushAnchorsTo(GeneratorContext context)
	{
		// flush pending posponed anchors, if any
		if (pendingAnchors != null)
		{
			context.writeText(pendingAnchors.toString());
			pendingAnchors = null;

			return true;
		}

		return false;
	}

	/**
	 * Same as flushAnchorsTo, but appends to a buffer instead of a context.
	 */
	final boolean flushAnchors(StringBuffer buffer)
	{
		if (pendingAnchors != null)
		{
			buffer.append(pendingAnchors.toString());
			pendingAnchors = null;

			return true;
		}
		return false;
	}

	/**
	 * Returns pending anchors as a string and clears them, or null when none are pending.
	 */
	final String takePendingAnchors()
	{
		String anchors = null;

		// flush pending posponed anchors, if any
		if (pendingAnchors != null)
		{
			anchors = pendingAnchors.toString();
			pendingAnchors = null;
		}

		return anchors;
	}
	
	/**
	 * Decoded message formats, shared by every writer and filled on first use.
	 */
	private static String[] strings;
	
	/**
	 * Formats the message at index with two values from MathUtil; index 0 serves the header and 1
	 * the footer, and unless forceNew is set the format at index 2 is appended after a space with
	 * a third value.
	 */
	private String formatMessage(int index)
	{
		if (strings == null)
		{
			// The byte table is decoded once and split at each '$' into the format strings.
			strings = StringUtil.splitToArray(MathUtil.transform(encodedStrings, 1976803090), '$');
		}

		StringBuffer buffer;
		StringUtil.appendFormatted(buffer = new StringBuffer(), 
				strings[index], MathUtil.pickFirst(), MathUtil.pickSecond());
		if (!forceNew)
		{
			buffer.append(' ');
			StringUtil.appendFormatted(buffer, strings[2], MathUtil.pickThird());
		}
		return buffer.toString();
	}
	
	final String headerComment()
	{
		// generate markup comment
		return HtmlGenerator.htmlComment(formatMessage(0));
	}
	
	final String footerComment()
	{
		// generate style sheet comment
		return HtmlGenerator.cssComment(formatMessage(1));
	}

	/**
	 * Source of the message formats read by formatMessage; only its decoded form is used.
	 */
	private final static byte[] encodedStrings =
    {
       0, -25, -56, 6, -100, 82, 89, 88, -103, -77, 91, 56, -126, -41, -72, 33, -125, -86, 70, 32,
      -125, -86, 64, -112, -127, 126, 96, -66, -102, 50, 98, -68, -100, 73, -103, -3, 95, -51, 58, 91,
       122, 83, 91, 88, 101, -55, 90, -78, 125, -85, 45, 122, 23, -98, 18, 111, -19, -117, -102
    };
}
