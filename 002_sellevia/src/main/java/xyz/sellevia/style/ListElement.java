/*
 * Writes ul and ol lists inside a BlockElement parent. beginGroup settles the parent's pending
 * spacing and frames, writes the list tag with an optional wrapping div, and records the closing
 * tag; resetGroup and closeGroup write each li, and endGroup closes the list and counts it as a
 * block of the parent.
 */
package xyz.sellevia.style;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.generator.AbstractBlockGenerator;
import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.GeneratorContext;

public final class ListElement extends AbstractBlockGenerator {

	private HtmlDocWriter document;
	private StyleWriter documentState;
	int listType;
	private String closeTag;
	private float spacingScale;
	private String itemDivClass;
	private boolean wrapped;
	
	public ListElement (final HtmlGenerator owner)
	{
		super (owner);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void attach (final GeneratorContext context, final BaseRenderNode parent)
	{
		super.attach (context, parent);
		this.document = (HtmlDocWriter)this.canvas;
		this.documentState = this.document.rootFrame;
		this.closeTag = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void returnToPool ()
	{
		this.document = null;
		this.documentState = null;
		this.itemDivClass = null;
		super.returnToPool();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void beginGroup () throws GeneratorException
	{
		StringBuffer temp;
		StyleNode style;
		String attribute;
		
		((BlockElement)this.parent).finish(this.state);
		this.listType = this.getInt(150994945);
		style = this.documentState.buildNodeStyle(this);
		temp = new StringBuffer();
		if (this.document.flushAnchors(temp))
			temp.append('\n');
		// Any list type other than 0 or 1 leaves closeTag null, so endGroup writes nothing for it.
		switch (this.listType) {
		case 0:
			temp.append("<ul");
			if (style != null)
				HtmlGenerator.appendClassAttribute(temp, style.render(16));
			this.closeTag = "</ul>";
		break;
		
		case 1:
			temp.append("<ol");
			if (style != null)
				HtmlGenerator.appendClassAttribute(temp, style.render(8));
			this.closeTag = "</ol>";
		break;
		
		default:
		break;
		}
		
		this.wrapped = false;
		this.itemDivClass = null;
		if (style != null) {
			// Outer attributes go on a div written before the list tag and closed after it in
			// endGroup.
			if ((attribute = style.renderBoth()).length() > 0) {
				this.state.writeNewline();
				this.state.writeText(HtmlGenerator.divOpen(attribute));
				this.wrapped = true;
			}
			// With relative sizing, item margins are scaled by base size over the list font size,
			// so base 12 and list font 16 give 0.75, and each item's content is wrapped in a
			// font-size div.
			if (this.documentState.relativeSize && style.hasFontSize()) {
				this.spacingScale = this.documentState.baseFontSize / style.getFontSize().floatValue();
				this.itemDivClass = this.documentState.getFontSizeClass(1);
			}
			style.recycle();
		}
		temp.append('>');
		this.state.writeNewline();
		this.state.writeRaw(temp.toString());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void endGroup ()
	{
		// Only a list opened in beginGroup is closed; the parent's blockCount rises so later
		// blocks get a newline and leading spacing.
		if (this.closeTag != null) {
			this.state.writeRaw(this.closeTag);
			this.closeTag = null;
			if (this.wrapped) {
				this.state.writeRaw("</div>");
				this.wrapped = false;
			}
			((BlockElement)this.parent).blockCount++;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void resetGroup ()
	{
		StringBuffer temp;
		BoxSpacing spacing;

		(temp = new StringBuffer()).append("<li");
		(spacing = BoxSpacing.EMPTY).readIds(this, 0, 0, 168820737, 168820738);
		// Item margins read into the shared spacing are scaled when relative sizing applies, then
		// rounded before becoming a class.
		if (this.itemDivClass != null)
			spacing.scale(this.spacingScale);
		if (spacing.isSet()) {
			spacing.round(1);
			HtmlGenerator.appendClassAttribute(temp, this.documentState.formatValue(spacing, 32));
		}
		temp.append('>');
		this.state.writeRaw(temp.toString());
		if (this.itemDivClass != null)
			this.state.writeRaw(HtmlGenerator.divOpen(this.itemDivClass));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void closeGroup ()
	{
		// The item's font-size div from resetGroup is closed before the li.
		this.state.writeNewline();
		if (this.itemDivClass != null)
			this.state.writeRaw("</div>");
		this.state.writeRaw("</li>");
	}

}
