/*
 * Base for template elements that carry a description, a disabled flag, an enabling condition, a
 * context-element expression and a matching element type. parse reads these from a template
 * stream, with readProperty dispatching on an id; subclasses override it and fall back to super
 * for ids they do not own. writeAttributes and writeBody produce the matching output. handleEvent
 * lets a traversal test the two queries, and parse and writeAttributes both record the lines the
 * element spans in minIndex2 and maxIndex2.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.BaseTemplateNode;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.UnionType;
import xyz.sellevia.util.StringUtil;

public abstract class BaseElement extends BaseTemplateNode
	implements Cloneable, ConditionalElement, ValueWriter
{
	/**
	 * Starts empty and setDescription ignores null; writeBody calls length() on it, so it has to
	 * stay non-null.
	 */
	private String		description = StringUtil.EMPTY;
	private boolean		disabled = false;
	/**
	 * Each query is created with this element as owner, a label and the result type it must yield:
	 * boolean for the condition, an element for the context expression.
	 */
	protected TemplateQuery	enablingCondition = new TemplateQuery(this, "Enabling Condition", ValueTypes.BOOLEAN);
	protected TemplateQuery	contextExpression = new TemplateQuery(this, "Expression for New Context Element", GOMElement.CLASS);
	protected Element2		matchingEt = null;

	//-----------------------------------------------------------------------------------------


	public BaseElement()
	{
		super();
	}


	/**
	 * The two queries are rebuilt with this element as owner instead of being shared with the
	 * source; the matching type reference itself is shared.
	 */
	protected BaseElement(BaseElement that)
	{
		super();

		this.description = that.description;
		this.disabled = that.disabled;
		this.enablingCondition = new TemplateQuery(this, that.enablingCondition);
		this.contextExpression = new TemplateQuery(this, that.contextExpression);
		this.matchingEt = that.matchingEt;
	}


	@Override public abstract Object clone();

	//-----------------------------------------------------------------------------------------


	@Override public final String getDescription()
	{
    	return this.description;
    }


	@Override public final void setDescription(String description)
	{
    	// Null leaves the current text unchanged; other input is stored trimmed, so "  Title "
    	// becomes "Title".
    	if (description != null)
    		this.description = description.trim();
    }


	@Override public final boolean isDisabled()
	{
    	return this.disabled;
    }

	@Override public final void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}


	@Override public final TemplateQuery getEnablingCondition()
	{
    	return this.enablingCondition;
    }

	@Override public final boolean hasEnablingCondition()
	{
    	return this.enablingCondition.isNotEmpty();
    }


	@Override public final TemplateQuery getContextExpression()
	{
    	return this.contextExpression;
    }


	@Override public final void setMatchingEt(Element2 t)
	{
    	this.matchingEt = t;
    }


	@Override public final Element2 getMatchingEt()
	{
    	return this.matchingEt;
    }

	//-----------------------------------------------------------------------------------------


	@Override protected boolean handleEvent(TemplateTraversal context, GOMElementType query)
	{
		boolean b = false;
		// Only the kinds listed go on to query matching; kind 12 and any unlisted kind return
		// false without consulting the queries.
		switch (context.kind)
		{
			case 1:
				// Kind 1 first lets the matching type emit its template for this element, then
				// falls through to the query checks below.
				if (this.matchingEt != null)
					this.matchingEt.emitTemplate(context, this);
				break;

			case 12:
				// A disabled element registers itself with the traversal and an enabled one does
				// nothing; either way false is returned.
				if (disabled)
					context.addNode(this);
				return false;

			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
			case 11:
			case 15:
			case 16:
				// proceed with template node evaluation
				break;

			default:
				return false;
		}

		// The enabling condition is tried first; the context expression is asked only when the
		// condition did not match.
		if (this.enablingCondition.matchEvent(context, query) ||
			this.contextExpression.matchEvent(context, query))
			b = true;

		return b;
	}

	//-----------------------------------------------------------------------------------------


	final void parse(TemplateParser reader) throws IOException, TemplateException
	{
		reader.readAttributes(this);

		this.minIndex2 = reader.currentLine();
		// createBody is called once to get the id that ends the property list. Every other name
		// read must be accepted by readProperty, including subclass overrides, or a syntax error
		// is raised; for Hyperlink the loop stops on the id its createBody returns.
		for (int property, readNext = createBody(); (property = reader.nextName()) != readNext; )
		{
			if (!readProperty(property, reader))
				reader.syntaxError();
		}
		reader.expectEnd();

		this.maxIndex2 = reader.currentLine();
	}


	final void writeAttributes(IndentWriter writer)
	{
		// The recorded span runs from the open tag through the body; maxIndex2 is taken before the
		// close tag is written, so the close tag lies outside it.
		this.minIndex2 = writer.getLineCount();
		writer.writeOpenTag(getOpenTag(), this);
		writer.indent();
		writeBody(writer);
		writer.outdent();
		this.maxIndex2 = writer.getLineCount();
		writer.writeTagEnd(getCloseTag());
	}

	//-----------------------------------------------------------------------------------------


	protected abstract String getOpenTag();
	protected abstract String getCloseTag();
	protected abstract int createBody();


	/**
	 * Returns false for an id this class does not know, which parse turns into a syntax error.
	 */
	protected boolean readProperty(int id, TemplateParser reader)
		throws IOException, TemplateException
	{
		// Property ids are the hash codes of the attribute names.
		boolean b = true;
		switch (id)
		{
    		case 64936929:
    			description = reader.readText();
    			break;

    		case 1053567612:
    			disabled = reader.readBoolean();
    			break;

    		case 2074402:
    			reader.readTextBinding(enablingCondition);
    			break;

    		case 737350184:
    			reader.readTextBinding(contextExpression);
    			break;

    		// Both ids fill matchingEt, one from a value list and one from a single value;
    		// writeBody writes the list form back for hidden types and the single form otherwise.
    		case -357789118:
				matchingEt = reader.readValueList();
			    break;

    		case 127005745:
				matchingEt = reader.readValue();
	    		break;

    		default:
    			b = false;
		}
		return b;
	}


	protected void writeBody(IndentWriter writer)
	{
		// Empty or unset attributes are skipped, so an element left at its defaults writes nothing
		// here.
		if (description.length() > 0)
			writer.writeAttributeRef(description, "DESCR");
		if (enablingCondition.isNotEmpty())
			writer.writeTemplateAttribute(enablingCondition, "COND");
		if (this.contextExpression.isNotEmpty())
			writer.writeTemplateAttribute(this.contextExpression, "CONTEXT_ELEMENT_EXPR");
		if (matchingEt != null)
		{
			if (matchingEt.isHidden())
				writer.writeStringList(((UnionType)matchingEt).getGlobalNames(), "MATCHING_ETS");
			else
				writer.writeAttribute(matchingEt.getGlobalName(), "MATCHING_ET");
		}
	}


	/**
	 * Only the disabled property id is handled, and its value must be exactly "true" or "false".
	 * Anything else, such as "TRUE", leaves the flag unchanged and returns false. A null value
	 * throws from equals.
	 */
	@Override public final boolean setStringProperty(int property, String value)
	{
		boolean b = false;
		switch (property)
		{
			case 1053567612:
				if (value.equals("true"))
				{
					this.disabled = true;
					b = true;
				}
				else if (value.equals("false"))
				{
					this.disabled = false;
					b = true;
				}
				break;
		}
		return b;
	}


	@Override public final void appendDisabledFlag(IndentWriter writer, StringBuffer buffer)
	{
		// The flag is appended only when set, so false is left as the implied default.
		if (this.disabled)
			writer.appendBoolAttribute(buffer, "DISABLED", this.disabled);
	}
}
