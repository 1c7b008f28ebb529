/*
 * Drives HTML page output around the generated content. afterWrite writes everything before the
 * body content, either from the format's template up to its content marker or as a built-in
 * doctype, head and body opening, and onGenerated writes the matching tail. renderGroup writes a
 * frameset page instead. initTemplate fills the head with the header comment, charset, title,
 * style head and scripts. The factory methods supply the writer, style context, frames and styles
 * used by the other classes, and afterGenerate writes the CSS file and resets both template
 * pattern sets only at the top level.
 */
package xyz.sellevia.style;

import java.util.Iterator;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.Frame;
import xyz.sellevia.element.FrameSet;
import xyz.sellevia.element.Style;
import xyz.sellevia.generator.AbstractGenerator;
import xyz.sellevia.generator.AbstractGroup;
import xyz.sellevia.generator.ImageWriter;
import xyz.sellevia.generator.RenderContext;
import xyz.sellevia.util.StringUtil;

public final class HtmlDocument extends AbstractGenerator {
	
	HtmlGenerator outputFormat;
	private HtmlDocWriter document;
	/** Current bound state. */
	private StyleWriter documentState;

	HtmlDocument (final RenderContext context, final HtmlGenerator gen,
    	final int level)
	{
		super (context, gen, level);
		this.outputFormat = gen;
	}

