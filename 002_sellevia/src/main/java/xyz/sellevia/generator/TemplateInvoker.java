/*
 * Runs a sub-template from an output directive. prepare turns the directive's expressions into
 * queries once, and each later call to accepts or countMatches gets a child generator, binds its
 * root element and parameters, produces output, then detaches and resets it. outputType selects a
 * separate file (0) or output into the calling document (1). paramMode selects passing a root
 * element (0) or model init arguments (1). The child generator is found by a cached sheet index in
 * the format and is created on first use. prepare must run before the other methods, because they
 * read the queries, bindings and format it fills.
 */
package xyz.sellevia.generator;

import java.io.File;
import java.io.IOException;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.ConstantQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.OutputDirective;
import xyz.sellevia.element.ParameterList;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.expr.FunctionCallQuery;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.ValueStore;

public final
class TemplateInvoker implements InvocationStrategy  {
	private OutputDirective definition;
	
	TemplateElement source;

	AbstractGenerator context;
	
	/**
	 * Shared with the calling generator; used to intern slot labels, get the text writer, and
	 * release output maps.
	 */
	private RenderContext progress;
	
	/**
	 * 0 passes an element from keyQuery, or the current element; 1 builds a render context from
	 * argsQuery and argsIndexQuery.
	 */
	private int paramMode;
	
	/**
	 * 0 writes a separate file and 1 writes into the calling document; prepareContext may switch
	 * this to 1 for good.
	 */
	private int outputType;
	
	private FlexQuery directoryQuery = null;
	
	private FlexQuery fileNameQuery = null;

	private FlexQuery subDirectoryQuery = null;

	private FlexQuery inputPathQuery = null;
	
	private FlexQuery keyQuery = null;

	private FlexQuery argsQuery = null;

	private FlexQuery argsIndexQuery = null;
	

	/**
	 * Stays null when the directive declares no parameters, so resolveTemplate skips binding.
	 */
	private ParamBinding[] parameters = null;

	/**
	 * Stays null when the directive has no child overrides.
	 */
	ArgumentSlot[] slots = null;

	
	/**
	 * Source of child generators. It is the text writer for plain-text file output, and the
	 * caller's format otherwise.
	 */
	private AbstractOutputFormat format;

	/**
	 * Sheet index of the child generator within format; -1 means it has not been created yet.
	 */
	private int cachedIndex;
	

