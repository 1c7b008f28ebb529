/*
 * Builds a modal dialog that lists a template's runtime parameters in an editable property table,
 * with an HTML detail pane below it and OK and Cancel buttons. Building the table compiles each
 * parameter's default and condition expressions, turns each visible parameter into a table row or
 * an extra option, and precompiles group queries into caches indexed by parameter index.
 * validateParams then recomputes visibility through computeState, resolveSource and queryState,
 * which recurse up the parent chain and share those caches and one lazily built query context.
 * Edits and row removals rerun validation and resync row visibility. OK writes values and option
 * counts back into the parameters and sets the flag that isAccepted returns.
 */
package xyz.sellevia.element;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import xyz.sellevia.api.MessageHandler;
import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateParamContext;
import xyz.sellevia.api.util.UrlOpener;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.property.Option;
import xyz.sellevia.util.property.Property;
import xyz.sellevia.util.property.PropertyTable;
import xyz.sellevia.util.property.ValueProvider;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.inspector.PropertyListener;

/**
 * Shows runtime parameter list for a SelleVia template document.
 */
public final class ParamDialog extends JDialog implements ActionListener, MouseListener,
		HyperlinkListener, PropertyListener, ValueProvider {

	/**
	 * Parameter list being edited; rows are matched to it by param.index and by name through find.
	 */
	ParameterList params;

	/**
	 * Template that owns the parameters; supplies the title path, the group texts, the license
	 * texts and the description shown with no selection.
	 */
	DocTemplate docInfo;

	DocumentEngine engine;
	
	/**
	 * Fixed at initialize; every loop and cache array uses this count, so the list must not change
	 * size while the dialog is open.
	 */
	private int paramCount;

	/**
	 * Set only by the OK branch of actionPerformed, just before dispose; callers read it through
	 * isAccepted once the modal dialog closes.
	 */
	private boolean accepted;

	/**
	 * When not null, replaces the template description in the no-selection view, with document
	 * includes expanded against the template URL.
	 */
	String filter = null;
	/**
	 * Joined into the trailer line of every detail view; buildDetailsHtml calls length() on these,
	 * so they must not be null.
	 */
	String groupName;
	String subgroupName;
	String itemName;
	DSM dsm = null;

	private MessageHandler errorHandler;

	private UrlOpener linkHandler;

	/**
	 * Becomes true when the user picks option 2 in an error prompt; after that, compile and
	 * evaluation errors are swallowed without prompting.
	 */
	private boolean errorsIgnored = false;

	/**
	 * Holds Property entries for typed parameters and Option extras for type-0 parameters; the OK
	 * handler walks both collections.
	 */
	private PropertyTable paramList;

	/**
	 * Created by createTable; it must exist before buildDetailPanel, which copies its text color.
	 */
	DataHeaderSection table = null;

	/**
	 * Indexed by param.index rather than list position; the length paramCount+1 leaves room for an
	 * index equal to paramCount.
	 */
	private byte[] paramStates; // cached parameter states (one of the STATE_* constants)
		
	/**
	 * Each slot starts as the parameter itself; resolveSource swaps in the resolved source, or
	 * null, and uses the equality test to tell resolved from unresolved.
	 */
	private TemplateParam[] paramsById; // cached source references for parameters
	
	/**
	 * Holds the parameter's own state combined with its group query; it is read when this
	 * parameter is the source of another.
	 */
	private byte[] queryStates; // cached conditional filter states
	
	/**
	 * Filled only for enabled parameters whose non-blank group condition compiled; a failed
	 * compile leaves the slot null.
	 */
	private FlexQuery[] queries; 	// cached conditional filters (null indicates no query)

	/**
	 * Created on the first getQueryContext call and reused; that call re-points its current
	 * context, so a returned context is valid only until the next call.
	 */
	QueryState queryContext = null;

	/**
	 * Hex color that contrasts with the background; passed as the last argument to each row
	 * pattern in buildDetailsHtml.
	 */
	String cssStyle;

	JEditorPane detailPane;
	JLabel statusLabel;

	/**
	 * Created on the first unforced template view; clicking a link equal to it re-renders with
	 * forced set, which adds the license details.
	 */
	String selfLink;

	private JButton okButton;
	private JButton cancelButton;

	// ------ class constants ------

	static final byte STATE_UNDEFINED = 0;   // any template parameter always starts at this state
	/**
	 * ACTIVE rows are left untouched by syncTableState and survive the reset in validateParams.
	 */
	static final byte STATE_ACTIVE = 1; // no condition applies to the parameter
	/**
	 * Condition evaluated and passed; syncTableState makes such a row visible.
	 */
	static final byte STATE_SHOWN = 2;
	/**
	 * Condition failed, a source is hidden, or evaluation threw; syncTableState hides such a row.
	 */
	static final byte STATE_HIDDEN = 3;

	// ------ class static fields -------

	private static final byte[] encryptedStrings =
    {
		0, 121, 80, -90, 7, 108, -27, -48, 98, 17, 116, -35, 13, 112, -114, -71, 99, -120,
		39, -18, 18, 99, -96, 110, 66, 99, -111, -103, -62, -57, 62, 34, -86, 125, -61, 45, -33, -124, -23, 68, -92,
		-124, 36, -1, 40, -49, -60, -36, 4, -53, -66, 71, -10, 87, 123, -6, -82, -35, 115, -99, -75, 47, -67, -21,
		-30, 39, -84, -28, -109, -105, 90, 28, -89, 122, -91, 121, 101, 42, 81, -11, 105, 93, -109, -36, 2, -49,
		124, -94, -89, -99, -10, -19, 6, -62, 64, 25, -29, 126, -8, -75, 63, 119, -26, 24, -115, 2, 82, -76, -83,
		-108, 96, 69, 113, -46, 4, -102, -69, -97, -115, 22, -123, 91, 84, 36, -34, -104, -84, -101, -7, -125, 33,
		106, 96, 27, -124, -8, 91, -27, 46, 118, -47, 68, 43, -49, 30, 77, 87, -39, 101, -103, 77, -10, 98, 72, -83,
		-17, -74, 86, 46, -4, 33, 25, 56, 90, 60, -76, -1, -48, -74, -8, 111, -26, 2, -97, 110, 10, 34, 110, 20, 5,
		69, -97, -118, 84, 8, -62, -38, 97, 28, -46, 110, 95, -13, -73, 57, 7, -18, -5, -81, -88, -123, 115, -92,
		72, -41, -112, 123, 103, -62, -92, 81, 125, -115, -55, -97, 107, 98, 72, -21, 49, 90, -25, 62, 124, -120,
		94, 52, -10, 116, 2, 51, -80, -82, -72, 122, 20, 96, 76, 21, 97, -61, 27, 61, -51, -34, 106, -75, 24, 37,
		19, -14, 55, -114, -54, 55, -72, -64, -19, 75, -16, -125, -40, 81, 116, 99, -36, 68, 16, 116, 9, 31, -96,
		32, -101, -126, 111, -64, -41, 92, -46, 54, -127, 99, 82, -14, -68, -40, 29, -56, -76, -68, 113, 102, -111,
		-101, -25, 71, -101, -109, 22, 50, -116, -44, 67, 57, 11, 83, 66, 122, 90, 39, -62, 104, 97, -83, 6, 80,
		-84, -8, 49, -52, -95, -98, -120, -14, 3, 37, -9, -47, 76, -87, 120, 74, -11, 121, 79, 80, 125, 62, 118, 31,
		47, -123, 68, 124, 8, 51, 118, -26, 80, 88, 0, -112, -121, -11, 19, 84, -104, -1, 17, 104, -65, -16, 93, 58,
		-72, -20, -114, 60, -89, 70, 114, 52, -104, -25, 62, 108, 74, 88, 11, -76, -31, -83, 105, 103, 50, 89, -121,
		63, 18, 79, 82, 126, -104, -48, 114, 90, 42, 76, -8, -3, -92, -118, -111, -67, -77, -72, -110, -47, -49,
		-75, -76, 87, -84, 72, -49, 121, -60, -2, 31, 0, -96, 59, -78, 33, -122, 8, 121, 50, 51, 85, 75, 7, -126,
		85, -11, -21, 25, 109, 2, 46, -123, 96, -41, -30, 117, 84, -115, 71, 9, -123, 90, 61, 57, 21, -73, 15, 71,
		-25, -71, -72, -36, -92, -43, -25, -111, -72, -35, 60, -36, 13, 101, -1, 61, -91, -92, -41, -106, 111, 58,
		96, 119, -124, 92, 69, 76, -2, -69, 64, 79, -80, -56, 79, 4, 0, 102, 58, -7, -22, 52, 102, -42, 64, 7, 76,
		47, -10, -115, 95, 68, 105, -114, -89, 95, -61, 65, -113, -128, -27, -85, -119, -92, -9, 62, -53, -61, 96,
		-103, 110, 82, 91, -6, -106, -100, -30, -114, -82, 90, -52, -2, 88, -27, 92, 19, 84, -107, -96, 22, 71, -77,
		127, -26, 33, -47, -118, 25, -13, 87, -44, -19, -38, 96, -15, -81, -113, -109, 85, 104, -37, 68, -46, -84,
		108, 105, 119, -12, 83, 116, -63, -90, 113, 94, 119, 10, 68, 107, -88, 36, 101, -29, 124, -93, 94, 29, -64,
		-83, -43, 49, 1, 0, 34, -81, -18, 88, -122, -17, 104, 66, -28, -63, -97, 42, 85, 4, 31, -37, 56, 15, 16,
		-111, 72, 61, -47, 54, 27, -11, -36, 37, -123, 108, -85, -42, 79, 28, 23, 11, -124, -88, -22, -82, -93, 122,
		45, 97, -119, -120, -78, -84, -2, -11, 2, -110, -9, 22, -25, -94, 49, -128, 107, 9, 64, 56, -13, -111, -66,
		66, -116, -1, 101, -127, 23, 123, 112, 6, -124, -109, -71, 111, -10, -15, 79, -66, 81, 85, 69, -79, 58, -82,
		38, -9, -123, 9, -52, -72, 2, 85, -53, -105, 84, -56, 124, 51, -42, -33, 101, 3, 104, -90, -72, -80, 109,
		-72, 61, -55, 15, 18, 67, 74, 49, -63, 21, 106, -128, -74, -10, -91, 125, -15, -120, 51, 7, 34, 12, 47, -30,
		-96, -108, 4, 90, 126, -62, 106, 92, 113, -102, -89, -65, 27, 104, 55, -124, 2, 115, 100, 69, -44, 127, 71,
		29, 108, 29, -103, -37, 102, 57, -13, -81, 119, -79, 109, -55, -115, 69, -32, 65, 39, 120, 14, 71, 80, -21,
		-100, 107, 35, 97, 97, -74, -111, -125, -15, 114, 79, 5, 92, 69, -86, 7, 118, -128, -105, -98, -47, -6, -66,
		-115, 36, -35, 110, 96
	};
	
	/**
	 * Dialog texts: the title pattern, labels, menu commands and HTML patterns, produced by
	 * transforming the byte table and splitting it on "\n$\n". Each use refers to a fixed
	 * position, and menu commands are compared against these exact String instances.
	 */
	String[] strings = StringUtil.splitToArray(MathUtil.transform(encryptedStrings, 25822034),"\n$\n",false);

	// ------ constructors ------
	
	public ParamDialog(Dialog owner, String title, ParameterList paramList) throws xyz.sellevia.api.SelleViaException {
		// Modal, so a caller that shows the dialog waits until OK, Cancel or window close disposes
		// it, then reads isAccepted.
		super(owner, true);
		initialize(title, paramList, null);
	}

	public ParamDialog(Frame owner, String title, ParameterList paramList) throws xyz.sellevia.api.SelleViaException {
		super(owner, true);
		initialize(title, paramList, null);
	}

	private void initialize(String title, ParameterList paramList, DSM dsm) {
		this.params = paramList;
		this.paramCount = params.size();
		this.docInfo = paramList.getOwner();
		this.groupName = docInfo.getAuthor();
		this.subgroupName = docInfo.getVersion();
		this.itemName = docInfo.getLicenseInfo();
		this.dsm = null;
		this.engine = docInfo.engine;
		this.linkHandler = engine;
		this.errorHandler = engine.getHandler();
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEmptyBorder(3,1,1,1));
		Color bgColor = contentPane.getBackground();
		// createTable assigns this.table, which buildDetailPanel and the split weights below rely
		// on, so it must run first.
		JScrollPane paramPanel = new JScrollPane(createTable());
		paramPanel.getViewport().setBackground(bgColor);
		paramPanel.addMouseListener(this); // show popup on mouse operations in scroll pane
		JComponent detailPanel = buildDetailPanel(bgColor);
		// Queued on the event queue, so the template summary is rendered after construction, once
		// the rows exist.
		showDetailsLater(null, false, false);
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, paramPanel, detailPanel);
		splitPane.setBorder(null);
		SwingUtils.trimDividerBorder(splitPane);
		// More rows give the table a larger share of extra height; for example, 8 rows fall in the
		// second band and give 0.65.
		int rowCount = table.getItemCount();
		double splitWeight;
		if (rowCount <= 6)
			splitWeight = 0.55;
		else if (rowCount <= 10)
			splitWeight = 0.65;
		else if (rowCount <= 15)
			splitWeight = 0.75;
		else
			splitWeight = 0.80;
		SwingUtils.setSplitResizeWeight(splitPane, splitWeight, 1.0);
		contentPane.add(splitPane, BorderLayout.CENTER);
		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(contentPane, BorderLayout.CENTER);
		pane.add(buildButtonPanel(), BorderLayout.SOUTH);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		SwingUtils.installEnterHandlers(getContentPane());
		SwingUtils.bindEscapeKey(this);
		setTitle(title != null ? title : StringUtil.format(strings[0],docInfo.getRelativePath()));
		pack();
		// Subtracts three quarters of the visible count using integer division, then clamps the
		// height to 400..700. For example, 20 items with 8 visible give 20 - 6 = 14, and a row
		// height of 18 gives 14*18 + 250 = 502.
		int visItemCount = table.getItemCount() - table.getVisibleItemCount() * 3 / 4;
		int prefHeight = table.getRowHeight() * visItemCount + 250;
		if (prefHeight < 400)
			prefHeight = 400;
		else if (prefHeight > 700)
			prefHeight = 700;
		// The extra default column needs a wider window.
		int prefWidth = table.hasDefaultColumn() ? 510 : 480;
		SwingUtils.fitWindowSize(this, prefWidth, prefHeight, prefWidth, prefHeight);
		SwingUtils.centerWindow(this);
		engine.showMessages(this, false, true);
	}	

	/**
	 * Sets the filter and the group names shown in the details and refreshes them.
	 */
	public final void update(String filter, String groupName, String subgroupName, String itemName) {
		// Ends by queuing the template view (null parameter), so any parameter details on screen
		// are replaced.
		this.filter = filter;
		this.groupName = groupName;
		this.subgroupName = subgroupName;
		this.itemName = itemName;
		showDetailsLater(null, false, false);
	}

	// ------ properties and fields for this dialog ------

	private DataHeaderSection createTable() {
		// The dialog is passed both as owner and as the ValueProvider that supplies default values
		// for rows.
		table = new PopupHandler (this,buildParamList(),this);
		syncTableState();
		table.addListener(this);
		table.getTableHeader().addMouseListener(this);
		table.setSelectionEnabled(true);
		// Three column widths when the default column exists, otherwise two.
		if (table.hasDefaultColumn())
			table.setColumnWidths(new int[]{400,400,75});
		else 
			table.setColumnWidths(new int[]{350,400});
		return this.table;
	}

	/**
	 * Makes two passes over the parameters. The first compiles defaults and conditions and creates
	 * one Property or Option per visible parameter, mapping type index and flag bits to property
	 * options. The second fills the per-index caches and compiles group queries. validateParams
	 * then computes the initial states. Any throwable, including an abort from an error prompt,
	 * leaves through sneakyThrow unchanged.
	 */
	private PropertyTable buildParamList() {
		try {
			this.paramList = new PropertyTable(); // initialize property table
			for (int i=0; i < paramCount; ++i) {
				TemplateParam param = params.get(i);
				if (param.hasDefaultExpr()) { // compile default value expression
					try {
						param.compileDefault(getQueryContext(param));
					}
					catch (TemplateException ex) {
						if (!errorsIgnored) {
							// Prompt result 0 rethrows and aborts building, 2 stops later prompts,
							// and any other value continues with this parameter.
							switch (errorHandler.showOptions(getOwner(), ex, getTitle())) {
								case 0: // abort
									throw ex;
								case 2: // ignore further errors
									errorsIgnored=true;
							}
						}
					}
				}
				if (param.isHidden())
					continue;
				int id = param.index;
				String name = param.getName();
				int options = param.getFlagBits();
				boolean array = param.isArray();
				Property prop;
				// Type 0 becomes an Option rather than a Property. Types 1, 6 and 7 use the query
				// type, type 2 maps flag bits 1, 2 and 4 to options, types 3 and 4 carry a label
				// plus bit 0x20, and type 5 holds enum values with optional labels.
				switch (param.getTypeIndex()) {
					case 0:
						prop = null;                     // null indicates option type
						break;
					case 1:
					case 6:
					case 7:
						prop = new Property (id,name,param.getQueryType(),array);
						break;
					case 2:
						prop = new Property (id,name,1,array);
						prop.setOption(32768,(options & 1) != 0);
						prop.setOption(65536,(options & 2) != 0);
						prop.setOption(262144,(options & 4) != 0);
						break;
					case 3:
					case 4:
						prop = new Property (id,name,param.getQueryType(),(options & 0x20) != 0 ? 1 : 0,array);
						prop.setPropertyValue(3,param.getLabel(),null);
						break;
					case 5: // Enumeration type
						String[] labels;
						prop = new Property (id,name,param.getEnumValues(),array);
						if ((labels = param.getEnumLabels()) != null)
							prop.setProperty(6,labels);
						break;
					default:
						prop = new Property (id,name,1,array);
						break;
				}
				// Enabled type-0 parameters become Option extras carrying the title and count, and
				// are skipped afterwards; disabled type-0 parameters are dropped by the next null
				// check.
				if (param.isEnabled()) {
					if (prop == null) {
						Option opt = new Option (id, name);
						opt.setAlias(param.getTitle());
						opt.setMode(param.getCount());
						paramList.addExtra(opt);
						continue;
					}
					prop.markGroup(true);
					prop.setMode(param.getCount());
				}
				if (prop == null)
					continue;
				// Array parameters take separators and map flag bits 8 and 0x10; non-array types 2
				// to 4 get a value list only when it is non-empty.
				if (array) { // only parameters supporting multiple values
					prop.setSeparators(param.getSeparators());
					prop.setOption(1048576,(options & 8) != 0);
					prop.setOption(4194304,(options & 0x10) != 0);
				}
				else switch (param.getTypeIndex()) { // only parameters supporting list values
					case 2:
					case 3:
					case 4:
						Object[] values;
						if ((values = param.getArrayValue()).length > 0)
							prop.setProperty(5,values); // set the value list
						break;
				}
				// Mode 1 or fixed parameters get option 16, and their current value is not copied;
				// otherwise an existing value is coerced to the row's type.
				if (param.mode == 1 || param.isFixed()) {
					prop.setOption(16, true);
				}		
				else if (param.hasValue()) {
					prop.setValue(prop.coerce(param.getResolvedValue()));
				}
				if (param.hasExpression()) {
					// If compiling fails and the error is ignored, show stays false and option 64
					// is not set.
					boolean show = false;
					try {
						show = param.compileCondition(getQueryContext(param)); // pre-compile the parameter filter
					}
					catch (TemplateException ex) {
						if (!errorsIgnored) {
							switch (errorHandler.showOptions(getOwner(), ex, getTitle())) {
								case 0: // abort
									throw ex;
								case 2: // ignore further errors
									errorsIgnored = true;
							}
						}
					}
					if (show)
						prop.setOption(64, true);
				}
				prop.setAlias(param.getTitle());
				this.paramList.addEntry(prop);
			}
			// Sized paramCount+1 and indexed by param.index, which the state methods below use.
			paramStates = new byte[paramCount+1]; // necessary for dependency checking of conditional filters
			paramsById = new TemplateParam[paramCount+1]; // necessary for dependency checking of conditional filters
			queryStates = new byte[paramCount+1];
			queries = new FlexQuery[paramCount+1]; // declared queries by parameter index
			for (int i=0; i<paramCount; ++i) {
				TemplateParam param = params.get(i);
				int index = param.index;
				// Seeding each slot with the parameter itself marks it as not yet resolved for
				// resolveSource.
				paramsById[index] = param;
				String inq;
				// Only enabled parameters get a group query; a compile error is wrapped with
				// strings[42] and handled by the same three-way prompt.
				if (param.isEnabled() && StringUtil.isNotBlank(inq = param.getGroupCondition())) {
					try {
						queries[index] = this.getQueryContext(param).createQuery(inq,xyz.sellevia.api.flexquery.ValueTypes.BOOLEAN);
					}
					catch (FlexQueryException ex) {
						if (!errorsIgnored) {
							TemplateException ex2 = new TemplateException(ex,param,strings[42]);
							switch (errorHandler.showOptions(getOwner(), ex2, getTitle())) {
								case 0: // abort
									throw ex2;
								case 2: // ignore further errors
									errorsIgnored = true;
							}
						}
					}
				}
			}
			validateParams(this.getOwner());
			return paramList;
		}
		catch (Throwable ex) {
			throw sneakyThrow(ex); // passes template errors on unchanged
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Runs in two phases. It first resets non-ACTIVE states to UNDEFINED and marks compiled
	 * defaults with state 1 for evaluation. It then computes each visible parameter's state and
	 * evaluates its default. A parameter whose state computation throws becomes HIDDEN, and prompt
	 * result 0 rethrows to the caller.
	 */
	private void validateParams(Component owner) throws TemplateException {
		for (int i=0; i<paramCount; ++i) { // reset all parameter states
			TemplateParam param = params.get(i);
			if (param.isDefaultCompiled())
				param.setDefaultState(1);
			int index = param.index;
			if (paramStates[index] != STATE_ACTIVE)
				paramStates[index] = STATE_UNDEFINED; // state is: undetermined yet
			if (param.isEnabled() && queryStates[index] != STATE_ACTIVE)
				queryStates[index] = STATE_UNDEFINED; // query state is: undetermined yet
		}
		// Recursion in computeState may already have filled a parameter's state while a dependant
		// was processed, so only UNDEFINED entries are computed here.
		for (int i=0; i<paramCount; ++i) {
			TemplateParam param = params.get(i);
			if (!param.isHidden()) { 
				int id = param.index;
				byte state = paramStates[id];
				if (state == STATE_UNDEFINED) {
					try {
						state = computeState(param); // determine the state
					}
					catch (TemplateException ex) {
						state = STATE_HIDDEN;
						if (!errorsIgnored) {
							switch (errorHandler.showOptions(owner, ex, getTitle())) {
								case 0: // abort
									throw ex;
								case 2: // ignore further errors
									errorsIgnored = true; 
							}
						}
					}
				}
				// Defaults are evaluated even for hidden parameters; a failure sets default state
				// 0 whether or not it is reported.
				if (param.isDefaultCompiled() && param.getDefaultState() == 1) {
					try { // evaluate the default expressions...
						param.evaluateDefault(getQueryContext(param));
					}
					catch (TemplateException ex) {
						// No report when the parameter is already hidden, by an error or by its
						// condition.
						if (state != STATE_HIDDEN && !errorsIgnored) {
							switch (errorHandler.showOptions(owner, ex, getTitle())) {
								case 0: // abort
									throw ex;
								case 2: // ignore further errors
									errorsIgnored = true; 
							}
						}
						param.setDefaultState(0);
					}
				}
			}
		}
	}

	/**
	 * Makes each row visible exactly when its state is SHOWN and leaves ACTIVE rows alone.
	 * Parameters without a row, such as Option extras or removed rows, are skipped by the null
	 * check.
	 */
	private void syncTableState() {
		for (int i=0; i < paramCount; ++i) {
			TemplateParam param = params.get(i);
			if (param.isHidden())
				continue;
			int index = param.index;
			byte state = paramStates[index];
			PropertyItem item;
			if (state != STATE_ACTIVE) {
				item = this.table.getRowAt(index);
				if (item != null)
					if (item.isVisible() != (state == STATE_SHOWN))
						item.setVisible(!item.isVisible());
			}
		}
	}

	@Override
	public final Object getPropertyValue(int index) { // implementation of ValueProvider interface
		// Rows are numbered from one, so row 1 maps to params.get(0).
		TemplateParam param = params.get(index-1); // map the row (one-based) to the array
		return param.getDefaultValue();
	}

	// ------ property listener methods ------

	@Override
	public final void onPropertyEdited(PropertyEvent ev) {
		// Recomputes every state after an edit; if the user aborts, the dialog is disposed, but
		// the loop below still runs.
		try {
			validateParams(this);
		}
		catch (TemplateException ex) {
			this.dispose();
		}
		for (int i=0; i < paramCount; ++i) { // check for filter dependencies
			TemplateParam param = params.get(i);
			if (param.isHidden())
				continue;
			int index = param.index;
			byte state = paramStates[index];
			PropertyItem row = null;
			// Rows whose visibility changed are toggled and repainted; otherwise a row showing a
			// compiled default is repainted so the freshly evaluated default appears.
			if (state != STATE_ACTIVE && (row = this.table.getRowAt(index)) != null
					&& row.isVisible() != (state == STATE_SHOWN)) {
				row.setVisible(!row.isVisible());
				row.fireUpdate();
			}
			else if (param.isDefaultCompiled()) {
				if (row == null)
					row = this.table.getRowAt(index);
				if (row.isDefaultShown())
					row.fireUpdate(); 
			}
		}
		// Re-renders the selected parameter's details with onInsert set.
		showDetailsLater (this.getSelectedParam(),false,true);
	}

	@Override
	public final void onSelectionChanged(PropertyEvent ev) {
		String name = ev.getPropertyName();
		// Rows are keyed by parameter name, so the event's property name finds the parameter
		// directly.
		TemplateParam param = params.find(name);
		showDetailsLater(param,false,false);
	}

	// ------ additionally implemented interface methods ------

	public final void selectRow (TemplateParam param) { // select the row of the given parameter
		String name = param.getName();
		PropertyItem row;
		// Focuses the row only if the table has one under that name.
		if ((row = this.table.findRowByName(name)) != null)
			row.focus();
	}

	public final TemplateParam getSelectedParam() {
		PropertyItem row;
		// Maps the selected row's key back to its parameter by name; returns null when nothing is
		// selected.
		if ((row = this.table.getSelectedItem()) != null) {
			String key = row.getKey();
			return params.find(key);
		}
		else
			return null;
	}

	// checks the source of parameter for existence and returns possible grandparent source

	private TemplateParam resolveSource(TemplateParam param) {
		int idx = param.index;
		TemplateParam srcParam = paramsById[idx];
		if (srcParam == param) { // parameter didn't compute a source yet?
			if ((srcParam = params.getParent(param)) != null) { // is there a source
				int srcIdx = srcParam.index;
				if (!srcParam.hasCondition() && (queries[srcIdx] == null))
						srcParam = resolveSource(srcParam);
			}
			paramsById[idx] = srcParam;
		}
		return srcParam; // may be null if there is no source
	}

	// evaluates the group condition of a parameter and caches the result
	
	private byte queryState(TemplateParam param) throws TemplateException {
		// Evaluates and caches a parameter's group query on top of its own state. The query is
		// evaluated only when computeState() did not return HIDDEN.
		int idx = param.index;
		// Holds the cached value from an earlier call; validateParams resets it only for enabled
		// parameters.
		byte state = queryStates[idx];
		if (state == STATE_UNDEFINED) {
			state = computeState(param); // check the group conditions...
			if (state != STATE_HIDDEN) {
				// A source that is not hidden yields SHOWN or HIDDEN from its query, or ACTIVE
				// when it has no query. ACTIVE is returned even if the source's own condition gave
				// SHOWN.
				FlexQuery query = queries[idx];
				if (query != null) { // has parameter a valid filter?
					try {
						state = getQueryContext(param).matches(query) ? STATE_SHOWN : STATE_HIDDEN;
					}
					catch (FlexQueryException ex) {
						// HIDDEN is cached before the throw, so a failing query is reported once
						// and not evaluated again.
						queryStates[idx] = STATE_HIDDEN;
						throw new TemplateException(ex,param,strings[42]);
					}
				}
				else
					state = STATE_ACTIVE;
			}
			queryStates[idx] = state;
		}
		return state;
	}

	// evaluates the parent condition, ancestor conditions and the filter condition
	
	private byte computeState (TemplateParam param) throws TemplateException {
		int idx = param.index;
		byte state = paramStates[idx];
		if (state == STATE_UNDEFINED) { // has parameter a valid parent declared?
			TemplateParam parent;
			if ((parent = resolveSource(param)) != null)
				state = queryState(parent);
			else
				state = STATE_ACTIVE;
			if (state != STATE_HIDDEN && param.hasCondition()) {
				try {
					state = param.isSuppressed(getQueryContext(param)) ? STATE_HIDDEN : STATE_SHOWN;
				}
				catch (TemplateException ex) {
					// Cached as HIDDEN before rethrowing, so dependants see the hidden state and do
					// not evaluate this condition again.
					paramStates[idx] = STATE_HIDDEN;
					throw ex;
				}
			}

			paramStates[idx] = state;
		}
		return state;
	}

	/**
	 * The first call creates a query from the template's DSM and registers one TemplateParamImpl
	 * as its context and result. Every call re-points that context at the given parameter, so
	 * nested calls during recursion overwrite each other's target.
	 */
	private xyz.sellevia.api.flexquery.QueryState getQueryContext(TemplateParam param) {
		if (queryContext == null) {
			queryContext = docInfo.getDsm().createQuery(TemplateParamContext.contextClass);
			TemplateParamImpl cont = new TemplateParamImpl(this, (byte)0);
			queryContext.addContext(cont);
			queryContext.setCurrentContext(cont);
			queryContext.setResult(cont);
		}
		((TemplateParamImpl)queryContext.currentContext()).setParam(param);
		return queryContext;
	}

	// ------ the private UI components and event handlers ------

	private JComponent buildDetailPanel(Color bg) {
		// Contrast color against the background, stored as hex for the detail patterns.
		cssStyle = SwingUtils.toHexString(SwingUtils.getContrastColor(bg));
		detailPane = new JEditorPane();
		// The content type comes from the text table; buildDetailsHtml output is rendered with it.
		detailPane.setContentType(strings[7]);
		detailPane.setEditable(false);
		detailPane.setBackground(bg);
		detailPane.setMargin(new Insets(3,3,3,3));
		detailPane.addHyperlinkListener(this);
		detailPane.addMouseListener(this); // show context menu on mouse operations in editor pane

		// Serves as the column header of the detail scroll pane; buildDetailsHtml changes its text
		// to match the selection.
		statusLabel = new JLabel(strings[6],JLabel.CENTER);
		SwingUtils.setPlainFont(statusLabel);
		statusLabel.setForeground(table.getTextColor()); // take same color than table
		statusLabel.addMouseListener(this); // show context menu on mouse operations in label

		JScrollPane detailPanel = new JScrollPane(detailPane);
		SwingUtils.setColumnHeaderComponent(detailPanel,statusLabel);

		// Metal shadow and highlight colors form the beveled borders of the label, the pane and
		// the corner.
		ColorUIResource dark = MetalLookAndFeel.getControlDarkShadow();
		ColorUIResource light = MetalLookAndFeel.getControlHighlight();
		statusLabel.setBorder(SwingUtils.createFourColorBorder(light, light, dark, null));
		detailPanel.setBorder(SwingUtils.createPairBorder(
			SwingUtils.createFourColorBorder(null,null,light,light),
			SwingUtils.createFourColorBorder(dark,dark,dark,dark))
			);
		JPanel corner = new JPanel();
		corner.setBorder(SwingUtils.createFourColorBorder(null, dark, null, null)); 
		detailPanel.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER,corner);
		return detailPanel;
	}

	private void showDetailsLater (TemplateParam param, boolean forced, boolean onInsert) {
		// Runs RefreshTask later on the event dispatch thread, after the current handler has
		// updated states and rows.
		EventQueue.invokeLater(new RefreshTask(this,param,forced,onInsert));
	}

	private static void appendSeparator(StringBuffer out) {
		// Adds ", " only when the buffer is non-empty, so the first item has no leading comma.
		if (out.length() > 0)
			out.append(',').append(' ');
	}

	@Override
	public final void hyperlinkUpdate(HyperlinkEvent ev)
	{
		// Only activation counts. Links starting with "#" scroll within the pane, the selfLink
		// re-renders in forced mode, and other links with a resolvable URL go to the engine.
		// Opening errors are shown, and links without a URL are ignored.
		if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			String link = ev.getDescription().trim();
			if (link.startsWith("#"))
				detailPane.scrollToReference(link.substring(1));
			else if (link.equals(this.selfLink)) 
				showDetailsLater(null, true, false);
			else
			{
				if (ev.getURL() != null)
					try {
						linkHandler.openUrl(ev.getURL(),null);
					}
					catch (Exception ex) {
						errorHandler.showError(this, ex, null);
					}
			}
		}
	}

	/**
	 * Counts non-hidden parameters that have a value type, limited to the given parameter's dotted
	 * children, or all of them when null. For name "a", "a.b" counts, but "ab" and "a" itself do
	 * not. The second number counts visible rows not showing their default. Both are formatted
	 * with strings[27].
	 */
	final String summarize(TemplateParam param) {
		int count = 0;
		int invalid = 0;
		String name = null;
		int nameLen = 0;
		if (param != null) {
			name = param.getName();
			nameLen = name.length();
		}
		for (int i=0; i < paramCount; ++i) {
			TemplateParam par = params.get(i);
			String parName;
			if (!par.isHidden() && (nameLen <= 0 || ((parName = par.getName()).startsWith(name) && parName.length() != nameLen && parName.charAt(nameLen) == '.')))
				if (par.hasValueType()) {
					++count;
					int index = par.index;
					PropertyItem row;
					if ((row = this.table.getRowAt(index)) != null)
						if (row.isVisible() && !row.isDefaultShown())
							++invalid;
				}
		}
		return StringUtil.format(strings[27],String.valueOf(count),String.valueOf(invalid));
	}

	// builds the HTML text shown in the detail pane for the given parameter (or the template if null)

	String buildDetailsHtml(TemplateParam param, boolean forced) {
		StringBuffer out = new StringBuffer();
		StringBuffer buf = new StringBuffer();
		if (param == null) {
			int kind;
			// The license block appears only for templates the user does not own with permission 0
			// or 1; forced mode appends details instead of the selfLink.
			if (!docInfo.isOwnerTemplate() && ((kind = docInfo.getPermission()) == 0 || kind == 1)) {
				StringBuffer header = new StringBuffer();
				header.append(docInfo.getLicenseNotice(null, true));
				if (forced) {
					header.append(' ');
					header.append(docInfo.getLicenseDetails(null, true));
				}
				else {
					if (selfLink == null)
						selfLink = StringUtil.format(strings[9], String.valueOf(hashCode()));
					StringUtil.formatInto(header, strings[10], selfLink);
				}
				StringUtil.formatInto(out, strings[8], docInfo.getLicenseTitle(), header.toString());
			}
			out.append(strings[13]);
			StringUtil.formatInto(out, strings[14], strings[25], summarize(null), cssStyle);
			out.append(strings[15]);
			if (filter != null)
				out.append(PathUrlUtil.expandDocIncludes(filter, docInfo.getUrl()));
			else
				out.append(docInfo.getDescription());
			statusLabel.setText(strings[6]);
		}
		else {
			if (param.getTypeIndex() == 0) {
				statusLabel.setText(strings[4]);
				out.append(strings[13]);
				StringUtil.formatInto(out, strings[14], strings[17], param.getName(), cssStyle);
			}
			else {
				statusLabel.setText(strings[param.isEnabled() ? 5 : 3]);
				if (param.mode == 1) {
					StringBuffer source = new StringBuffer();
					StringUtil.formatInto(source, strings[11], TemplateStrings.escape(docInfo.getLocation(), true));
					source.append(' ');
					engine.appendLicenseInfo(source, docInfo.getLicensees()[0], true);
					StringUtil.formatInto(out, strings[8], strings[12], source.toString());
				}
				out.append(strings[13]);
				int options = param.getFlagBits();
				StringUtil.formatInto(out, strings[14], strings[18], param.getName(), cssStyle);
				if (param.isArray()) {
					StringUtil.formatInto(buf, strings[19], Constants.typeNames[param.getTypeIndex()]);
					StringUtil.formatInto(out, strings[14], strings[20], buf.toString(), cssStyle);
					String seps = param.getSeparators();
					int length = seps.length();
					// Moves the newline separator to the end; for example, ",\n;" becomes ",;\n",
					// listed as ',', ';' and strings[22].
					if (seps.indexOf('\n') >= 0) { // list the newline separator last
						buf.setLength(0);
						for (int i=0; i < length; ++i) {
							char ch;
							if ((ch = seps.charAt(i)) != '\n')
								buf.append(ch);
						}
						buf.append('\n');
						length = (seps = buf.toString()).length();
					}
					buf.setLength(0);
					for (int i=0; i < length; ++i) {
						appendSeparator(buf);
						char ch;
						if ((ch = seps.charAt(i)) == '\n')
							buf.append(strings[22]);
						else
							buf.append('\'').append(ch).append('\'');
					}
					StringUtil.formatInto(out, strings[14], strings[21], buf.toString(), cssStyle);
					// Flag bit 0x10 adds an escape list: each non-whitespace separator as "\x",
					// then "\n" and "\\", which are always listed.
					if ((options & 0x10) != 0) {
						buf.setLength(0);
						for (int i=0; i < length; ++i) {
							char ch;
							if (!Character.isWhitespace(ch = seps.charAt(i))) {
								buf.append('"').append('\\').append(ch).append('"');
								appendSeparator(buf);
							}
						}
						buf.append('"').append('\\').append('n').append('"');
						appendSeparator(buf);
						buf.append('"').append('\\').append('\\').append('"');
						StringUtil.formatInto(out, strings[14], strings[23], buf.toString(), cssStyle);
					}
				}
				else
					StringUtil.formatInto(out, strings[14], strings[20], Constants.typeNames[param.getTypeIndex()], cssStyle);
				// Booleans list TRUE and FALSE, and enums their values; the value equal to the
				// default is wrapped with strings[16], and string values are quoted.
				Serializable[] values = null;
				switch (param.getTypeIndex()) {
					case 1:
						values = new Boolean[]{Boolean.TRUE, Boolean.FALSE};
						break;
					case 5:
						values = param.getEnumValues();
						break;
				}
				if (values != null && values.length > 0) {
					buf.setLength(0);
					Object defaultValue = param.getDefaultValue();
					for (int i=0; i < values.length; ++i) {
						if (i > 0)
							buf.append(", ");
						Serializable value;
						if ((value = values[i]) instanceof String)
							buf.append('"');
						if (value != null && value.equals(defaultValue))
							StringUtil.formatInto(buf, strings[16], String.valueOf(value));
						else
							buf.append(String.valueOf(value));
						if (value instanceof String)
							buf.append('"');
					}
					StringUtil.formatInto(out, strings[14], strings[24], buf.toString(), cssStyle);
				}
			}
			if (param.isEnabled())
				StringUtil.formatInto(out, strings[14], strings[26], summarize(param), cssStyle);
			out.append(strings[15]);
			out.append(param.getDescription());
		}
		// Produces the group, then strings[48] and the subgroup, then the item, separated by
		// commas; when the group is empty only the item is shown and the subgroup is dropped.
		if (groupName.length() > 0 || itemName.length() > 0) {
			buf.setLength(0);
			if (groupName.length() > 0) {
				buf.append(groupName);
				if (subgroupName.length() > 0) {
					appendSeparator(buf);
					buf.append(strings[48]).append(' ').append(subgroupName);
				}
				if (itemName.length() > 0) {
					appendSeparator(buf);
					buf.append(itemName);
				}
			}
			else
				buf.append(itemName);
			StringUtil.formatInto(out, strings[47], buf.toString());
		}
		return out.toString();
	}
	
	// ------ button handlers ------

	private JPanel buildButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.setBorder(BorderFactory.createEmptyBorder(4,2,2,2));
		okButton = new JButton(strings[28]);
		okButton.addActionListener(this);
		panel.add(okButton);
		cancelButton = new JButton(strings[29]);
		cancelButton.addActionListener(this);
		panel.add(cancelButton);
		SwingUtils.equalizePairWidths(okButton,cancelButton);
		// Making OK the default button lets Enter accept the dialog.
		getRootPane().setDefaultButton(okButton);
		return panel;
	}

	/**
	 * With a row, it adds items to show the row's value, clear it, remove a composite row and
	 * clear all, each enabled by the row's flags. Without a row it adds one refresh item. The last
	 * item is enabled only while a row is selected.
	 */
	final JPopupMenu buildPopupMenu(PropertyItem row) {
		JMenuItem item;
		JPopupMenu menu = new JPopupMenu();
		if (row != null) {
			menu.add(item = new JMenuItem(strings[30]));
			item.setActionCommand(strings[30]);
			item.addActionListener(this);
			item.setEnabled(row.isTyped() && !row.isNoValue());
			menu.addSeparator();
			menu.add(item = new JMenuItem(strings[31]));
			item.setActionCommand(strings[31]);
			item.addActionListener(this);
			item.setEnabled(!row.isDefaultShown() && !row.isNoValue());
			menu.add(item = new JMenuItem(strings[32]));
			item.setActionCommand(strings[32]);
			item.addActionListener(this);
			item.setEnabled(row.isComposite() && this.table.containsName(row.getKey()));
			menu.add(item = new JMenuItem(strings[33]));
			item.setActionCommand(strings[33]);
			item.addActionListener(this);
			menu.addSeparator();
		}
		else {
			menu.add(item = new JMenuItem(strings[35]));
			item.setActionCommand(strings[35]);
			item.addActionListener(this);
			menu.addSeparator();
		}
		menu.add(item = new JMenuItem(strings[34]));
		item.setActionCommand(strings[34]);
		item.addActionListener(this);
		item.setEnabled(this.table.getSelectedRow() >= 0);
		return menu;
	}

	@Override
	public final void mouseClicked(MouseEvent ev) {
		;
	}

	@Override
	public final void mouseEntered(MouseEvent ev) {
		;
	}

	@Override
	public final void mouseExited(MouseEvent ev) {
		;
	}

	@Override
	public final void mousePressed(MouseEvent ev) {
		// Popup triggers fire on press on some platforms and on release on others, so both
		// handlers check.
		if (ev.isPopupTrigger())
			SwingUtils.showPopupWithinScreen(buildPopupMenu(null), ev.getComponent(), ev.getX(), ev.getY());
	}

	@Override
	public final void mouseReleased(MouseEvent ev) {
		if (ev.isPopupTrigger())
			SwingUtils.showPopupWithinScreen(buildPopupMenu(null), ev.getComponent(), ev.getX(), ev.getY());
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {

		Object src;
		if ((src=ev.getSource()) == this.okButton) {

			// Commits any cell still being edited so its value is included in the write-back.
			this.table.commitEditing();
			// Each row's value replaces the parameter's binding; a missing value, or one that
			// setValue rejects, clears the binding.
			for (Property item: (java.util.Collection<Property>) paramList.getEntries()) {
				TemplateParam p = this.params.find(item.getName());
				if (item.hasValue()) { // replace previous bindings by the new ones...
					try {
						p.setValue(item.getValueOrDefault());
					}
					catch (Exception e2) {
						p.clearValue();
					}
				}
				else
					p.clearValue();
			}

			for (Option opt: (java.util.Collection<Option>) paramList.getExtras()) { 
				int count = opt.getMode();
				TemplateParam p = this.params.find(opt.getName());
				// Option counts are written back only when they differ from the parameter's
				// current count.
				if (count != p.getCount())
					p.setCount(count);
			}

			this.accepted = true;
			this.dispose();
		}
		else if (src == this.cancelButton) {
			this.dispose();
		}
		else {
			String cmd;
			// Reference comparison works because each menu item was given the same String instance
			// from strings as its action command.
			if ((cmd=ev.getActionCommand()) == strings[30]) {
				PropertyItem item;
				if ((item = this.table.getSelectedItem()) != null)
					item.setShowDefault(false);
			}
			else if (cmd == strings[31]) {
				PropertyItem item;
				if ((item = this.table.getSelectedItem()) != null)
					item.clear(true);
			}
			else if (cmd == strings[32]) {
				PropertyItem item;
				if ((item = this.table.getSelectedItem()) != null && item.isComposite()) {
					String key = item.getKey();
					StringBuffer text = new StringBuffer();
					text.append(strings[37]).append('\n');
					text.append(strings[item.isTyped() ? 38 : 39]).append('\n').append('\n');
					text.append(strings[41]);
					// The confirmation text joins three entries with newlines and is formatted
					// with the row's label and key.
					if (JOptionPane.showConfirmDialog(this,
							StringUtil.format(text.toString(),item.getLabel(),key), strings[36],
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
						// After removal the states are recomputed and the rows resynced; an abort
						// disposes the dialog, but the resync still runs.
						this.table.removeRow(item.getKey());
						try {
							validateParams(this);
						}
						catch (TemplateException ex) {
							this.dispose();
						}
						syncTableState();
						this.table.refresh();
					}
				}
			}
			else if (cmd == strings[33]) {
				StringBuffer buf = new StringBuffer();
				buf.append(strings[40]).append('\n').append('\n');
				buf.append(strings[41]);
				if (JOptionPane.showConfirmDialog(this,buf.toString(),strings[36],
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					// Clears every row's value after confirmation, then revalidates and resyncs
					// like removal.
					this.table.clearModel();
					try {
						validateParams(this);
					}
					catch (TemplateException ex) {
						this.dispose();
					}
					syncTableState();
					this.table.refresh();
				}			
			}
			else if (cmd == strings[34]) {
				// Clears the selection and moves focus to the detail pane, then shows the template
				// view.
				this.table.clearSelection();
				detailPane.requestFocus();
				this.showDetailsLater(null,false,false);
			}
			else if (cmd == strings[35]) {
				// Re-renders the selected parameter with onInsert set, the same mode
				// onPropertyEdited uses.
				this.showDetailsLater(this.getSelectedParam(),false,true);
			}
		}
	}



	/**
	 * True only if the dialog was closed with OK.
	 */
	public final boolean isAccepted() {
		return this.accepted;
	}
}
