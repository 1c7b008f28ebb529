/*
 * A template element for a hyperlink target, owned by a HyperOwner, holding an array of HyperKey
 * nodes and a target-name expression. setTargets and the copy constructor attach each key to this
 * target and give it the index that HyperKey.getKey shows. readProperty and writeBody move the
 * keys and the name expression to and from the template inside HTARGET tags. handleEvent lets
 * traversals visit each key and then the name.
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

public class HyperTarget extends BaseElement
{
	public static final List emptyList = new ArrayList<>(0);
/*--------------------------------------------------
 instance data
--------------------------------------------------*/
	protected HyperOwner owner;
	/**
	 * May stay null when no keys were read; writeBody and handleEvent both allow for null.
	 */
	protected HyperKey[] targets = null;

	/**
	* Expression for the target name.
	**/
	protected TemplateQuery nameExpr = new TemplateQuery(
			this, "Expression for Target Name", ValueTypes.STRING);

/*--------------------------------------------------
 internal API
--------------------------------------------------*/
	/**
	* Sets the owning node.
	**/
	/*package-private*/ final void setOwner(HyperOwner owner) {
		this.owner = owner;
	}

	public final HyperKey[] getKeys() {
		// Returns the array itself, not a copy, so keys placed in it directly get neither owner
		// nor index.
		return targets;
	}

	public final void setTargets(HyperKey[] targets) {
		this.targets = targets;
    // attach keys and number them when there are several
    if (targets != null) {
      // Numbering is one-based only when there are several keys. For example, three keys get 1, 2
      // and 3, while a single key gets 0 so its label carries no number.
      for (int i=0, length=targets.length; i < length;) {
        HyperKey key = targets[i++];
        key.setOwner(this);
        key.setIndex(length > 1 ?i :0);
      }
    }
	}

/*--------------------------------------------------
 constructors
--------------------------------------------------*/
	public HyperTarget()
	{
	}

	private HyperTarget(HyperTarget source)
	{
		// owner is not copied, so the clone stays detached until setOwner is called.
		super(source);

		// copy keys and attach them to this target
		if (source.targets != null) {
			this.targets = new HyperKey[source.targets.length];
			for (int i=targets.length; --i >= 0;) {
				HyperKey clone =
				this.targets[i] = (HyperKey)source.targets[i].clone();
				clone.setOwner(this);
				// The loop runs back to front but uses i + 1, which gives the same numbering as
				// setTargets.
				clone.setIndex(targets.length > 1 ? i + 1 : 0);
			}
		}
		this.nameExpr = new TemplateQuery(this, source.nameExpr);
	}

	@Override
	public Object clone() {
		return new HyperTarget(this);
	}

/*-------------------------------------------------------
 UI API
-------------------------------------------------------*/
	public final TemplateQuery isEnabled()
	{
		return nameExpr;
	}

/*-------------------------------------------------------
 TemplateElement API
-------------------------------------------------------*/
	@Override
	protected final String getOpenTag() {
		return "<HTARGET";
	}

	@Override
	protected final String getCloseTag() {
		return "</HTARGET";
	}

	@Override
	protected final int createBody() {
		return 1177768198;
	}

/*--------------------------------------------------
 IO API
--------------------------------------------------*/
	@Override
	protected final boolean readProperty(int propId, TemplateParser reader)
		throws IOException, TemplateException
	{
		switch (propId) {
		case 68796988:
		case 97668066:
			// Both ids read the key list, and a later key property replaces the array read
			// earlier.
			targets = reader.readKeys((TemplateNode)this);
			return true;
		case -245377239:
			reader.readTextBinding(nameExpr);
			return true;
		default:
			return super.readProperty(propId, reader);
		}
	}

	@Override
	protected final void writeBody(IndentWriter writer)
	{
		super.writeBody(writer);
		if (targets != null && targets.length > 0) {
			// An empty array writes nothing, just as null does.
			writer.writeHkeys(targets);
		}
		if (nameExpr.isNotEmpty()) {
			writer.writeTemplateAttribute(nameExpr, "NAME_EXPR");
		}
	}

/*-------------------------------------------------------
 UI API
-------------------------------------------------------*/
	@Override
	public final String getKey()
	{
		StringBuffer buffer;

		(buffer =	new StringBuffer()).append("HyperTarget");
		// Labels follow the same scheme as links: the second of two targets in the owner's list
		// becomes "HyperTarget 2", and a sole target is just "HyperTarget".
		if (owner.getTargets().size() > 1) {
			buffer.append(' ')
				.append(String.valueOf(owner.getTargets().indexOf(this) + 1));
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
	protected final boolean handleEvent(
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
		// An element type stored in matchingEt overrides the one passed in, for the keys and the
		// name alike.
		if (matchingEt != null) lastEt = matchingEt;
		if (targets != null) {
			// Keys are tried in array order, and the first match ends the search. The name
			// expression is consulted only when no key matches.
			for (int i=0, length=targets.length; i < length; i++) {
				if (targets[i].matchEvent(t, lastEt))
					return true;
			}
		}
		return nameExpr.matchEvent(t, lastEt);
	}
}