	TemplateInvoker(OutputDirective def, AbstractGenerator context) {
	
		this.definition = def;
		this.source = def.getParent();
		this.context = context;
		this.progress = context.progress;
		
	}
	
	
	@Override
	public
	final
	void prepare() throws TemplateException {

		QueryState ctx = this.context.getQueryContext();		
		Element2 model = this.definition.getModel();
		
		this.paramMode = this.definition.getDsmMode();
		this.outputType = this.definition.getOutputType();
		
		// Only file output needs the directory, file name and associated-files queries; for other
		// output types they stay null.
		switch(this.outputType) {
			case 0: 
				this.directoryQuery = this.definition.getOutputDirExpr()
							.resolveQueryChecked(ctx,model);
				
				this.fileNameQuery = this.definition.getFileNameExpr()
							.resolveQueryChecked(ctx,model);			
				
				this.subDirectoryQuery = this.definition.getAssociatedFilesDirExpr()
								.resolveQueryChecked(ctx,model);
								
				break;
				
	
			case 1:
				// output 'into this document'
				if (this.source.getCategory() == 0) {
					throw new TemplateException("Output Type 'into this document' is not allowed !",this.source);
				}
						
		}
		
		

		// Each parameter mode resolves only the queries it later evaluates; the other mode's
		// queries stay null.
		switch(this.paramMode) {
			case 0:
				this.keyQuery = this.definition.getPassedRootExpr()
							.resolveQueryChecked(ctx,model);
				break;
				
			case 1:
				this.argsQuery = this.definition.getModelInitParamsExpr()
							.resolveQueryChecked(ctx,model);

				this.argsIndexQuery = this.definition.getRootElementIdExpr()
							.resolveQueryChecked(ctx,model);
				break;
	
		}

		
		
		final int paramCount = this.definition.getItemCount();
		
		if (paramCount > 0) {
			this.parameters = (ParamBinding[]) this.definition.toItemArray(
								new ParamBinding[paramCount]);
			
			for(ParamBinding pb : this.parameters) {
				
				TemplateQuery expr = pb.getExpression(); 
				
				// A bare function call whose target is a template parameter is stored as
				// receivingParam, so that parameter's value is passed on without evaluating a
				// query.
				if (expr.isNotEmpty()) {
					FlexQuery query = expr.resolveQueryChecked(ctx,model);
					
					// If a single parameter name is used as 
					// an expression...

					
					if (query instanceof FunctionCallQuery) {
						FlexQuery target = ((FunctionCallQuery)query).getTarget();

						if (target instanceof TemplateParam) {
							pb.receivingParam = (TemplateParam)target;
							continue;
						}
						
					}
					
						
					pb.valueQuery = query;
				}
				else {
					
					// If no expression is defined, then
					// if the parameter cannot be found
					// a null query will be used.
					
					pb.receivingParam = this.context.findParam(pb.getName());
					
					// With no expression and no matching parameter in the caller, the value passed
					// is a constant null.
					if (pb.receivingParam == null) {
						pb.valueQuery = new ConstantQuery(null);
					}
				}
	
			}
		}
			
		final int overrideCount = this.definition.getChildCount();
		if (overrideCount > 0) {
			
			this.slots = (ArgumentSlot[]) this.definition.toChildArray(new ArgumentSlot[overrideCount]);
						
			for(ArgumentSlot s : this.slots) {
				// A null slotStyle marks a disabled slot, which gets no index or query.
				if (s.isDisabled()) {
					s.slotStyle = null;
					continue;
				}


				// The label becomes an interned symbol index, and the enabling condition is
				// resolved once here, not on each call.
				s.slotIndex = this.progress.internSymbol(s.getLabel());
				
				s.slotStyle = (StyleNode)s.getStyle();
				s.slotQuery = s.getEnablingCondition().resolveQueryChecked(ctx,model);
			}
			
		}
		
		
		this.inputPathQuery = this.definition.getInputFilesPathExpr()
						.resolveQueryChecked(ctx,model);



		// Only plain-text file output uses the progress text writer; into-document output always
		// uses the caller's format.
		this.format = this.outputType == 0 
						 	&& this.definition.isPlainTextFile() ?
								this.progress.getTextWriter() :
								this.context.format;
		 
		// Set to -1 so the first prepareContext call creates the child generator.
		this.cachedIndex = -1;
	}


	@Override
	public final boolean isDeferred() {
		return true;
	}

	private String directoryPath(GeneratorContext ctx) throws GeneratorException {
		
		// Forward slashes become the platform separator, so "a/b" becomes "a\b" on Windows; called
		// only for file output, where directoryQuery is set.
		String outputDir = ctx.evaluateToString(this.directoryQuery).replace('/',File.separatorChar);

		// Resolve a relative path, if any.
		
		return PathUrlUtil.resolvePath(this.context.imageWriter.getBaseDir(),outputDir);

	}
	
	
	
	/**
	 * The query result is trimmed, or the child template's name is used when there is no query; a
	 * result like "   " trims to empty and throws.
	 */
	private String outputFileName(GeneratorContext ctx, AbstractGenerator gen) throws GeneratorException {
		String fname;
		
		fname = this.fileNameQuery != null ?
					ctx.evaluateToString(this.fileNameQuery).trim() :
					gen.template.getName();
		
		
		if (fname.length() == 0) { 
			throw new GeneratorException("Empty Output File Name!",this.source);
		}
		
				
		return fname;

	
	}
	

	/**
	 * Returns an empty string when the directive has no associated-files query.
	 */
	private String subDirectory(GeneratorContext ctx) throws GeneratorException {
		if (this.subDirectoryQuery != null) {
			return ctx.evaluateToString(this.subDirectoryQuery).replace('/',File.separatorChar);
		}
		
		return StringUtil.EMPTY;
	}

	
	
