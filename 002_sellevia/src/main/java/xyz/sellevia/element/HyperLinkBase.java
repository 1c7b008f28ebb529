/*
 * Common state for hyperlink elements: the altLink flag, expressions for the link title and the
 * target frame, the targetFrameAlways flag, and the HyperOwner holding the link. Subclasses supply
 * getLinkKind and clone. readProperty and writeBody map these fields to and from template
 * properties, and writeBody writes only values that differ from their defaults. handleEvent lets a
 * traversal reach both expressions. Methods that use owner need setOwner to have run first.
 */
package xyz.sellevia.element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;

/**
* Base class for hyperlinks.
**/
public abstract class HyperLinkBase extends BaseElement
{
	public static final List emptyList = new ArrayList<>(0);
/*--------------------------------------------------
 instance data
--------------------------------------------------*/

	protected boolean altLink = false;
	/**
	 * Set through setOwner. getKey and getContainingTemplate throw NullPointerException while it
	 * is null.
	 */
	protected HyperOwner owner;
	protected TemplateQuery titleExpr = new TemplateQuery(
			this, "Expression for Link Title", ValueTypes.STRING);
	protected TemplateQuery targetFrameExpr = new TemplateQuery(
			this, "Expression for Targeted Frame Name", ValueTypes.STRING);
	protected boolean targetFrameAlways = false;

/*--------------------------------------------------
 internal API
--------------------------------------------------*/
	/**
	* Sets the owning node.
	**/
	/*package-private*/ final void setOwner(HyperOwner owner) {
		this.owner = owner;
	}

  public abstract int getLinkKind();

  @Override
  public abstract Object clone();

/*--------------------------------------------------
 constructors
--------------------------------------------------*/
	public HyperLinkBase() {
	}

	/**
	 * owner is not copied, so a copy stays detached until setOwner is called. Each expression is
	 * rebuilt and bound to the new node.
	 */
	protected HyperLinkBase(HyperLinkBase source) {
		super(source);
		this.altLink = source.altLink;
		this.titleExpr = new TemplateQuery(this, source.titleExpr);
		this.targetFrameExpr = new TemplateQuery(this, source.targetFrameExpr);
		this.targetFrameAlways = source.targetFrameAlways;
	}

/*-------------------------------------------------------
 UI API
-------------------------------------------------------*/
	public final boolean getDepth() {
		// Returns the altLink flag, which setCollapsed sets.
		return altLink;
	}

	public final void setCollapsed(boolean value) {
		altLink = value;
	}

  public final TemplateQuery allowsChildren() {
    // Returns the title expression; getKind returns the target-frame expression and getType
    // returns the targetFrameAlways flag.
    return titleExpr;
  }

  public final TemplateQuery getKind() {
    return targetFrameExpr;
  }

  public final boolean getType() {
    return targetFrameAlways;
  }

  public final void setTargetFrameAlways(boolean value) {
    targetFrameAlways = value;
  }

/*--------------------------------------------------
 IO API
--------------------------------------------------*/
	@Override
	protected boolean readProperty(
    int propId, TemplateParser reader)
    throws IOException, TemplateException
	{
		// Each numeric id selects one field, and any id not listed here goes on to the superclass
		// readProperty.
		switch (propId) {
		case 2113640972:
			altLink = reader.readBoolean();
			return true;
		case -1259150436:
			reader.readTextBinding(titleExpr);
			return true;
		case 1234238741:
			reader.readTextBinding(targetFrameExpr);
			return true;
		case 567052591:
			targetFrameAlways = reader.readBoolean();
			return true;
		default:
			return super.readProperty(propId, reader);
		}
	}

	@Override
	protected void writeBody(IndentWriter writer)
	{
		super.writeBody(writer);
		// Only non-default values are written, so a field whose attribute is absent keeps its
		// default when read back.
		if (altLink)
			writer.writeFlagAttribute(altLink, "ALT_HLINK");
		if (titleExpr.isNotEmpty())
			writer.writeTemplateAttribute(titleExpr, "TITLE_EXPR");
		if (targetFrameExpr.isNotEmpty())
			writer.writeTemplateAttribute(targetFrameExpr, "TARGET_FRAME_EXPR");
		if (targetFrameAlways)
			writer.writeFlagAttribute(targetFrameAlways, "TARGET_FRAME_ALWAYS");
	}

/*-------------------------------------------------------
 UI API
-------------------------------------------------------*/
	@Override
	public final String getKey()
	{
		StringBuffer buffer;

		(buffer =	new StringBuffer()).append("HyperLink");
		// append the link's position if the owner has several links
		if (owner.getLinks().size() > 1) {
			// indexOf is zero-based, hence the +1: the third of three links is labelled "HyperLink
			// 3".
			buffer.append(' ')
				.append(String.valueOf(owner.getLinks().indexOf(this) + 1));
		}
		return buffer.toString();
	}

	@Override
	public final String getPrefix()
	{
		return getDescription();
	}

	@Override
	public final TemplateNode getParentNode()
	{
		return owner;
	}

	@Override
	public final Template getContainingTemplate()
	{
		return owner.getContainingTemplate();
	}

/*-------------------------------------------------------
 EventHandler impl
-------------------------------------------------------*/
	@Override
	protected boolean handleEvent(
		TemplateTraversal t, GOMElementType lastEt)
	{
		// traversal kind 13: collect this node and stop
		if (t.kind == 13) {
			t.addNode(this);
			return false;
		}
		else if (super.handleEvent(t, lastEt)) {
			return true;
		}
		// When matchingEt is set, it replaces lastEt for both expressions. The title is checked
		// first, and a match there skips the target frame.
		if (matchingEt != null) lastEt = matchingEt;
		return titleExpr.matchEvent(t, lastEt)
			||	targetFrameExpr.matchEvent(t, lastEt);
	}


}
