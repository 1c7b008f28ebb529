/*
 * An iterating section that holds the element type it iterates over and a scope choosing how
 * elements are found: location rules, a first/next expression pair or an enumeration expression.
 * It also holds optional key, preference, filter, sorting and grouping queries. Its body is a
 * ForEachView whose context is the target type, so nested elements are evaluated against the
 * iterated type. handleEvent offers a traversal event to the active queries in turn and stops at
 * the first match; readProperty fills the fields from a template stream, and writeAttributes
 * writes back only what is set.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.generator.AbstractSortKey;
import xyz.sellevia.lpath.LocationRule;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.UnionType;
import xyz.sellevia.util.StringUtil;

public class ForEachElement extends RepeatingSection
{
	/**
	 * Null until set; accepts treats null as compatible with any type, and getTypeName shows it as
	 * ???.
	 */
	protected Element2					targetEt = null;
	/**
	 * Selects which location queries are active. handleEvent runs the rules only for scope 6,
	 * while writeAttributes writes them for both 5 and 6.
	 */
	protected int						scope = 5;
	protected LocationRule[]				rules = null;
	private TemplateQuery					firstElementExpr = new TemplateQuery(this, "Expression for First Element", GOMElement.CLASS, true);
	protected TemplateQuery				subsequentElementExpr = new TemplateQuery(this, "Expression for Subsequent Elements", GOMElement.CLASS);
	protected TemplateQuery				elementEnumExpr = new TemplateQuery(this, "Expression for Element Enumeration", ValueTypes.ENUMERATION);
	protected TemplateQuery				uniqueKeyExpr = new TemplateQuery(this, "Expression for Unique Key");
	protected TemplateQuery				preferenceCond = new TemplateQuery(this, "Preference Condition", ValueTypes.BOOLEAN);
	protected TemplateQuery				filterExpr = new TemplateQuery(this, "Filter Expression", ValueTypes.BOOLEAN);
	/**
	 * With 0, neither the key, the sorting condition nor the SORTING attribute is used.
	 */
	protected int						sortingType = 0;
	/**
	 * Consulted only for sorting types 2 to 7; setTemplate makes this element its owner.
	 */
	protected AbstractSortKey			sortingKey = null;
	protected TemplateQuery				sortingCond = new TemplateQuery(this, "Sorting Condition", ValueTypes.BOOLEAN);
	protected TemplateQuery				groupingKeyExpr = new TemplateQuery(this, "Expression for Grouping Key");
	/**
	 * Read from the stream and copied by the copy constructor; it takes no part in event handling
	 * here.
	 */
	protected String					text = null;
	protected TemplateQuery				demoLimitExpr = new TemplateQuery(this, "Demo Limit Expression");

	//-----------------------------------------------------------------------------------------


	public ForEachElement()
	{
		super();
	}


	/**
	 * Every query is rebuilt with the copy as owner, and each rule and the sort key are cloned and
	 * re-owned, so edits to the copy do not reach the source. The target type reference is shared.
	 */
	private ForEachElement(ForEachElement that)
	{
		super(that);

		this.targetEt = that.targetEt;
		this.scope = that.scope;
		this.subsequentElementExpr = new TemplateQuery(this, that.subsequentElementExpr);
		this.preferenceCond = new TemplateQuery(this, that.preferenceCond);
		this.filterExpr = new TemplateQuery(this, that.filterExpr);
		this.firstElementExpr = new TemplateQuery(this, that.firstElementExpr);
		this.elementEnumExpr = new TemplateQuery(this, that.elementEnumExpr);
		this.uniqueKeyExpr = new TemplateQuery(this, that.uniqueKeyExpr);

		if (that.rules != null)
		{
			this.rules = new LocationRule[that.rules.length];
			int idx = 0;
			for (LocationRule r : that.rules)
			{
				LocationRule copy = (LocationRule)r.clone();
				copy.setOwner(this);
				rules[idx++] = copy;
			}
		}

		this.sortingType = that.sortingType;
		if (that.sortingKey != null)
		{
			this.sortingKey = (AbstractSortKey)that.sortingKey.clone();
			this.sortingKey.setTemplate(this);
		}
		this.sortingCond = new TemplateQuery(this, that.sortingCond);
		this.groupingKeyExpr = new TemplateQuery(this, that.groupingKeyExpr);

		this.text = that.text;
		this.demoLimitExpr = new TemplateQuery(this, that.demoLimitExpr);
	}

	//-----------------------------------------------------------------------------------------


	@Override protected final GroupElement createBody()
	{
		// The view reads its context from this element's target type on each call, so the body
		// follows later calls to setTargetEt.
		return new ForEachView(this);
	}

	//-----------------------------------------------------------------------------------------


	public final void setTargetEt(Element2 t)
	{
		this.targetEt = t;
	}

	@Override public final Element2 getTargetEt()
	{
		return this.targetEt;
	}

	//-----------------------------------------------------------------------------------------


	public final boolean accepts(Element2 t)
	{
		boolean b = false;
		// A new iterator has no target type yet, so nothing in it can conflict with one.
		if (targetEt == null || targetEt.isAccessibleFrom(t))
			b = true;
		return b;
	}

	//-----------------------------------------------------------------------------------------


	public final int getScope()
	{
		return this.scope;
	}

	public final void setScope(int scope)
	{
		this.scope = scope;
	}


	public final LocationRule[] getRules()
	{
		return this.rules;
	}


	/**
	 * Each rule is re-owned and numbered, and the array must not be null. A single rule gets index
	 * 0, and three rules get 1, 2 and 3.
	 */
	public final void setRules(LocationRule[] rules)
	{
		// rules are numbered from 1 only when there are several of them
		int rIdx = rules.length > 1 ? 1 : 0;
		for (LocationRule r : rules)
		{
			r.setOwner(this);
			r.setIndex(rIdx++);
		}
		this.rules = rules;
	}

	//-----------------------------------------------------------------------------------------


	public final TemplateQuery getFirstElementExpr()
	{
		return this.firstElementExpr;
	}

	public final TemplateQuery getSubsequentElementExpr()
	{
		return this.subsequentElementExpr;
	}


	public final TemplateQuery getElementEnumExpr()
	{
		return this.elementEnumExpr;
	}


	public final TemplateQuery getUniqueKeyExpr()
	{
		return this.uniqueKeyExpr;
	}


	public final TemplateQuery getPreferenceCond()
	{
		return this.preferenceCond;
	}


	public final TemplateQuery getFilterExpr()
	{
		return this.filterExpr;
	}

	//-----------------------------------------------------------------------------------------


	public final int getSortingType()
	{
		return this.sortingType;
	}

	public final void setSortingType(int sortingType)
	{
		this.sortingType = sortingType;
	}

	public final AbstractSortKey getSortingKey()
	{
		return this.sortingKey;
	}

	public final void setSortingKey(AbstractSortKey sortingKey)
	{
		this.sortingKey = sortingKey;
		if (sortingKey != null)
			sortingKey.setTemplate(this);
	}

	public final TemplateQuery getSortingCond()
	{
		return this.sortingCond;
	}

	public final TemplateQuery getGroupingKeyExpr()
	{
		return this.groupingKeyExpr;
	}

	//-----------------------------------------------------------------------------------------


	@Override public final int getKind()
	{
		return 8;
	}


	@Override protected final String getTypeName()
	{
		// With a base name X and a target whose display name is Item this gives "X by 'Item'";
		// without a target it gives "X by ???".
		return (this.targetEt != null)
			  ? StringUtil.format("%1% by '%2%'",
					super.getTypeName(), this.targetEt.buildDisplayName(true))
			  : StringUtil.format("%1% by ???",
					super.getTypeName());
	}


	@Override public final int getType()
	{
		return 3;
	}


	@Override public final TemplateElement copy()
	{
		return new ForEachElement(this);
	}


	@Override public final boolean hasEffectiveElementType()
	{
		boolean has = false;
		// True only when the element has both a context and a target type; either being null gives
		// false.
		if ((getContext() != null) && (this.targetEt != null))
			has = true;
		return has;
	}

	//-----------------------------------------------------------------------------------------


	@Override protected final boolean handleEvent(TemplateTraversal context)
	{
		boolean b = false;
		// The listed kinds and kind 1 go on to the query checks below; every other kind is handed
		// straight to the superclass.
		switch (context.kind)
		{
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
				break;

			case 1:
				// Kind 1 lets the target type emit its template for this element before the
				// queries are checked.
				if (this.targetEt != null)
					this.targetEt.emitTemplate(context, this);
				break;

			default:
				return super.handleEvent(context);
		}

		Element2 et = this.getContext();
		// Only the queries of the active scope are offered. Scope 6 tries each rule in order and
		// stops at the first that traverses. Scope 7 checks the first-element expression against
		// the context and the next-element expression against the target. Scope 8 checks the
		// enumeration against the context, and any other scope adds nothing.
		switch (this.scope)
		{
			case 6:
				if (this.rules != null)
					for (LocationRule r : this.rules)
						if (r.traverse(context))
						{
							b = true;
							break;
						}
				break;

			case 7:
				if (firstElementExpr.matchEvent(context, et) ||
					subsequentElementExpr.matchEvent(context, this.targetEt))
					b = true;
				break;

			case 8:
				if (elementEnumExpr.matchEvent(context, et))
					b = true;
				break;

			default:
				break;
		}
		if (b)
			return true;

		// The key, preference and filter queries are evaluated against the target type in that
		// order; the first match ends the method.
		if (uniqueKeyExpr.matchEvent(context, this.targetEt) ||
			preferenceCond.matchEvent(context, this.targetEt) ||
			filterExpr.matchEvent(context, this.targetEt))
			return true;

		// Sorting type 0 means no sorting, so no sorting query is evaluated. The key is evaluated
		// only for sorting types 2 to 7.
		if (this.sortingType != 0)
		{
			switch (this.sortingType)
			{
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					if ((this.sortingKey != null) && (this.sortingKey.matchEvent(context, this.targetEt)))
						return true;
					break;
			}

			// The sorting condition is checked against the context type, unlike the key, which
			// uses the target type.
			if (sortingCond.matchEvent(context, et))
				return true;
		}
		if (groupingKeyExpr.matchEvent(context, this.targetEt))
			return true;
		// When no query of this element matches, the superclass gets the event.
		return super.handleEvent(context);
	}

	//-----------------------------------------------------------------------------------------


	@Override public final boolean readProperty(int id, TemplateParser reader)
		throws IOException, TemplateException
	{
		boolean b = true;
		switch (id)
		{
			case 1971048989:
				targetEt = reader.readValue();
				break;

			case 972976598:
				targetEt = reader.readValueList();
				break;

			case 78726708:
				this.scope = reader.readEnum(Constants.attrSelectionModes);
				break;

			case 78336215:
				// Rules are parsed against the context known at this point, with this element as
				// owner.
				this.rules = reader.readRules(this.getContext(), this);
				break;

			case -2055442511:
				reader.readTextBinding(groupingKeyExpr);
				break;

			case -1226008368:
				reader.readTextBinding(elementEnumExpr);
				break;

			case 422493438:
				reader.readTextBinding(uniqueKeyExpr);
				break;

			case -110095933:
				reader.readTextBinding(preferenceCond);
				break;

			case 2073804664:
				reader.readTextBinding(filterExpr);
				break;

			case 742875847:
				reader.readTextBinding(firstElementExpr);
				break;

			case 1284879172:
				reader.readTextBinding(subsequentElementExpr);
				break;

			case -1306599068:
				this.sortingType = reader.readEnum(Constants.sortKeys);
				break;

			case -1828176913:
			case -613162780:
				// Both ids read the sort key. It is built with whatever target type has been read
				// so far, so it receives null if the target attribute comes later in the stream.
				this.sortingKey = reader.readIndexGroup(this.targetEt);
				this.sortingKey.setTemplate(this);
				break;

			case -1828405987:
				reader.readTextBinding(this.sortingCond);
				break;

			case 1084330047:
				text = reader.readString();
				break;

			case -745667595:
				reader.readTextBinding(demoLimitExpr);
				break;

			default:
				// Ids not handled here go to the superclass chain.
				b = super.readProperty(id, reader);
				break;
		}
		return b;
	}

	//-----------------------------------------------------------------------------------------


	@Override protected final void writeAttributes(IndentWriter writer)
	{
		// The inherited output is written first, and this element's attributes follow it.
		super.writeAttributes(writer);

		if (this.targetEt != null)
		{
			if (this.targetEt.isHidden())
				writer.writeStringList(((UnionType)targetEt).getGlobalNames(), "TARGET_ETS");
			else
				writer.writeAttribute(this.targetEt.getGlobalName(), "TARGET_ET");
		}

		writer.writeIndexedAttribute(scope, Constants.attrSelectionModes, "SCOPE");

		// Only the location settings of the current scope are written, so queries of an inactive
		// scope are dropped on output even if they hold text.
		switch (this.scope)
		{
			case 6:
			case 5:
				writer.writeRules(this.rules);
				break;

			case 7:
				if (firstElementExpr.isNotEmpty())
					writer.writeTemplateAttribute(firstElementExpr, "FIRST_ELEMENT_EXPR");
				if (subsequentElementExpr.isNotEmpty())
					writer.writeTemplateAttribute(subsequentElementExpr, "NEXT_ELEMENT_EXPR");
				break;

			case 8:
				if (elementEnumExpr.isNotEmpty())
					writer.writeTemplateAttribute(elementEnumExpr, "ELEMENT_ENUM_EXPR");
				break;

			default:
				break;
		}

		if (uniqueKeyExpr.isNotEmpty())
			writer.writeTemplateAttribute(uniqueKeyExpr, "FILTER_BY_KEY");

		if (preferenceCond.isNotEmpty())
			writer.writeTemplateAttribute(preferenceCond, "FILTER_BY_KEY_COND");

		if (filterExpr.isNotEmpty())
			writer.writeTemplateAttribute(filterExpr, "FILTER");

		// With sorting type 0 nothing about sorting is written, matching handleEvent; the key is
		// written only for types 2 to 7 and only when present.
		if (this.sortingType != 0)
		{
			writer.writeIndexedAttribute(this.sortingType, Constants.sortKeys, "SORTING");
			switch (this.sortingType)
			{
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					if (sortingKey != null)
						writer.writeCondition(this.targetEt, this.sortingKey, "SORTING_KEY");
					break;

				default:
					break;
			}

			if (this.sortingCond.isNotEmpty())
				writer.writeTemplateAttribute(this.sortingCond, "SORTING_COND");
		}

		if (this.groupingKeyExpr.isNotEmpty())
			writer.writeTemplateAttribute(this.groupingKeyExpr, "GROUPING_KEY_EXPR");
	}
}