	/**
	 * Falls back to the caller's input path when there is no query or when the trimmed result is
	 * empty; otherwise slashes become the platform separator.
	 */
	private String inputDirectory(GeneratorContext ctx) throws GeneratorException {
		String s;
		return this.inputPathQuery != null 
					&& (s = ctx.evaluateToString(this.inputPathQuery).trim().replace(
													'/',
													File.separatorChar)).length() > 0 ?
								s : this.context.getInputFilesPath();
	}
	


	/**
	 * Reuses the child at cachedIndex, or asks format to create one and records its index. A new
	 * child is rejected if its mode is 1 while the caller's is not, and a template in mode 2
	 * switches this invoker to into-document output. Every call then reattaches the template, root
	 * block and properties to the caller.
	 */
	private AbstractGenerator prepareContext() throws GeneratorException {
		AbstractGenerator gen;
		DocTemplate doc;
		
		if (this.cachedIndex < 0 || 
			(gen = this.format.getSheetAt(this.cachedIndex)) == null)
		{
			try {
				gen = this.format.addChild(this.context, 
								this.cachedIndex,
								this.definition.getPath(),
								this.paramMode,
								this.outputType);
				
				
				this.cachedIndex = gen.sheetIndex;
					
					
				doc = gen.template;
			
			}
			catch(IOException x) {
				throw new GeneratorException(x,null,this.source,this.definition.getLabel());
			}
			catch(SelleViaException x) {
				throw new GeneratorException(x,this.source,this.definition.getLabel());
			}

			if (gen.mode == 1 && this.context.mode != 1) {
				throw new GeneratorException(
							new TemplateException(
									doc.buildErrorMessage(this.context.template,false), 
									doc.buildErrorMessage(this.context.template,true)),
								this.source,
								this.definition.getTooltip());
			}
			
			// This changes outputType for all later calls, not just this one.
			if (doc.getMode() == 2) {
				this.outputType = 1;
			}
			
			
		}
		else {
			doc = gen.template;
		}
		
		// File output keeps the root block under its own document; into-document output places it
		// under the calling element.
		doc.setParentNode(this.source);
		

		// Bind the Root block of the document template to its parent.
		
		if (this.outputType != 1) {
			doc.getRootBlock().setParent(doc);
		}
		else {
			doc.getRootBlock().setParent(this.source);
		}
		


		// Make the current generator parent of the template generator.
		
		gen.propertyNode.setParent((ValueStore) this.context.propertyNode);
		gen.setParent(this.context);
		
		return gen;
	}
	
	