	/**
	 * Binds rendering document subject.
	 */
	@Override
	protected final void setWriter (final ImageWriter document)
	{
		super.setWriter (document);
		this.document = (HtmlDocWriter)document;
		// The root style writer is taken from the bound writer and used for head output and
		// initialization.
		this.documentState = this.document.rootFrame;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void afterWrite () throws GeneratorException
	{
		TemplateFile template;

		if (!(template = this.outputFormat.documentPatterns).isEmpty()) {
			// Template parts are written in order: a kind-1 part stands for the generated head, a
			// kind-2 part marks where content goes and ends this pass, and any other part is
			// expanded against the writer.
			parts:
			for (Iterator iterator = template.getParts().iterator();
					iterator.hasNext(); ) {
				TemplateSection part;
	
				switch ((part = (TemplateSection)iterator.next()).kind) {
				case 1:
					this.initTemplate();
				break;
	
				case 2:
					// the rest of the template follows the content
					break parts;
	
				default:
					this.state.writeText(part.expand(this.document));
				}
			}
		}
		else {		// no template
			// Without a template the page start is built here; the body onload attribute comes
			// from the third text, HTML-escaped, and is left out when empty.
			if (this.outputFormat.xhtml)
				this.state.writeRaw(this.outputFormat.xmlDeclaration);
			this.state.writeRaw(this.outputFormat.doctype);
			if (this.outputFormat.addMarkOfTheWeb)
				this.state.writeRaw("<!-- saved from url=(0014)about:internet -->");
			this.state.writeRaw(this.outputFormat.htmlTag);
			this.state.writeRaw("<head>");
			this.initTemplate();
			this.state.writeNewline();
			this.state.writeRaw("</head>");
			{
				StringBuffer temp;
				String onLoad;

				(temp = new StringBuffer()).append("<body");
				if ((onLoad = this.getThirdText()).length() > 0)
					StringUtil.appendMessage(temp, " onload=\"%1%\"",
						StringUtil.escapeHtml(new StringBuffer(), onLoad, true).toString());
				temp.append('>');
				this.state.writeRaw(temp.toString());
			}
		}
		super.afterWrite();
	}

	private void initTemplate () throws GeneratorException
	{
		String script;

		this.state.writeNewline();
		this.state.writeRaw(this.document.headerComment());
		if (this.outputFormat.addCharset)
			this.state.writeRaw(this.outputFormat.metaTag);
		this.initQueries();
		this.documentState.writeHead(this.state, this.document, this.propertyNode);

		// The second text is written as script, wrapped for XHTML output.
		if ((script = this.getSecondText()).length() > 0) {
			this.state.writeNewline();
			if (this.outputFormat.xhtml)
				script = HtmlGenerator.wrapScripts(script);
			this.state.writeText(script);
		}
		// For each frame name a loadFrame_ function is emitted; name main gives loadFrame_main,
		// which loads into parent.main when it exists and into the parent otherwise, and an empty
		// name loads into the parent.
		if (!this.document.frames.isEmpty()) {
			this.state.writeNewline();
			this.state.writeRaw("<script language=\"JavaScript\">");
			if (this.outputFormat.xhtml)
				this.state.writeRaw("//<![CDATA[");
			for (Iterator iterator = this.document.frames.values().iterator();
					iterator.hasNext(); ) {
				String name;

				this.state.writeMessage("function loadFrame_%1%(docHRef) {",
					name = (String)iterator.next());
				if (name.length() > 0) {
					this.state.writeMessage("\tif (parent.%1% != null)", name);
					this.state.writeMessage("\t\tparent.%1%.location.href = docHRef;", name);
					this.state.writeRaw("\telse");
					this.state.writeRaw("\t\tparent.location.href = docHRef;");
				}
				else
					this.state.writeRaw("\tparent.location.href = docHRef;");
				this.state.writeRaw("}");
			}
			if (this.outputFormat.xhtml)
				this.state.writeRaw("//]]>");
			this.state.writeText("</script>");
		}
	}

	private void initQueries () throws GeneratorException
	{
		// The title is the first text passed through the format's escaping.
		this.state.writeMessage("<title>%1%</title>",
			this.outputFormat.escape(this.getFirstText(), 1));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onGenerated ()
	{
		super.onGenerated();
		TemplateFile template;

		// Mirrors afterWrite: parts after the kind-2 marker are expanded now, and the marker
		// itself is skipped.
		if (!(template = this.outputFormat.documentPatterns).isEmpty()) {
			boolean footer = false;
	
			for (Iterator iterator = template.getParts().iterator();
					iterator.hasNext(); ) {
				TemplateSection part;
	
				if (footer)
					this.state.writeText((part = (TemplateSection)iterator.next()).expand(this.document));
				else if ((part = (TemplateSection)iterator.next()).kind == 2)
					footer = true;
			}
		}
		else {
			this.state.writeNewline();
			this.state.writeRaw("</body>");
			this.state.writeText("</html>");
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void renderGroup (final AbstractGroup frameSet)
		throws GeneratorException
	{
		// Frameset pages get their own doctype and no body; the head carries the header comment,
		// charset, title and script but no style head and no frame-loading functions.
		if (this.outputFormat.xhtml)
			this.state.writeRaw(this.outputFormat.xmlDeclaration);
		this.state.writeRaw(this.outputFormat.framesetDoctype);
		if (this.outputFormat.addMarkOfTheWeb)
			this.state.writeRaw("<!-- saved from url=(0014)about:internet -->");
		this.state.writeRaw(this.outputFormat.htmlTag);
		this.state.writeRaw("<head>");
		this.state.writeRaw(this.document.headerComment());
		if (this.outputFormat.addCharset)
			this.state.writeRaw(this.outputFormat.metaTag);
		this.initQueries();

		{
			String script;
	
			if ((script = this.getSecondText()).length() > 0) {
				if (this.outputFormat.xhtml)
					script = HtmlGenerator.wrapScripts(script);
				this.state.writeRaw(script);
			}
		}
		this.state.writeRaw("</head>");
		frameSet.updateAt(this.state, 0);
		this.state.writeText("</html>");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void beforeGenerate ()
	{
		// Initializes the root style writer only when its generator field refers to this
		// document's writer.
		if (this.documentState.generator == this.document)
			this.documentState.initialize (this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void afterGenerate () throws GeneratorException
	{
		// Only the top-level generator writes the CSS file when enabled and resets the templates.
		if (this.isTopLevel()) {
			if (this.outputFormat.cssFile)
				this.documentState.writeFile(this.state);
			this.outputFormat.documentPatterns.reset();
			this.outputFormat.cssPatterns.reset();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final RenderContext createProgress ()
	{
		// HtmlStyle reads its name counter and name table from this StyleContext through
		// getProgress.
		return new StyleContext (this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final ImageWriter createState ()
	{
		return new HtmlDocWriter (this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final FrameSet createFrameSet ()
	{
		return new FrameSetElement (this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Frame createFrame ()
	{
		return new FrameElement (this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Style createStyle (final int type)
	{
		return new HtmlStyle (type, this);
	}

}
