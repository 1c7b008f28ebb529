/*
 * Models one declared template parameter. Its settings sit in a property node (values) keyed by
 * numeric ids, and load and applyType copy them into cached fields: name, type, array flag,
 * separators, flagBits and the static default. At run time the parameter works as a flex query.
 * resolveValue returns a value assigned by setValue or passValue, and falls back to the static
 * default or a compiled default expression when the parameter is fixed, suppressed by its
 * condition, or unassigned. readFrom and writeTo move the settings through a parser and an indent
 * writer, and helper methods parse, split, join and format values for the configured type.
 */
package xyz.sellevia.element;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateParamContext;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Extending the flex query base lets a parameter be used directly as a query whose result class is
 * valueClass.
 */
public class TemplateParam extends BaseFlexQuery
    implements Cloneable, TemplateNode, xyz.sellevia.api.template.TemplateParam
{
protected String name = "???";
/**
 * Holds every setting by numeric id. The cached fields below are derived from it by load and
 * applyType, so they go stale if the node changes without a reload.
 */
private	FunctionNode	values;
/**
 * Set only through setIndex; it is unrelated to the data type code that getTypeIndex returns.
 */
int index = 0;
private	Object userData = null;
/**
 * Compiled by compileCondition; while null, isSuppressed always answers false.
 */
private	FlexQuery	condition = null;
private	boolean		enabled;
/**
 * Cached from id 769 by load and resetCount; handleMessage may zero it.
 */
private	int			count;
/**
 * Data type code, -1 until applyType runs. It indexes typeCodes and typeClasses, so it must lie
 * within 0..9 before those lookups.
 */
private	int			type = -1;
private	Class		baseClass;		//the java class corresponding to the type
private boolean		isArray;
private	String		separators;
private	Class		valueClass;
/**
 * Bits built by applyType: 1 trim, 2 normalize spaces, 4 drop empty strings, 8 treat an empty
 * array as no value, 0x10 honor backslash escapes when splitting, 32 set for types 3 and 4 when id
 * 1028 is true.
 */
private	int			flagBits;
/**
 * resolvedValue is valid only while resolved is true; hasValue records that setValue or passValue
 * stored something.
 */
private Object		resolvedValue;
private boolean		resolved = false;
private boolean		hasValue = false;
/**
 * 0 means defaultValue is ready, 1 means defaultExpr must be evaluated, and 2 means evaluation is
 * in progress, which evaluateDefault uses to detect cycles.
 */
private int			defaultState;
private FlexQuery	defaultExpr = null;
/**
 * Cleared by setMode when the edit value is set locally; compileDefault then compiles nothing.
 */
private boolean		defaultAllowed;
private Object		defaultValue = null;
/**
 * The loaded static default, kept so evaluateDefault can fall back to it when the expression
 * yields null.
 */
private Object		initialValue = null;
private	boolean		fixed = false;
private	boolean		autoPassed = false;
/**
 * The owning template, used by getDescription, error messages and getParentNode; it must be set
 * before those are called.
 */
DocTemplate			template;
/**
 * position and lastLine are the line range recorded by readFrom or writeTo; getMinIndex reports
 * position.
 */
int					position;
int					lastLine;

/**
 * 0 or 1 as chosen by setMode; setValue stores values only in mode 0.
 */
int					mode = 0;
//-------------------------------------------------------------------------------------------------
//	Constants
//-------------------------------------------------------------------------------------------------

//query type code for each data type
private static final int[] typeCodes =
{
	0,
	5,
	1,
	3,
	4,
	7,
	2,
	8,
	0,
	0
};
	
/**
 * Java class for each type code, using the same index as typeCodes. An array parameter uses
 * OBJECT_ARRAY as its valueClass instead, while baseClass keeps this entry for element checks.
 */
private static final Class[] typeClasses =
{
	null,	//DATA_TYPE_NONE 
	ValueTypes.BOOLEAN, 	//DATA_TYPE_BOOLEAN 
	ValueTypes.OBJECT,  	//DATA_TYPE_STRING 	
	ValueTypes.NUMBER,
	ValueTypes.INTEGER,
	ValueTypes.STRING,
	ValueTypes.OBJECT,
	ValueTypes.COLOR,
	ValueTypes.OBJECT,
	GOMElement.CLASS
};


//--------------------------------------------------------------------------------------------------
//	Construction
//--------------------------------------------------------------------------------------------------

	public TemplateParam()
	{
	// The node starts empty with this parameter as its owner; readFrom fills it.
	values = new FunctionNode(this);
	}


	/**
	 * Takes the node from withTemplate(this) and copies index and mode, then load rebuilds every
	 * cached field. The resolved value, compiled queries, userData, template and position are left
	 * at their initial values.
	 */
	private TemplateParam(TemplateParam src)
	{
	values = (FunctionNode)src.values.withTemplate(this);
	index = src.index;
	mode = src.mode;
	load();
	}

//--------------------------------------------------------------------------------------------------
//	Copying
//--------------------------------------------------------------------------------------------------

	@Override
	public Object clone()
	{
	// Goes through the copy constructor rather than Object.clone, so cached fields are recomputed
	// from the node.
	return new TemplateParam(this);
	}


	@Override
	public String toString()
	{
	return name;
	}

//--------------------------------------------------------------------------------------------------
//		F i e l d s
//--------------------------------------------------------------------------------------------------
	
	
	public final void setName(String paramName)
	{
	// Only space characters are trimmed. Unlike load, an empty result is not replaced by "???",
	// and the trimmed name is written back into id 1.
	name = StringUtil.trim(paramName, ' ');
	values.setValueAt(1, name);
	}


	public final PropertyNode getValues()
	{
	return values;
	}
	
	
	/**
	 * Order matters here: applyType sets isArray and flagBits, which loadValue then reads to
	 * decide whether an empty array default becomes null.
	 */
	public final void load()
	{
	name = values.getString(1);
	if (name.length() == 0)//prohibit an empty name
		name = "???";

	applyType();
	enabled = values.getBoolean(768);
	count = values.getInt(769);
	fixed = values.getBoolean(5);
	autoPassed = values.getBoolean(6);
	loadValue(1536);

	// Re-enabled on each load; setMode may clear it again.
	defaultAllowed = true;
	}
	
	
	/**
	 * Reads the type and array flag, builds option masks o and m plus flagBits, and pushes them to
	 * the value (1536), edit (1537) and expression (4) properties. The method then derives
	 * baseClass and valueClass from the type.
	 */
	public final void applyType()
	{
	type = values.getInt(1024);

	isArray = values.getBoolean(1280);
	Property exprProp;
	Property valueProp = (Property)values.getEntryById(1536);
	Property editProp = (Property)values.getEntryById(1537);

	// This local flagBits shadows the field, so the field is updated only after the comparison
	// below.
	int o = 0, m = 0, flagBits = 0;
	boolean flagsChanged;

	switch (type)
		{
		// Type 0 can never be an array, whatever id 1280 says.
		case 0:
			isArray = false;
			break;
		// Type 2 collects its text options, then runs on into default, so string arrays also get
		// separator handling and bits 8 and 0x10.
		case 2:
			o = 360448;
			if (values.getBoolean(1025))
				{
				flagBits = 1;
				m = 32768;
				}
			if (values.getBoolean(1026))
				{
				flagBits |= 2;
				m |= 0x10000;
				}
			if (values.getBoolean(1027))
				{
				flagBits |= 4;
				m |= 0x40000;
				}
			//notice 'break' missing!

		default:
			o |= 0x500000;
			if (isArray)
				{
				// Example: the raw text "\n;" (backslash, n, semicolon) normalizes to a newline
				// followed by ';', and " ,\t," normalizes to " ," because the tab becomes a space
				// and repeated characters are dropped.
				separators = normalizeWhitespace(values.getString(1281));

				valueProp.setSeparators(separators);
				editProp.setSeparators(separators);

				// Id 1282 turns on escape processing in splitValues, and id 1283 makes an empty
				// array count as no value.
				if (values.getBoolean(1282))
					{
					flagBits |= 0x10;
					m |= 0x400000;
					}

				if (values.getBoolean(1283))
					{
					flagBits |= 8;
					m |= 0x100000;
					}
				}
			break;

		// Types 3 and 4 do not run the separator block above; they only set bit 32.
		case 3:
		case 4:
			if (values.getBoolean(1028))
				flagBits = 32;
			break;

		// Types 7, 8 and 9 get no option mask bits and no flags.
		case 7:
		case 8:
		case 9:
			break;
		}

	// Tells the properties whether the processing options differ from the previous applyType call.
	flagsChanged = this.flagBits != flagBits;
	this.flagBits = flagBits;

	valueProp.setOptionMask(o, m);
	editProp.setOptionMask(o, m);

	// Enum parameters become string properties restricted to the enum values; the expression
	// property is not retyped in this branch.
	if (type == 5)
		{
		String[] values = this.getEnumValues();
		valueProp.setStringType(values, null, 111, isArray, flagsChanged);
		editProp.setStringType(values, null, 111, isArray, flagsChanged);
		}
	else//not enum
		{
		// An index outside 0..9 here throws ArrayIndexOutOfBoundsException before any property is
		// retyped.
		int typeCode = typeCodes[type];
		valueProp.setType(typeCode, 111, isArray, flagsChanged);
		editProp.setType(typeCode, 111, isArray, flagsChanged);
		exprProp = (Property)values.getEntryById(4);
		exprProp.setOptionMask(o, m);
		// The expression property is always typed with the array flag set, regardless of isArray.
		exprProp.setType(typeCode, 111, true, flagsChanged);
		}
	
	this.baseClass = typeClasses[type];
	// An array parameter reports OBJECT_ARRAY, and its elements are checked against baseClass in
	// coerceValue.
	this.valueClass = isArray ? ValueTypes.OBJECT_ARRAY : this.baseClass;
	}

	
	/**
	 * A backslash toggles escape mode and is never output, an escaped 'n' becomes a newline, other
	 * whitespace becomes a space, and only the first occurrence of each resulting character is
	 * kept. Empty input returns an empty string.
	 */
	public static String normalizeWhitespace(String text)
	{
	StringBuffer sb = new StringBuffer();
	int i, len;
	char ch;
	boolean esc = false;
	
	if ((len = text.length()) > 0)
		{		
		// Used as a set of characters already appended.
		IntHashMap chars = new IntHashMap();
		
		for (i = 0; i < len; i++)
			{
			switch (ch = text.charAt(i))
				{
				case '\\':
					// Because this toggles, a doubled backslash cancels itself, and an 'n' after
					// it stays a literal 'n'.
					esc = !esc;
					continue;
				case 'n':
					if (esc)
						ch = '\n';
					break;
				default:
					if (Character.isWhitespace(ch))//tab, newline, CR etc.
						ch = ' ';
					break;
				}
				
			if (!chars.containsKey(ch))
				{
				sb.append(ch);
				chars.putNull(ch);
				}
			esc = false;
			}
		}
		
	return sb.toString();  	
	}


//--------------------------------------------------------------------------------------------------
//		I n d e x
//--------------------------------------------------------------------------------------------------

	
	public final void setIndex(int index)
	{
	this.index = index;
	}
	
	
	public final int getIndex()
	{
	return index;
	}	
	

//--------------------------------------------------------------------------------------------------
//		U s e r   D a t a
//--------------------------------------------------------------------------------------------------

	
	public final void setUserData(Object obj)
	{
	this.userData = obj;
	}


	public final Object getUserData()
	{
	return userData;
	}	


//--------------------------------------------------------------------------------------------------
//		C o n d i t i o n 
//--------------------------------------------------------------------------------------------------


	public final boolean hasExpression()
	{
	// Id 2 holds the condition text; blank text counts as no condition.
	return StringUtil.isNotBlank(values.getString(2));
	}
	
	
	public final String getExpression()
	{
	return values.getString(2);
	}


	/**
	 * Compiles id 2 as a boolean query into condition and reports whether a condition now exists.
	 * Blank text leaves condition as it was, so a condition compiled earlier still counts.
	 */
	public final boolean compileCondition(QueryState globals) throws TemplateException
	{
	try{
		String expr;
	
		if (StringUtil.isNotBlank(expr = getExpression()))
			try{
				if (false)//lets the catch clause below compile
					throw (FlexQueryException)null;
				condition = globals.createQuery(expr, ValueTypes.BOOLEAN);
				}
			catch(FlexQueryException e)
				{
				// Query errors are rewrapped as template errors tagged with the condition's
				// location label.
				throw new TemplateException(e, this, 
					StringUtil.format("at %1%", "Expression for Condition Expression"));			
				}

		if (condition != null)
			return true;

		return false;
		}
	catch(Throwable e)
		{
		// Any other throwable, checked or not, is rethrown unchanged through sneakyThrow.
		throw sneakyThrow(e);
		}
	}

	
	public final boolean hasCondition()
	{
	if (condition != null)
		return true;

	return false;
	}
	
	//True if suppressed
	final boolean isSuppressed(QueryState globals) throws TemplateException
	{
	// A false condition means suppressed, so resolveValue ignores the assigned value and uses the
	// default.
	try{
		if (condition != null)
			try{
				if (!(Boolean)evaluateExpression(condition, globals))
					return true;  	
				return false;
				}
			catch(FlexQueryException e)
				{
				throw new TemplateException(e, this, 
					StringUtil.format("at %1%", "Expression for Condition Expression"));			
				}
		
		return false;
		}
	catch(Throwable e)
		{
		throw sneakyThrow(e);
		}
	}

	
//--------------------------------------------------------------------------------------------------
//		E n a b l e d
//--------------------------------------------------------------------------------------------------
	
	
	public final boolean isEnabled()
	{ 
	return enabled; 
	}
	
	
	public final void setCount(int count)
	{
	this.count = count;
	}
	
	
	public final int getCount()
	{
	return count;
	}


	/**
	 * Rereads id 769 without storing it; resetCount stores it.
	 */
	public final int readCount()//returns updated count
	{
	return values.getInt(769);
	}
	
	
	public final void resetCount()
	{
	count = readCount();
	}


	public final boolean hasGroupCondition()
	{
	// Id 770 holds the group enabling condition; in this class it is only checked by validateType.
	return StringUtil.isNotBlank(values.getString(770));
	}
	
	
	public final String getGroupCondition()
	{
	return values.getString(770);
	}
		
	
	/**
	 * Only message 8 is handled, and it expects args[0] to be an Integer. Below 270, an enabled
	 * parameter with no value in id 769 gets count 0, both in the field and in the property. At
	 * exactly 270 the include list moves into the description. Larger values and other messages
	 * change nothing.
	 */
	final void handleMessage(int message, Object[] args)
	{
	int numParams;

	switch(message)
		{
		case 8:
			if ((numParams = ((Integer)args[0]).intValue()) < 270)
				{
				if (enabled)
					{
					Property p = (Property)values.getEntryById(769);
					if (!p.hasValue())
						{
						count = 0;
						p.setValue(MathUtil.toInteger(count));
						}
					}
				break;
				}

			else 
			if (numParams == 270)
				{
				//turn the include list into include directives of the description text
				Property incProp = (Property)values.getEntryById(513);
				if (incProp.hasValue())
					{
					String[] includes = (String[])incProp.getValue(); 
					// Example: includes {"a.html", "b.html"} produce "${include a.html}" and
					// "${include b.html}" on separate lines. This text replaces id 512 and the
					// list is then cleared.
					StringBuffer expr = new StringBuffer();
					int i;
					
					for (i = 0; i < includes.length; i++)
						{
						if (i > 0)
							expr.append('\n');
						StringUtil.formatInto(expr, "${include %1%}", includes[i]);
						}
						 
					values.setValueAt(512, expr.toString());

					//clear the include list
					incProp.clearValue();
					}
				break;
				}

			break;
		}
	}


//--------------------------------------------------------------------------------------------------
//		V a l i d a t i o n
//--------------------------------------------------------------------------------------------------
	
	
	final boolean validateType(TemplateTraversal tt, GOMElementType elType)
	{
	// Kind 0 delegates to the property node and returns its result. The listed kinds check the
	// three expressions with this parameter set as the current context, then clear it again; every
	// kind other than 0 returns false.
	switch (tt.kind)
		{
		case 0:
			return values.processTemplate(tt, elType);

		case 1:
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
			{
			QueryState qf = tt.queryFactory;
			TemplateParamContext pc = (TemplateParamContext)qf.currentContext();

			pc.setParam(this);

			TemplateQuery.applyTo(tt, elType, getExpression(), 
				"Expression for Condition Expression", this);
			
			TemplateQuery.applyTo(tt, elType, getGroupCondition(), 
				"Expression for Group Enabling Condition", this);

			TemplateQuery.applyTo(tt, elType, getDefaultExprText(), 
				"Expression for Default Value", this);
			
			pc.setParam((xyz.sellevia.api.template.TemplateParam)null);			

			break;
			}
			
		default:
			break;
		}

	return false;
	}
	
	
//--------------------------------------------------------------------------------------------------
//		R e a d / W r i t e
//--------------------------------------------------------------------------------------------------

	
	final void readFrom(int type, TemplateParser parser) throws IOException,
			TemplateException
	{
	// Only this record type code is accepted; any other goes to the parser's syntax error.
	if (type == 75898989)
		{
		position = parser.currentLine();

		parser.readOptions(values);
		
		// position and lastLine record the parser's line before and after the properties were
		// read.
		lastLine = parser.currentLine();

		load();

		// A type 0 parameter read as disabled is forced to enabled, and id 273 is set, which
		// getFlags then reports as bit 1.
		if (this.type == 0 && !enabled)
			{
			values.setBooleanAt(768, true);
			values.setBooleanAt(273, true);
			enabled = true;
			}

		// Writes the loaded name back, so a name that load replaced with "???" is stored into id 1
		// as well.
		setName(name);
		}
	else parser.syntaxError();
	}
	
	
	final void writeTo(IndentWriter out)
	{
	// Collects values compared against each property's getFlags value; a matching property is left
	// out of the output. Ids 3 and 1537 are hidden in every case.
	IntHashMap hide;
	List list;
	
	(hide = new IntHashMap()).putNull(3);
	hide.putNull(1537);

	if (!enabled)
		{
		hide.putNull(769);
		hide.putNull(770);
		}
		
	if (this.type != 2)
		{
		hide.putNull(1025);
		hide.putNull(1026);
		hide.putNull(1027);
		}

	if (this.type != 3 && this.type != 4)
		{
		hide.putNull(1028);
		hide.putNull(1029);
		}

	if (this.type != 5)
		{
		hide.putNull(1041);
		hide.putNull(1042);
		}

	switch (this.type)
		{
		// Type 0 writes no value, default, array or expression settings.
		case 0://header
			hide.putNull(1280);
			hide.putNull(1536);
			hide.putNull(1537);
			hide.putNull(1538);
			hide.putNull(5);
			hide.putNull(4);
			hide.putNull(6);
			break;
		
		case 1:
		case 5:
		case 6:
		case 7:
			hide.putNull(4);
			break;

		case 2:
		case 3:
		case 4:
			if (isArray)
				hide.putNull(4);
			break;

		// Types 8 and 9 hide separators, values, the expression and id 7 as well.
		case 8:
		case 9:
			hide.putNull(1281);
			hide.putNull(1282);
			hide.putNull(1283);
			hide.putNull(1536);
			hide.putNull(1537);
			hide.putNull(4);
			hide.putNull(7);
			break;

		default:
			break;
		}
		
	if (!isArray)
		{
		hide.putNull(1281);
		hide.putNull(1282);
		hide.putNull(1283);
		}
			
	list = new ArrayList(values.getCount());
		
	// A property is written only when it is not hidden and has a value, and either lacks option 32
	// or differs from its default.
	for (Property p: (Collection<Property>)values.getEntries())
		if (!hide.containsKey(p.getFlags()))
			if (p.hasValue())
				if (!p.hasOption(32) || !p.isDefaultValue())
					list.add(p);
	
	// position is taken before writing. lastLine is copied from the property set afterwards.
	position = out.getLineCount();
	// Properties are written sorted under the "PARAM" heading.
	out.writeSortedList(values, list, "PARAM");
	lastLine = values.lastLine;
	}

	
//--------------------------------------------------------------------------------------------------
//		V a l u e    F o r m a t t i n g
//--------------------------------------------------------------------------------------------------

	
	public final String getDocumentation()
	{
	// Builds HTML. Type 0 gets a one-line grouping header; all other types get a table of name,
	// title, type, enum values, default and the flag rows. Any description follows in both cases.
	StringBuffer buf = new StringBuffer();

	if (type == 0)
		StringUtil.formatInto(buf, "<font size=\"-1\"><b>Grouping:</b></font><code>&nbsp;%1%</code>", 
			StringUtil.escapeHtml(name));
		
	else//status line
		{
		//html code concerning a parameter.
		//'%1%' - name, '%2%' - value
		final String TR = "<tr><td width=90><font size=\"-1\"><b>%1%:&nbsp;</b></font>"+
			"</td><td valign=\"bottom\">%2%</td></tr>";

		// The row variants are built from TR by substitution: TC wraps the value in code, RC also
		// colors it blue, RI makes the code italic, and TI makes plain text italic.
		final String TC = StringUtil.replace(TR, "%2%", "<code>%2%</code>");
		final String RC = StringUtil.replace(TC, "%2%", "<font color=\"blue\">%2%</font>");
		final String RI = StringUtil.replace(TC, "%2%", "<i>%2%</i>");
		final String TI = StringUtil.replace(TR, "%2%", "<i>%2%</i>");

		buf.append("<table border=0 cellpadding=0 valign=top>");
		StringUtil.formatInto(buf, TC, "Name", StringUtil.escapeHtml(name));
		//output title
		if (StringUtil.isNotBlank(getTitle()))
			StringUtil.formatInto(buf, TC, "Title", StringUtil.escapeHtml(getTitle()));

		StringUtil.formatInto(buf, RC, "Type", getTypeName());

		// Each enum value is HTML-escaped and quoted, its spaces become &nbsp;, and entries are
		// joined with ",<br>".
		if (type == 5)
			{
			StringBuffer sb = new StringBuffer();
			String[] values = getEnumValues();
			
			for (int i = 0; i < values.length; i++)
				{
				if (i > 0)
					sb.append(",<br>");
				sb.append(	StringUtil.replaceChar(StringUtil.quote(
								StringUtil.escapeHtml(values[i])), ' ', "&nbsp;"));
				}
				
			StringUtil.formatInto(buf, RI, "Enum&nbsp;Values", sb.toString());
			}

		if (hasDefaultExpr())
			StringUtil.formatInto(buf, TC, "Default&nbsp;Expr", 
				StringUtil.preformat(StringUtil.escapeHtml(getDefaultExprText())));
			
		else//no expression, show default value if any 
			{
			// Types 7, 8 and 9 show no default value row.
			if (type != 7 &&
			    type != 8 &&
			    type != 9)
				{
				String valueText = "";
				if (isArray)
					{
					StringBuffer sb = new StringBuffer();
					// Example: an integer array default {1, 2} renders as "{ 1, 2 }", and a null
					// array renders as "null".
					Object[] values = (Object[])defaultValue;
					if (values != null)
						{
						sb.append('{');
						for (int i = 0; i < values.length; i++)
							{
							if (i > 0)
								sb.append(',');
							sb.append(' ');
							sb.append(formatValue(values[i]));
							}
						sb.append(' ');
						sb.append('}');
						}
					else sb.append("null");

					valueText = sb.toString();
					}
				else//single value parameter
					valueText = formatValue(defaultValue);

				StringUtil.formatInto(buf, TC, "Default&nbsp;Value", valueText);
				}
			}

		if (fixed)
			StringUtil.formatInto(buf, TI, "Fixed", "(cannot be assigned)");

		if (autoPassed)
			StringUtil.formatInto(buf, TI, "Auto&nbsp;Passed", "(passed automatically to any subtemplates)");

		if (isHidden())
			StringUtil.formatInto(buf, TI, "Hidden", "(won't appear in the parameter inspetor)");

		buf.append("</table>");
		}
	
	// Include directives are expanded against the owning template's URL, so template must be set.
	String desc = getDescription();
	if (desc.length() > 0)
		buf.append("<p>").append(desc);

	return buf.toString();
	}
	
	
	private String formatValue(Object value)
	{
	String valueText;
	
	// Type 4 truncates through intValue (3.7 shows as 3), type 3 uses the shared number format,
	// type 1 shows its plain text, and every other type is HTML-escaped and quoted; enum values
	// also get &nbsp; for spaces.
	switch(type)
		{
		case 4:
			valueText = String.valueOf(((Number)value).intValue());
			break;
		case 3:
			valueText = StringUtil.formatNumber(
				((Number)value).doubleValue());
			break;
		case 1:
			valueText = value.toString();
			break;
		case 5:
			valueText = StringUtil.replaceChar(
				StringUtil.quote(
					StringUtil.escapeHtml(value.toString())), ' ', "&nbsp;");
			break;
		default:
			valueText = StringUtil.quote(
				StringUtil.escapeHtml(value.toString()));
		}
		
	return valueText;
	}


	static String valueToString(Object value)
	{
	// Null becomes an empty string. Every Number, including integers, goes through the double
	// formatter, and colors use the HTML color form.
	if (value == null)
		return StringUtil.EMPTY;

	if (value instanceof Number)
		return StringUtil.formatNumber((((Number)value).doubleValue()));
	
	if (value instanceof Color)
		return SwingUtils.toHtmlColor((Color)value);
	
	//use toString for everything else
	return value.toString();	
	}
	
	
	final String joinValues(Object[] values)
	{
	if (values == null)
		return StringUtil.EMPTY;

	// The first separator that is not a newline joins the items. If there is none, for example
	// when separators is "\n" or empty, null is returned.
	int sepIdx = StringUtil.indexNotOf(separators, '\n');
	if (sepIdx < 0)
		return null;

	char sep = separators.charAt(sepIdx);

	StringBuffer buf = new StringBuffer();
	boolean isDelimited = false;
	// Items are not escaped, so an item that contains the separator cannot be told apart when
	// split again.
	for (Object value: values)
		{
		if (isDelimited)//2+ value
			buf.append(sep);
		else isDelimited = true;
					
		buf.append(valueToString(value));
		}

	return buf.toString();
	}
	

	final Object parseValue(String value)
	{
	// A null return means the text is not a valid value for this type; splitValues drops such
	// items.
	if (value == null)
		return null;

	switch (type)
		{
		case 2:
		case 6:
			return value;

		case 3:
			try{
				// Types 3 and 4 return null for unparseable text, so an empty item is dropped for
				// them.
				return Double.valueOf(value);
				}
			catch(NumberFormatException e){}
			return null;

		case 4:
			try{
				return Integer.valueOf(value);
				}
			catch(NumberFormatException e){}
			return null;
		
		case 7:
			try{
				return SwingUtils.parseHexColor(value);
				}
			catch(Exception e){}  
			return null;
			
		case 5:
			{
			String[] values = getEnumValues();
			// Matching is exact and case sensitive, and the text itself is returned, not an index.
			for (int i = values.length - 1; i >= 0; i--)
				if (values[i].equals(value))//exact case sensitive match!
					return value;
		
			return null;
			}
		
		case 1:
			// Only "true" or "false", ignoring case and surrounding whitespace, are accepted.
			value = value.trim();
			if (value.equalsIgnoreCase(Boolean.TRUE.toString()))
				return Boolean.TRUE;

			if (value.equalsIgnoreCase(Boolean.FALSE.toString()))
				return Boolean.FALSE;
			
			return null;
			
		default://multi or not used value
			return null;
		}
	}
	

	final void splitValues(String encodedList, List result)
	{
	if (encodedList == null)
		return;
	
	StringBuffer buf = new StringBuffer();
	char ch;
	int i, len;
	Object value;
	
	len = encodedList.length();
	
	// Without escapes, any separator character ends an item. A space separator ends one only when
	// the buffer is not empty, so runs of spaces yield no empty items. Example: separators " ,"
	// with type 4 and "1, 2" give [1, 2].
	if ((flagBits & 0x10) == 0)
		{
		for (i = 0; i < len; i++)
			{
			if (separators.indexOf(ch = encodedList.charAt(i)) >= 0)
				{
				if (ch != ' ' || buf.length() > 0)
					if ((value = parseValue(buf.toString())) != null)
						result.add(value);
					
				buf.setLength(0);
				}
	
			else buf.append(ch);
			}
		}
		
	else//escape character must be processed
		{
		boolean esc = false;
	
		for (i = 0; i < len; i++)
			{
			ch = encodedList.charAt(i);
			
			// An escaped backslash gives one backslash, and an escaped 'n' becomes a newline that
			// then gets normal separator handling. Escaped whitespace keeps its backslash, an
			// escaped separator becomes a literal character, and any other escaped character keeps
			// its backslash. Example: separators "," with "a\,b,c" give "a,b" and "c".
			if (esc)//following an escape
				{
				esc = false;
				switch(ch)
					{
					case '\\':
						buf.append('\\');//two consecutive {\ \} --> one {\}
						continue;
	
					case 'n':
						ch = '\n';
						break;
	
					default:
						if (Character.isWhitespace(ch))
							{
							buf.append('\\');
							break;
							}
						if (separators.indexOf(ch) < 0)
							buf.append('\\');
	
						buf.append(ch);
						continue;
					}
				}//if (esc)
			
			else if (ch == '\\')
				{
				esc = true;
				continue;
				}

			if (separators.indexOf(ch) >= 0)
				{
				if (ch != ' ' || buf.length() > 0)
					if ((value = parseValue(buf.toString())) != null)
						result.add(value);
					
				buf.setLength(0);
				}
			else buf.append(ch);
			}//for i...

		if (esc)
			buf.append('\\');//ended with a single scape {\}, output it as it is!
		}//if ESC
		
		
	// The last item is parsed even when empty, so for type 2 the text "a," yields "a" followed by
	// "".
	if ((value = parseValue(buf.toString())) != null)
		result.add(value);
	}//splitValues
	

//--------------------------------------------------------------------------------------------------
//		V a l u e   S o u r c e   E v a l u a t i o n
//--------------------------------------------------------------------------------------------------
	
	public final boolean isFixed()
	{
	return fixed;
	}	
	
	
	public final boolean isAutoPassed()
	{
	return autoPassed;
	}	
	
	
	//Subclasses may override to accept a missing value
	
	protected boolean allowsNullValue()
		throws TemplateException
	{
	return false;
	}
	
	
	protected Object evaluateExpression(FlexQuery expr, QueryState globals) throws FlexQueryException
	{
	// Overridable hook through which both the condition and the default expression are evaluated.
	return globals.evaluate(expr);
	}
	
	
	private void reportTypeMismatch(TemplateParam from) throws TemplateException
	{
	// Always throws. The message uses both templates' display names, so both template fields must
	// be set.
	TemplateException e =
		new TemplateException(
			StringUtil.format(
				"Cannot pass the value of parameter '%1%' of template: %2%\n"+
				"to parameter '%3%' of template: %4%\n"+
				"The source parameter has '%5%' data type that does not\n"+
				"match to '%6%' data type of the receiving parameter.", 
				new String[]
				{ 
					from.name, from.template.getDisplayName(), 
					name, template.getDisplayName(), 
					from.getTypeName(),
					getTypeName()
				}
			), this);

	throw e;
	}
		
	
	//The source object is always a template parameter
	
	public final boolean passValue(TemplateParam source)
		throws TemplateException
	{
	// The source is resolved with null globals, so any condition or default expression it
	// evaluates on the way receives a null query state.
	Object value;
	try{ 
		value = source.resolveValue(null); 
		}
	catch(TemplateException e)
		{
		throw new TemplateException(e, this, 
			StringUtil.format(
				"When obtaining the value of parameter '%1%' of template: %2%\n"+
				"and passing it to parameter '%3%' of template: %4%", 
				new String[]
				{
					source.name, source.template.getDisplayName(),
					name, template.getDisplayName()
				}
			)
		);
		}
		
	// A null source value stores nothing, and this parameter keeps its earlier state.
	if (value == null)
		return false;
		
	//now coerce the value to this parameter's type (from source to this).

	if (isArray)
		{
		if (!source.isArray)
			reportTypeMismatch(source);
	
		switch(type)
			{
			case 2:
				{
				// When every option this parameter needs is already set on a string source, the
				// value is used as is. Example: this parameter's flags 1 and the source's flags 3
				// give 1 & 3 == 1.
				if (source.type == 2 && 
					(flagBits & source.flagBits) == flagBits)
					{
					if ((flagBits & 8) != 0 && ((Object[])value).length == 0)
						return false;
					break;
					}

				// Otherwise each item is reprocessed. Bit 4 drops empty items even when no
				// trimming is requested, and null items become empty strings unless bit 4 is set.
				boolean trim = (flagBits & 1) != 0;
				boolean norm = (flagBits & 2) != 0;
				boolean keepEmpty = (flagBits & 4) == 0;
				Object[] items = (Object[])value;
				List list = new ArrayList(items.length);
				String item;

				for (Object dataItem: items)
					{
					if (dataItem != null)
						{
						item = dataItem.toString();

						if (norm)
							item = StringUtil.normalizeSpace(item, trim, trim);
						else if (trim)
							item = item.trim();

						if (keepEmpty || item.length() > 0)
							list.add(item);
						}
					else if (keepEmpty)
						list.add(StringUtil.EMPTY);
					}

				if ((flagBits & 8) != 0 && list.isEmpty())
					return false;

				value = list.toArray(new String[list.size()]);
				break;
				}
	   
			// Type 8 accepts any array value unchanged.
			case 8:
				//do nothing
				break;
				
			default:
				if (type != source.type &&
					!valueClass.isAssignableFrom(source.valueClass))
					reportTypeMismatch(source);

				if ((flagBits & 8) != 0 &&
					((Object[])value).length == 0)
					return false;
				break;
			}
		}
	
	else//only arrays can be assigned to arrays
		{
		switch(type)
			{
			case 2:
				{
				if (source.isArray)
					reportTypeMismatch(source);

				// Same fast path as for arrays: a string source whose flags cover this parameter's
				// flags needs no reprocessing.
				if (source.type == 2 && 
					(flagBits & source.flagBits) == flagBits)
					break;

				String text = value.toString();
				boolean trim = (flagBits & 1) != 0;

				if ((flagBits & 2) != 0)
					text = StringUtil.normalizeSpace(text, trim, trim);
				else if (trim)
					text = text.trim();
				
				//Don't keep empty strings
				if ((flagBits & 4) != 0 && text.length() == 0)
					return false;

				value = text;
				break;
				}
				
			case 8:
				break;
					
			// A type 0 parameter takes no value, so the pass is refused.
			case 0: //this is not assigned
				return false;

			default:
				// && binds tighter than ||, so an array source is always rejected, and otherwise
				// the types must match or the source class must be assignable.
				if (source.isArray ||
					type != source.type &&
					!valueClass.isAssignableFrom(source.valueClass))
						reportTypeMismatch(source);
						
			}//switch type
		}//if isArray
		
	// resolved is not set, so the next resolveValue still applies fixed and the condition and may
	// replace this value with the default.
	resolvedValue = value;
	hasValue = true;
	return true;
	}//passValue


	private Object coerceValue(Object value)
		throws TemplateException
	{
	// Used by setValue and evaluateDefault; a null value passes through as null.
	if (value == null)
		return null;
	
	if (isArray)
		{
		if (!(value instanceof Object[]))
			{
			String msg = "Illegal value passed to template parameter '%1%'\n"+
				"Received instance of %2%\nMust be instance of %3%";
				
			throw new TemplateException(
				StringUtil.format(msg, name, 
					MathUtil.className(value.getClass(), true), 
					MathUtil.className(valueClass, true)), 
				this);
			}
		
		switch (type)
			{
			case 2:
				Object[] items = (Object[])value;
				int len = items.length;
				if (len > 0)
					{
					List list = new ArrayList(len);
					String item;
					
					// Mask 7 covers trim, normalize and drop-empty. Example: flags 1|4 turn {" a
					// ", null, "  "} into {"a"}; if bit 8 were also set and nothing remained, the
					// result would be null.
					if ((flagBits & 7) != 0)//any processing needed
						{
						boolean trim = (flagBits & 1) != 0;
						boolean norm = (flagBits & 2) != 0;
						boolean keepEmpty = (flagBits & 4) == 0;
						
						for (Object dataItem: items)
							{
							if (dataItem != null)
								{
								item = dataItem.toString();
								
								if (norm)
									item = StringUtil.normalizeSpace(item, trim, trim);
								else if (trim)
									item = item.trim();
									
								if (keepEmpty || item.length() > 0)
									list.add(item);
								}
							else if (keepEmpty)
								list.add(StringUtil.EMPTY);
							}
						}
					else//no options
						for (Object dataItem: items)
							list.add(dataItem != null ? dataItem.toString() : StringUtil.EMPTY);

					if (((len = list.size()) > 0) ||
							((flagBits & 8) == 0))
						value = list.toArray(new String[len]);
					else value = null;
					}
				else if ((flagBits & 8) != 0)
					value = null;
				
				break;
	   
			case 8:
				//do nothing
				break;
	
			// For other array types each non-null element must be an instance of baseClass. The
			// array itself is returned unchanged, and nulls are allowed.
			default:
				items = (Object[])value;
				len = items.length;
				if (len > 0)
					{
					for (Object dataItem: items)
						if (dataItem != null)
							if (!baseClass.isInstance(dataItem))
								{
								String msg = "Illegal list value item passed to template parameter '%1%'\n"+
									"Received instance of %2%\nMust be instance of %3%";

								throw new TemplateException(
									StringUtil.format(msg, name, 
										MathUtil.className(dataItem.getClass(), true),
										MathUtil.className(baseClass, true)),
									this);
								}
					}
				else if ((flagBits & 8) != 0)
					value = null;
				//else allowed to pass empty arrays
				break;
			}
		}
	
	else//single value
		{
		switch(type)
			{
			case 2:
				if ((flagBits & 7) != 0)
					{
					String text = value.toString();
					boolean trim = (flagBits & 1) != 0;
					
					if ((flagBits & 2) != 0)
						text = StringUtil.normalizeSpace(text, trim, trim);
					else if (trim)
						text = text.trim();
					
					// With bit 4, text that is empty after processing becomes null, and setValue
					// then records no value.
					if (text.length() <= 0 && (flagBits & 4) != 0)
						value = null;
					else value = text;
					}
				else value = value.toString();
				break;

			case 6:
				value = value.toString();
				break;

			case 8:
				break;
				
			case 0: //this is not assigned
				throw new TemplateException(
					StringUtil.format("The template parameter '%1%' accepts no value!", name), this);
	
			// Here baseClass equals valueClass because the parameter is not an array.
			default:
				if (!baseClass.isInstance(value))
					{
					String msg = "Illegal value passed to template parameter '%1%'\n"+
						"Received instance of %2%\nMust be instance of %3%";
						
					throw new TemplateException(
						StringUtil.format(msg, name, 
							MathUtil.className(value.getClass(), true), 
							MathUtil.className(valueClass, true)), 
						this);
					}
			}
		}
		
	return value;
	}


//---------------------------------------------------------------------------------------------------
//	Java Program Name for code generation
//---------------------------------------------------------------------------------------------------
	
	
	public final void addGetterNames(List names)
	{
	// Adds code-generation call snippets. Example: a non-array type 4 parameter named x adds
	// getIntParam and then getParam, each followed by "(" + StringUtil.quote(name) + ")". Types
	// with no specific getter, such as 7 and 8, get only getParam.
	String getterBase = null;
	if (isArray)
		getterBase = "getArrayParam";
	else//value parameter
		switch(type)
			{
			case 1:
				getterBase = "getBooleanParam";
				break;
			
			case 4:
				getterBase = "getIntParam";
				break;

			case 2:
			case 5:
			case 6:
				getterBase = "getStringParam";
				break;

			case 3:
				getterBase = "getNumberParam";
				break;

			case 9:
				getterBase = "getElementParam";
				break;
			}
	
	String postfix = "("+StringUtil.quote(name)+")";
	if (getterBase != null)	 
		names.add(getterBase+postfix);
		
	//generalized    method
	names.add("getParam"+postfix);
	}
	

//---------------------------------------------------------------------------------------------------
//		D e f a u l t   V a l u e   H a n d l i n g
//---------------------------------------------------------------------------------------------------
	
	
	public final Object getDefaultValue()
	{
	return defaultValue;
	}
	
	
	private void loadValue(int id)
	{
	// Reads the default from the given id, which is 1536 in mode 0 and 1537 in mode 1. With bit 8,
	// an empty array becomes null.
	defaultValue = values.getPropertyValue(id);
	
	if (isArray && (flagBits & 8) != 0 && 
			((Object[])defaultValue).length == 0)
			
		defaultValue = null;
	
	//stores the default initial value
	initialValue = defaultValue;

	// Resets to the static default; compileDefault or invalidate sets it back to 1.
	defaultState = 0;
	}
	

	public final void setDefaultState(int state)
	{
	defaultState = state;
	}
	

	public final int getDefaultState()
	{
	return defaultState;
	}
	
	
	public final boolean hasDefaultExpr()
	{
	// Id 1538 holds the default expression text.
	return StringUtil.isNotBlank(values.getString(1538));
	}
	

	private String getDefaultExprText()
	{
	return values.getString(1538);
	}
	
	
	public final boolean compileDefault(QueryState globals) throws TemplateException
	{
	try{
		String expr;
	
		// Nothing is compiled when defaultAllowed is false. Blank text keeps any earlier
		// defaultExpr but returns false.
		if (defaultAllowed && StringUtil.isNotBlank(expr = getDefaultExprText()))
			{
			try{
				if (false)//lets the catch clause below compile
					throw (FlexQueryException)null;
				// The expression is compiled against valueClass, so an array parameter expects an
				// array result.
				defaultExpr = globals.createQuery(expr, valueClass);
				}
			catch(FlexQueryException e)
				{
				// Error codes 1 to 4 are deferred. A FailingQuery carries the error and reports it
				// only when the default is evaluated. All other errors fail compilation right
				// away.
				switch(e.getErrorCode())
					{
					case 1:
					case 2:
					case 3:
					case 4:
						//keep a placeholder query carrying the error
						defaultExpr = new FailingQuery(this, e);
						break;

					default:
						throw new TemplateException(e, this, 
							StringUtil.format("at %1%", "Expression for Default Value"));			
					}
				}
			
			if (defaultExpr != null)
				{
				// Marks the expression for evaluation on the next resolveValue.
				defaultState = 1;
				return true;
				}
			}//if has expression

		return false;
		}
	catch(Throwable e)
		{
		throw sneakyThrow(e);
		}
	}

	
	public final boolean isDefaultCompiled()
	{
	if (defaultExpr != null)
		return true;

	return false;
	}
	
	
	final Object evaluateDefault(QueryState globals) throws TemplateException
	{
	try{
		// State 2 means this parameter's default is already being evaluated further up the stack,
		// so this call was reached through a cycle of default expressions.
		if (defaultState == 2)
			throw new TemplateException(
				StringUtil.format(
				"Cannot process the expression for default value of parameter '%1%' because\n"+
				"this involves cyclic dependency on such expressions of other parameters!", name), 
					this);
				
		try{ 
			defaultState = 2;

			// The result is coerced like an assigned value, so type checks and string processing
			// apply to defaults too.
			defaultValue = coerceValue(evaluateExpression(defaultExpr, globals));
			}
		catch(SelleViaException e)
			{
			throw new TemplateException(e, this, "Expression for Default Value");
			}

		// A null result falls back to the loaded static default.
		if (defaultValue == null)
			defaultValue = initialValue;//fallback to initial
			
		// Back to 0, so later resolves reuse the cached defaultValue until invalidate sets 1
		// again.
		defaultState = 0;

		return defaultValue;
		}
	catch(Throwable e)
		{
		throw sneakyThrow(e);
		}
	}


	final Object[] getArrayValue()
	{
	return (Object[])values.getPropertyValue(4);
	}

		
//---------------------------------------------------------------------------------------------------
//		M o d e
//---------------------------------------------------------------------------------------------------

	
	final void setMode(int mode)
	{
	// Mode 1 is taken only when it is requested and id 3 equals 1; anything else yields mode 0.
	// Because loadValue resets defaultState to 0, an already compiled default expression goes
	// unused until compileDefault or invalidate runs.
	if (mode != 1 || 
			values.getInt(3) != 1)
		{
		this.mode = 0;
		loadValue(1536);
		defaultAllowed = true;
		}
	else
		{
		this.mode = 1;
		loadValue(1537);
		
		// A locally set edit value wins over the default expression, which is dropped and cannot
		// be compiled again while defaultAllowed is false.
		if (values.isSetLocally(1537))
			{
			defaultAllowed = false;
			defaultExpr = null;
			}
		}
	}


//---------------------------------------------------------------------------------------------------
//		A c c e s s o r s
//---------------------------------------------------------------------------------------------------


	public final String getName()
	{
	return name;
	}


	public final String getTitle()
	{
	return values.getString(256);
	}


	public final int getFlags()
	{
	// Bit 1 comes from id 273 and bit 2 from id 274.
	int bits = 0;
	if (values.getBoolean(273))
		bits = 1;
	if (values.getBoolean(274))
		bits |= 2;

	return bits;
	}

	
	public final String getDescription()
	{
	return PathUrlUtil.expandDocIncludes(values.getString(512), template.getUrl());
	}


	@Override
	public final int getTypeIndex()
	{
	// Returns the data type code, not the index field. The index field is returned by getIndex.
	return type;
	}


	public final int getQueryType()
	{
	return typeCodes[type];
	}


	public final boolean isArray()
	{
	return isArray;
	}


	public final String getTypeName()
	{
	StringBuffer buf = new StringBuffer();

	// Before applyType the name is "???"; array parameters get a "[]" suffix.
	if (type >= 0)
		{
		buf.append(Constants.typeNames[type]);
		if (isArray)
			buf.append("[]");
		}
	else buf.append("???");

	return buf.toString();
	}


	public final Class getValueClass()
	{
	return valueClass;
	}


	public final boolean isAssignableTo(Class targetClass)
	{
	if ((targetClass == valueClass) || targetClass.isAssignableFrom(valueClass))
		return true;
	
	return false;
	}
	
	
	public final String[] getEnumValues()
	{
	return (String[])values.getPropertyValue(1041);
	}
	

	public final String[] getEnumLabels()
	{
	String[] labels = (String[])values.getPropertyValue(1042);
	
	// A labels array with one or no entries is reported as no labels.
	return labels.length > 1 ? labels : null;
	}
	
	
	public final int getFlagBits()
	{
	return flagBits;
	}


	public final String getSeparators()
	{
	return separators;
	}
	
	
	public final String getLabel()
	{
	return values.getString(1029);
	}
	

	public final boolean isHidden()
	{
	// The conditional operator binds loosest, so types 8 and 9 are always hidden and other types
	// follow id 7.
	return type == 8 || type == 9 ||
		values.getBoolean(7) ? true : false;
	}
	
		
	public final boolean hasValueType()
	{
	if (type != 0)
		return true;
	
	return false;
	}
	
	
	public final boolean hasValue()
	{
	return hasValue;
	}


	public final Object getResolvedValue()
	{
	return resolvedValue; 
	}


	public final void clearValue()
	{
	// Also clears resolved, so the next resolveValue recomputes from the defaults.
	resolvedValue = null;
	hasValue = resolved = false;
	}
	
	
	final void invalidate()
	{
	clearValue();

	// Restores state 1 so a compiled default expression is evaluated again on the next resolve.
	if (defaultExpr != null)
		defaultState = 1;
	}
	
	
	//Marks the parameter to be evaluated on next request of its value.

	public final void markUnresolved()
	{
	resolved = false;
	}
	

	public final void setValue(Object value)
		throws TemplateException
	{
	// Ignored in mode 1. A value that coerces to null leaves both flags false, so the default is
	// used.
	if (mode == 0)
		{
		resolvedValue = coerceValue(value);
		resolved = hasValue = resolvedValue != null;
		}
	}


	public final Object resolveValue(QueryState globals)
		throws TemplateException
	{
	if (!resolved)
		{
		// Runs once per resolution. The default wins when the parameter is fixed, suppressed, or
		// unassigned and the subclass does not accept null. Example: a fixed parameter assigned
		// "x" still resolves to its default.
		if (fixed || isSuppressed(globals) || (!hasValue && !allowsNullValue())) 
			{
			resolvedValue = defaultState == 0 ? 
				defaultValue : evaluateDefault(globals);
			}
			
		// Until clearValue, invalidate or markUnresolved, later calls return the cached value
		// without evaluating the condition again.
		resolved = true; 
		}
		
	return resolvedValue;
	}


//-----------------------------------------------------------------------------------------------------
//	F l e x q u e r y   i n t e r f a c e
//-----------------------------------------------------------------------------------------------------
	

	@Override
	public final Class getType()
	{
	return valueClass;//based on isArray flag !
	}


	@Override
	public final Object evaluate(QueryState globals)
		throws TemplateException
	{
	// Query evaluation goes through the same caching and default rules as resolveValue.
	return resolveValue(globals);
	}
	
	
//--------------------------------------------------------------------------------------------------
//		T e m p l a t e   A c t o r   I n t e r f a c e
//--------------------------------------------------------------------------------------------------


	@Override
	public final int getMinIndex()
	{
	return position;
	}


	@Override
	public final TemplateNode getTemplate()
	{
	// The parameter acts as its own template node; the owning template comes from getParentNode.
	return this;
	}


	@Override
	public final String getKey()
	{
	return StringUtil.format("Parameter '%1%'", name);
	}


	@Override
	public final String getPrefix()
	{
	return null;
	}


	@Override
	public final String getSuffix()
	{
	return null;
	}


	@Override
	public final TemplateNode getParentNode()
	{
	return template;
	}


	@Override
	public final Template getContainingTemplate()
	{
	return template;	
	}


	//rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
	// Type erasure removes this cast at run time, so any throwable propagates unchecked; callers
	// write "throw sneakyThrow(e)" so the compiler sees a throw.
	throw (T)thrown;
	}
}