	/**
	 * Returns null, producing nothing, when mode 0's key query yields no element or mode 1 yields
	 * no root. Otherwise it returns the child bound to its root element, with the passed
	 * parameters set.
	 */
	private AbstractGenerator resolveTemplate(GeneratorContext genCtx) throws GeneratorException {
		AbstractGenerator gen = null;
		DsmBinding rctx = null;
		GenElement initElement = null;
		
		switch(this.paramMode) {
			case 0:
				if (this.keyQuery != null) {
					initElement = genCtx.evaluateElementOrNull(this.keyQuery);
					
					if (initElement == null) {
						return null;
					}	
			
				}
				else {
					initElement = genCtx.currentElement();
				}

				gen = this.prepareContext();
				

				// Mode 0 shares the caller's render context and points its source at the child;
				// callers restore the source afterward.
				rctx = this.context.renderContext;
				rctx.setSource(gen);
				
				break;
				
			case 1:
			{
				Object[] args = null;
				
				if (this.argsQuery != null) {
					args = (Object[]) genCtx.evaluateObject(this.argsQuery);
				}

				gen = this.prepareContext();

				{

					// A null argument array becomes an empty array; the root comes from
					// argsIndexQuery's result when set, or else from the context's own root.
					if ( (rctx = gen.createRenderContext(args != null ? args : MathUtil.EMPTY_ARRAY)) != null ) {
						initElement = this.argsIndexQuery != null ?
								rctx.wrap(genCtx.evaluateObject(this.argsIndexQuery)) :
								rctx.wrapRoot();
					}

					// prepareContext has already attached the child, so it is reset before
					// returning null.
					if (initElement == null) {
						gen.reset();
						return null;
					}
					
				}

				break;
			}
								
		}

		try {
			gen.bindRenderContext(rctx);
			gen.setRootElement(initElement);
		}
		catch(SelleViaException x) {
			throw new GeneratorException(x,this.source);
		}
				
				
		// Bind actual parameters

		ParameterList params = gen.paramList;
		GeneratorContext ctx = genCtx;
		
		List<TemplateParam> dst = params.getList();
		
		

		if (this.parameters != null) {

			for(ParamBinding param : this.parameters) {
				int idx = param.paramIndex;
				TemplateParam par;
				
				// The name lookup and fixed check run only on the first call; later calls reuse
				// the cached paramIndex without repeating them.
				if (idx < 0) { 
					idx = params.indexOf(param.getName());
					
					if (idx < 0) {
						StringBuffer buf = new StringBuffer();
						
						StringUtil.formatInto(buf,"Cannot pass the value of parameter '%1%' of template:\n%2%",
												param.getName(),
												params.getOwner().getFilePath());
						
						buf.append("\nThis template has no parameter with such a name!");
						throw new GeneratorException(buf.toString(),this.source);
					}
	
					
					par = dst.get(idx);
					
					
					// A fixed receiving parameter cannot be set from outside, so passing a value
					// to it throws.
					if ( par.isFixed() ) {
						StringBuffer buf = new StringBuffer();
						
						StringUtil.formatInto(buf,"Cannot pass the value of parameter '%1%' of template:\n%2%",
												param.getName(),
												params.getOwner().getFilePath());						
						buf.append("\nThe receiving parameter is fixed, so its value cannot be passed from the outside!");
						throw new GeneratorException(buf.toString(),this.source);
					}
					
					param.paramIndex = idx; 
				}
				else {
					par = dst.get(idx);
				}

				
					
				try {
					// receivingParam hands the caller's parameter over directly; otherwise
					// valueQuery is evaluated in the caller's context.
					if (param.receivingParam != null) {
						par.passValue(param.receivingParam);
					}
					else {
						par.setValue(ctx.evaluateObject(param.valueQuery));
					}
				}
				catch(TemplateException x) {
					throw new GeneratorException(x, this.source,
								StringUtil.format("When passing parameter '%1%'",
										  param.getName()));
				}
				
				
			}
			
		}
		
		
		
		return gen;

	
	
	}			
	
	
	
	
	
