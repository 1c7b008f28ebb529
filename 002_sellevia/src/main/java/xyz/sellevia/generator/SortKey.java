package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.lpath.AttributeStep;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.lpath.LocationPathSet;
import xyz.sellevia.lpath.LocationStep;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Sort key given either as an expression or as location paths.
 * A single path step naming an attribute is read directly.
 */
public final class SortKey extends AbstractSortKey {

	/**
	 * Obtained by constructing an instance, so the no-argument constructor runs once when the
	 * class is initialized.
	 */
	public static final Class classRef = (new SortKey()).getClass();
	
	private int 			direction,
							mode;  // 0 = expression, 1 = attribute, 2 = location path
	private boolean			caseSensitive;
	private LocationPathSet path = null;     // Path(s) if we use a location path
	private String			expression = null,    // The expression as entered 
							attributeName; // Attribute read directly
	private int		   comparisonKind = 0;
	private FlexQuery compiled = null; 	//	 The expression compiled
	private Class	  resultType = null;    // The type of object that the key evaluates to
	
	public SortKey() {
		super(); 
		this.expression = StringUtil.EMPTY;
		this.mode = 0;
	}
	
	/**
	 * Creates a SortKey for an expression.
	 * 
	 * @param expression to build on.
	 */
	public SortKey(String expression) {
		super();
		this.expression = expression;
		this.mode = 0;
	}
	
	/**
	 * Creates a SortKey for a single location path. 
	 * 
	 * @param onePath to build on.
	 */
	public SortKey(LocationPath onePath) {
		super();
		this.path = new LocationPathSet(this, onePath);
		this.mode = 2;
	}
	
	/**
	 * Creates a SortKey for the passed location paths. 
	 * 
	 * @param paths to build on.
	 */
	public SortKey(LocationPath[] paths) {
		super();
		this.path = new LocationPathSet(this, paths);
		this.mode = 2;
	}
	
	/* Local clone constructor
	 */
	private SortKey(SortKey src) {
		// Compiled state and comparison kind are not copied, so a clone must be
		// prepared before it is evaluated. The paths are copied into a new set owned by the clone.
		super(src);
		this.mode = src.mode;
		this.resultType = src.resultType;
		this.attributeName = src.attributeName;
		if(src.path != null)
			this.path = new LocationPathSet(this, src.path);
		this.expression = src.expression;
		this.direction = src.direction;
		this.caseSensitive = src.caseSensitive;
		this.subkeyIndex = src.subkeyIndex;
	}
	
	@Override
	public final Object clone() {
		return new SortKey(this);
	}
	
	@Override
	public final boolean equals(Object other) {
		if(!(other instanceof SortKey)) return false;
		if(!super.equals(other)) return false;
		SortKey key = (SortKey)other;
		if(mode != key.mode) return false;
		// In mode 1 the attribute name, superclass state, direction and case sensitivity are compared.
		switch(mode) {
			case 0 :
				if(!expression.equals(key.expression))
					return false;
				break;
			case 1 :
				if(attributeName == null ? key.attributeName != null : !attributeName.equals(key.attributeName))
					return false;
				break;
			case 2 :
				if(!path.equals(key.path))	
					return false;
				break;
		}
		if(direction != key.direction) return false;
		if(caseSensitive != key.caseSensitive) return false;
		return true;
	}
	
	public final int getMode() {
		return mode;
	}
	
	/**
	 * @return a short name for the type that this SortKey evaluates to.
	 */
	public final String getResultTypeName() {
		return TypeUtil.shortTypeName(resultType);
	}
	
	/**
	 * @return The type that this SortKey evaluates to, as computed
	 * 		when the key was prepared.
	 */
	public final Class getResultType() {
		return resultType;
	}
	
	/**
	 * @return the paths defined by this SortKey.
	 */
	public final LocationPathSet getPath() {
		return path;
	}
	
	public final LocationPath[] getPathSteps() {
		if(path != null) 
			return path.getPaths();
		else
			return null;
	}
	
	/**
	 * @return the expression defined by this SortKey.
	 */
	public final String getExpression() {
		return expression;
	}
	
	/* Labels for error messages:
	 */
	private String getLabel() {
		return (template instanceof SortKeyList) ? "Expression" : "Key Expression";
	}
	
	/**
	 * @return 1 for descending order, otherwise ascending.
	 */
	public final int getDirection() {
		return direction;
	}
	