	@Override
	public final boolean accepts(GeneratorContext genCtx) throws GeneratorException {
		
		// File output without empty-file suppression returns true without generating anything.
		if (this.outputType != 0 || this.definition.isSuppressEmptyFile()) {

			AbstractGenerator gen = null;
			boolean res = false;
			
			
			switch(this.outputType) {
				case 0:
					
					// With suppression, the result of generateDocument tells whether anything was
					// produced; with no resolved child, the result stays false.
					if (this.definition.isSuppressEmptyFile()) {
						gen = this.resolveTemplate(genCtx);
						
						if (gen != null) {
							res = gen.generateDocument(this.directoryPath(genCtx),
											this.outputFileName(genCtx,gen),
											this.subDirectory(genCtx),
											this.inputDirectory(genCtx));
						}

						break;		
					}
					
					res = true;
					break;


				case 1: 
						
					gen = this.resolveTemplate(genCtx);
					
					if (gen != null) {
						res = gen.generateWithState(genCtx,this.inputDirectory(genCtx));
					}
					
					break;

			}
			
			// Cleanup matches the parameter mode: mode 1 clears the child's own context, mode 0
			// restores the shared render context's source to the caller, and reset always follows.
			if (gen != null) {
				if (this.paramMode == 1) {
					gen.clearContext();
				}
				else {
					gen.renderContext.setSource(this.context);
				}
				
				gen.reset();
			}
			
			
			return res;
			
		
		}
		
		return true;
		
				
	}	
	

	
	@Override
	public final boolean accepts(GeneratorContext genCtx, boolean spawned) throws GeneratorException {
		

		AbstractGenerator gen;
		boolean res = false;
		

		
		if ((gen = this.resolveTemplate(genCtx)) != null){
			
			final String inputPath = this.inputDirectory(genCtx);
					
			switch(this.outputType) {
				case 0:	
					
					// With suppression on a reusing child, a false result means nothing was
					// written, so the output state's entries are released to progress.
					if (this.definition.isSuppressEmptyFile() && gen.reuseOutput) { 
						
						if ((res = gen.generateFragment(this.directoryPath(genCtx),
														this.outputFileName(genCtx,gen),
														this.subDirectory(genCtx),
														inputPath,
														true))
							== false)
						
						{
							this.progress.releaseMap(gen.outputState.getEntries());
						}
						
						break;		
					}

					// Without suppression the result is true whatever the fragment produced.
					gen.generateFragment(this.directoryPath(genCtx),
											this.outputFileName(genCtx,gen),
											this.subDirectory(genCtx),
											inputPath,
											false);

					res = true;
					break;


				case 1:
						
					// A null child from resolveTemplate skips generation, leaving res false.
					res = gen.generateWithStateFlag(genCtx,inputPath,spawned);
					
					break;
					

			}
		}
		
					
		if (gen != null) {
			if (this.paramMode == 1) {
				gen.clearContext();
			}
			else {
				gen.renderContext.setSource(this.context);
			}
			
			gen.reset();
		}
		
	
		return res;
	}
	

	
	@Override
	public final int countMatches(GeneratorContext genCtx) throws GeneratorException {
		
		AbstractGenerator gen;	
		int inited = 0;			
		
		// Read once so the override and unregister steps below both see the same value.
		boolean fresh = genCtx.state.fresh;
		
		
		{
			if ((gen = this.resolveTemplate(genCtx)) != null) {
				
				
				if (!fresh) {
					// applyOverrides and unregisterSlots are paired and are used only when the state
					// is not fresh.
					gen.styleTable.applyOverrides(genCtx, this);
				}
				
				
				String inputPath = this.inputDirectory(genCtx);
							
				switch(this.outputType) {
					case 0:	
					
						// Paths are computed before any generation, and are also used for the
						// suppression check.
						String docFile = this.directoryPath(genCtx);
						String docName = this.outputFileName(genCtx,gen);
						String subDir = this.subDirectory(genCtx);
						
						
						// With suppression on a reusing child, a false generateDocument skips
						// preparation and leaves the result at 0.
						if (this.definition.isSuppressEmptyFile() && gen.reuseOutput) { 
							
							if (gen.generateDocument(docFile,
													docName,
													subDir,
													inputPath) == false) {
								
								break;						
							}
							
						}
						
						
						// The status text is saved before prepareGeneration and restored only when
						// the caller reuses output.
						String statusSave = this.context.progress.getStatusText();
						
						gen.prepareGeneration(docFile,docName,subDir,inputPath);

						if (this.context.reuseOutput) {
							context.progress.reportStatus(statusSave, false);
						}

						inited = 1;
						break;


					// For into-document output, the count comes from the child's own
					// generateCount.
					case 1:
						
						inited = gen.generateCount(genCtx,inputPath);

						break;
			

				}
			}
		
		}
		
					
		if (gen != null) {
			
			// The child's counts are added to the caller's even when the result is 0.
			this.context.outputCount += gen.outputCount;
			this.context.totalCount += gen.totalCount;
			
			if (this.paramMode == 1) {
				gen.clearContext();
			}
			else {
				gen.renderContext.setSource(this.context);
			}

			// Removes what applyOverrides registered, under the same condition, so the two stay
			// paired.
			if (!fresh) {
				gen.styleTable.unregisterSlots();
			}

			gen.reset();
		}
		
	
		return inited;
	
	
	}

}