	public final void setDirection(int direction) {
		this.direction = direction;
	}
	
	/**
	 * @return whether strings are compared case-sensitively.
	 */
	public final  boolean isCaseSensitive() {
		return caseSensitive;
	}
	
	public final void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
	
	/*
	 * Compiles the expression or prepares the paths and determines how values are compared
	 */
	@Override
	public final void prepare(QueryState queryState, Element2 context, boolean firstCall) throws TemplateException {
	
		// Reset here so that a failed compile leaves no stale type behind.
		if(mode != 1)
			resultType = null;
		switch(mode) {
			
			case 0 :
				SortKey pThis = this;
				String text = expression;
				try {
					// A blank expression is reported as a template error carrying the key's label.
					if(StringUtil.isBlank(text))
						throw new FlexQueryException("Expression is empty !");
					compiled = queryState.createQuery(text);
					resultType = compiled.getType();
				}
				catch(FlexQueryException e) {
					throw new TemplateException(e, pThis, StringUtil.format("at %1%", getLabel()));	
				}
				break;
				
			case 2 :
				try {
					path.evaluate(queryState, context);
					resultType = path.resultClass(context);
				}
				catch(SelleViaException e) {
					throw new TemplateException(e, this);
				}
				// A single step naming an attribute is read directly:
				if(firstCall && path.size() == 1) {
					LocationPath p = path.getPaths()[0];
					if(p.stepCount() == 1) {
						LocationStep st = p.firstStep();
						if(st.getOptions() == 32) {
							mode = 1;
							attributeName = ((AttributeStep)st).getAttributeName();
							path = null;
						}
					}
				}
				break;
		}
		// Order matters here: INTEGER is tested before NUMBER. Types matching none of the branches
		// fall back to string comparison, with the result type set to STRING.
		comparisonKind = 0; // default
		if(resultType != null && resultType != ValueTypes.STRING) {
			if(resultType == ValueTypes.INTEGER) 
				comparisonKind = 1;
			else if(ValueTypes.NUMBER.isAssignableFrom(resultType))
				comparisonKind = 2;
			else if(ValueTypes.OBJECT_ARRAY.isAssignableFrom(resultType))
				comparisonKind = 3;
			else if(ValueTypes.VECTOR.isAssignableFrom(resultType)) {
				comparisonKind = 4;
				resultType = ValueTypes.VECTOR;
			}
			else if(ValueTypes.COMPARABLE.isAssignableFrom(resultType)) {
				comparisonKind = 5;
				resultType = ValueTypes.COMPARABLE;
			}
			else
				resultType = ValueTypes.STRING;
		}
	}
	
	@Override
	final Object evaluate(GeneratorContext genContext) throws GeneratorException {
		Object object = null;
		try {
			switch(mode) {
				case 0 :
					object = compiled != null ? genContext.queryEvaluator.evaluate(compiled) : null;
					break;
				
				case 2 :
					Object[] results = genContext.selectElements(path.getPaths());
					// Only the first selected element is used. An empty selection gives null.
					object = results.length > 0 ? results[0] : null;
					break;
					
				case 1 :
					object = genContext.currentElement().getAttributeValue(genContext, attributeName);
					break;			
			}
		}
		catch(FlexQueryException e) {
			throw new GeneratorException(e, this, StringUtil.format("at %1%", getLabel()));
		}
		catch(SelleViaException e) {
			throw new GeneratorException(e, this);
		}
		return object;
	}
	
	/* 
	 * Compares two key values according to the type determined
	 * in prepare():
	 */
	@Override
	final int compare(Object a, Object b) {
	
		int comparison = 0;
		Object a1, b1;
		switch(comparisonKind) {
			
			case 1 : /* INTEGER */
				// Null counts as 0, and unparsable text also gives 0.
				comparison = Integer.compare(a != null ? toInt(a) : 0, b != null ? toInt(b) : 0);
				break;
			
			case 2 : /* any number */
				double y = a != null ? toDouble(a) : 0, y2 = b != null ? toDouble(b) : 0;
				// Doubles are compared explicitly rather than by subtraction, e.g. 0.2 vs 0.1
				// gives 1.
				comparison  = y < y2 ? -1 : y > y2 ? 1 : 0;
				break;
				
			case 3 :
				
				// Element-wise, then by length:
				Object[] array1 = a != null ? (Object[])a : MathUtil.EMPTY_ARRAY, 
					 	 array2 = b != null ? (Object[])b : MathUtil.EMPTY_ARRAY;
				// Element-wise first, then by length: [1,2] vs [1,2,3] gives -1.
				int count = Math.min(array1.length, array2.length);
				for(int i = 0; i < count; i++) {
					if((comparison = MathUtil.compareValues(array1[i], array2[i], caseSensitive)) != 0)
						break;
				}
				if(comparison == 0)
					comparison = array1.length < array2.length ? -1 : array1.length > array2.length ? 1 : 0;
				break;
				
			case 4 :
				// Element-wise, then by size:
				List l1 = a != null ? (List)a : MathUtil.EMPTY_LIST, 
					 l2 = b != null ? (List)b : MathUtil.EMPTY_LIST;
				count = Math.min(l1.size(), l2.size());
				for(int i = 0; i < count; i++) {
					if((comparison = MathUtil.compareValues(l1.get(i), l2.get(i), caseSensitive)) != 0)
						break;
				}
				if(comparison == 0)
					comparison = l1.size() < l2.size() ? -1 : l1.size() > l2.size() ? 1 : 0;
				break;
				
			case 5 : // Any other comparable object; strings if the objects don't compare:
				try {
					// When only one side is null, the null sorts first. Values that cannot compare
					// to each other fall back to their strings.
					comparison = a != null && b != null ? ((Comparable)a).compareTo(b) : a != null ? 1 : b != null ? -1 : 0;
				}
				catch(ClassCastException e) {
					a1 = a != null ? a : StringUtil.EMPTY;
					b1 = b != null ? b : StringUtil.EMPTY;
					comparison = caseSensitive ? a1.toString().compareTo(b1.toString()) : a1.toString().compareToIgnoreCase(b1.toString());
				}
				break;
				
			case 0 :
				// Null is compared as the empty string.
				if(a == null)
					a = StringUtil.EMPTY;
				if(b == null)
					b = StringUtil.EMPTY;
				comparison = caseSensitive ? a.toString().compareTo(b.toString()) : a.toString().compareToIgnoreCase(b.toString());
				break;
				
			default :
				break;
		}
		// Direction 1 reverses the order. Any other value keeps it ascending.
		return direction == 1 ? -comparison : comparison;
	}
	
	/* 
	 * Converts a value to a number; values that can't be parsed give 0:
	 */
	private static int toInt(Object number) {
		int value;
		if(number instanceof Number)
			value = ((Number)number).intValue();
		else {
			try {
				// "12" gives 12. "1.5" fails to parse and gives 0.
				value =	Integer.parseInt(number.toString());
			}
			catch(NumberFormatException e) { 
				value = 0;
			}
		}
		return value;
	}
	private static double toDouble(Object number) {
		double value;
		if(number instanceof Number)
			value = ((Number)number).doubleValue();
		else {
			try {
				value = Double.parseDouble(number.toString());
			}
			catch(NumberFormatException e) { 
				value = 0.0;
			}
		}
		return value;
	}
	
	int subkeyIndex = 0;

	@Override
	public final String getKey() {
		// For example, subkeyIndex 2 gives "Subkey 2". Index 0 uses the inherited key.
		return this.subkeyIndex > 0 ? "Subkey " + String.valueOf(subkeyIndex) : super.getKey();
	}
	
	/* Passes the traversal on to the paths or the expression:
	 */
	@Override
	protected final boolean handleEvent(TemplateTraversal traversal, GOMElementType location) {
		
		// Mode 1 handles no traversal events. Paths are only resolved for kinds 1 and 2.
		switch(mode) {
			case 2 :	
				switch(traversal.kind) {
					case 1 :
					case 2 :
						path.resolve(traversal, location);
						break;
				}
				break;
				
			case 0 :
				
				// Expression:
				switch(traversal.kind) {					
					case 1 : 
					case 2 :
					case 3 : 
					case 4 : 
					case 5 : 
					case 6 :
					case 7 :
					case 9 : 
					case 11 :
					case 15 :
					case 16 :
						xyz.sellevia.api.template.TemplateQuery.applyTo(traversal, location, expression, getLabel(), this);
						break;
				}
				break;
		}
		// Always false, whatever the mode.
		return false;
	}
}
