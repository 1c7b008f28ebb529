/*
 * Builds the assistant's reference browser. The left side is a tree of topics: object model,
 * functions, template parameters, stock sections, element types and three builder panels. The
 * right side holds either the selected node's own panel or an HTML pane with its description.
 * Selecting a node swaps the right side and queues a PageLoadTask, and expanding a node first
 * calls its loadChildren. Tree popups list the node's source names, where choosing one copies it
 * and closes the dialog, plus display toggles held in static fields shared by all panels. Template
 * and stock-section folders can be rebuilt later by public methods that also walk parent panels.
 */
package xyz.sellevia.d.assistant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ToolTipManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import xyz.sellevia.api.MessageHandler;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.util.UrlOpener;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.SchemaElementType;
import xyz.sellevia.dsm.UnionType;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.ParameterList;
import xyz.sellevia.element.StockSections;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.expr.CategoryNode;
import xyz.sellevia.expr.FlexQueryLibrary;
import xyz.sellevia.expr.FunctionSignature;
import xyz.sellevia.expr.PropertyInfo;
import xyz.sellevia.expr.TypeInfo;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.ToolTipTree;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.ResourceCache;
import xyz.sellevia.util.property.Settings;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

public final class ReferenceTreePanel
		extends JPanel
		implements ActionListener, HyperlinkListener,
					TreeSelectionListener, TreeWillExpandListener {

	/**
	 * Next panel up the chain walked by rebuildTemplateNodes and rebuildStockSections; null ends
	 * the walk.
	 */
	ReferenceTreePanel parent = null;
	TemplateFrame      context;
	/**
	 * Element type whose entries start expanded under All Element Types; for a UnionType, each
	 * member is expanded instead.
	 */
	private Element2   selectedObject;

	ResourceCache      resources;
	FlexQueryLibrary   objectModel;
	/**
	 * Context classes passed to every objectModel query that builds the object model and function
	 * nodes.
	 */
	Class[]            classes;

	/**
	 * Category tree built in buildFunctionNodes, kept after its subcategories are added under By
	 * Category.
	 */
	CategoryNode       functions;

	JSplitPane         splitPane;

	/**
	 * Share of the width given to the tree; used as the split pane's resize weight and updated by
	 * saveDividerRatio.
	 */
	double             dividerRatio = 0.39;
	Dimension          preferredSize = null;

	ToolTipTree        tree;
	/**
	 * Null until the constructor creates it, so the rebuild methods can run during construction
	 * without notifying a model.
	 */
	DefaultTreeModel   treeModel = null;
	private AssistantNode rootNode;
	private AssistantNode templateNode;
	private AssistantNode stockNode;
	AssistantNode      elementTypesNode;
	AssistantNode      allElementTypesNode;
	AssistantNode      elementTypeHierarchyNode;

	/**
	 * Node whose page or panel is shown; null when nothing is selected. isSelectionValid and
	 * getSelectedLabel expect it to be set.
	 */
	AssistantNode      selectedNode = null;
	
	/**
	 * Word put before each source name in the tree popup; setSelectedObject sets it to Select.
	 */
	String             actionVerb = null;
	/**
	 * Position, in the node's source-name list, of the name chosen from the popup; reset to 0 on
	 * each selection change.
	 */
	private int        selectedIndex = 0;

	/**
	 * Static, so toggling either flag from any panel's popup changes it for all panels.
	 */
	static boolean     highlightInherited = true;
	static boolean     showDerivedTypes   = true;

	JEditorPane        editorpane;
	private JScrollPane editorScroll;
	private MessageHandler errorReporter;
	private UrlOpener  linkHandler;


	/**
	 *  Constructs a reference navigation tree.
	 *
	 *  @param context      the template frame supplying resources and functions
	 *  @param selected     the initially selected element type
	 */
	public ReferenceTreePanel(final TemplateFrame context,
							  final Element2 selected) {
		super(new BorderLayout());
		this.context = context;
		this.selectedObject = selected;
		this.resources = context.getMessages();
		this.objectModel = (FlexQueryLibrary)context.getFunctions();
		this.classes = context.getDsm().getContextClasses();
		
		setBorder(new CompoundBorder(SwingUtils.createBlankBorder(), new EmptyBorder(2, 2, 2, 2)));
		
		final ReferenceTreePanel self = this;
		Element2 initial = selected;

		// Children are added in a fixed order that the rebuild methods depend on: object model at
		// index 0 and functions at 1, so template parameters insert at 2 and stock sections at 2
		// or 3.
		rootNode = new AssistantNode(self);
		buildGomNodes();
		buildFunctionNodes();
		templateNode = new AssistantNode(this, "Template Parameters",
				"/xyz/sellevia/resources/doc/refs/ea_template_parameters.htm");
		// Attaches the template folder only if the template has parameters; since treeModel is
		// still null, no model event is sent.
		rebuildTemplateNodes();
		stockNode = new AssistantNode(this, "Stock-Sections",
				"/xyz/sellevia/resources/doc/refs/ea_stock_sections.htm");
		rebuildStockSections();
		buildElementTypeNodes(initial);
		rootNode.add(new AssistantNode(this,
			"Location Path Builder",         new LocationPathPanel(this)));
		rootNode.add(new AssistantNode(this,
			"Location Rule Builder",         new LocationRulePanel(this)));
		rootNode.add(new AssistantNode(this,		
			"Subexpression Editor",          new SubexprEditorPanel(this)));

		// With asksAllowsChildren true, a node counts as a leaf only if it disallows children, so
		// unloaded nodes still show an expand handle until treeWillExpand loads them.
		treeModel = new DefaultTreeModel(rootNode, true);
		tree = new ToolTipTree(treeModel);

		Icon expanded = resources.getIcon("xyz/sellevia/icons/expanded.gif");
		Icon collapsed = resources.getIcon("xyz/sellevia/icons/collapsed.gif");
		// Custom expand icons are used only if both load; otherwise the look and feel's pair
		// stays.
		if(expanded != null && collapsed != null) {
			BasicTreeUI treeUI = (BasicTreeUI)tree.getUI();
			treeUI.setExpandedIcon(expanded);
			treeUI.setCollapsedIcon(collapsed);
		}
		tree.putClientProperty("JTree.lineStyle", "None");
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// A click count of 100 keeps double-clicks from expanding or collapsing a node.
		tree.setToggleClickCount(100);
		tree.setCellRenderer(new NodeRenderer(this));
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);
		tree.addTreeWillExpandListener(this);
		tree.addMouseListener(new TreeMouseListener(this));
		tree.addKeyListener(new TreeKeyListener(this));
		// Tree tooltips appear only after the component is registered with the shared manager.
		ToolTipManager.sharedInstance().registerComponent(tree);
		JScrollPane treePane = new JScrollPane(tree);
		
		Color bg = getBackground();

		editorpane = new JEditorPane();
		editorpane.setContentType("text/html");
		editorpane.setEditable(false);
		editorpane.setBackground(bg);
		editorpane.setMargin(new Insets(4, 4, 4, 4));
		editorpane.addMouseListener(new EditorMouseListener(this));
		editorpane.addHyperlinkListener(this);
		DocumentEngine opener;
		// The document engine serves as the opener for activated links, and its handler reports
		// link failures.
		this.linkHandler = (opener = context.getEngine());
		this.errorReporter = (context.getEngine()).getHandler();

		editorScroll = new JScrollPane(editorpane);
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				treePane, editorScroll);
		SwingUtils.trimDividerBorder(splitPane);
		add(splitPane, BorderLayout.CENTER);
		splitPane.setBorder(null);
		((JComponent)splitPane.getTopComponent()).setPreferredSize(new Dimension(0, 0));
		((JComponent)splitPane.getBottomComponent()).setPreferredSize(new Dimension(0, 0));
		// The zero preferred sizes set just above leave all of the width as extra space for this
		// resize weight to split, so the divider starts at dividerRatio of the width.
		splitPane.setResizeWeight(dividerRatio);
		// ResizeListener restores dividerRatio as the weight on each resize.
		splitPane.addComponentListener(new ResizeListener(this));
	}

// Configuring & accessing the component -------------------------------------

	final void setSelectedObject(Element2 object) {
		// Re-applies the ratio, which saveDividerRatio may have changed since the last call.
		splitPane.setResizeWeight(dividerRatio);
		// Expanded flags on All Element Types are recomputed only when the object changes; Element
		// Type Hierarchy entries are left as they are.
		if(selectedObject != object) {
			selectedObject = object;
			
			ReferenceTreePanel self = this;
			ElementNode node;
			// A union expands every element it contains; any other object expands only the entry
			// for that same instance, compared by identity.
			if(self.selectedObject instanceof UnionType) {
				UnionType c = (UnionType)self.selectedObject;
				final Enumeration enumeration = self.allElementTypesNode.children();
				while(enumeration.hasMoreElements()) {
					node = (ElementNode)enumeration.nextElement();
					node.setExpanded(c.containsMember(node.getElement()));
				}
			}
			else {
				final Enumeration enumeration = self.allElementTypesNode.children();
				while(enumeration.hasMoreElements()) {
					node = (ElementNode)enumeration.nextElement();
					node.setExpanded(node.getElement() == self.selectedObject);
				}
			}
		}
		// Set on every call, replacing any verb given earlier through setActionVerb.
		actionVerb = "Select";
	}

	final void setActionVerb(String verb) {
		actionVerb = verb;
	}

	final void saveDividerRatio() {
		// The ratio is taken against the width minus the divider. For example, a width of 810 with
		// a divider size of 10 leaves 800, so a location of 312 gives 0.39.
		final double textwidth = (splitPane.getWidth() -
			splitPane.getDividerSize());
		// Skipped before layout, when the width doesn't exceed the divider size; ratios of 0, 1 or
		// beyond keep the previous value.
		if(textwidth > 0) {
			final double ratio = splitPane.getDividerLocation() / textwidth;
			if(ratio > 0.0 && ratio < 1.0) {
				dividerRatio = ratio;
			}
		}
	}

// Tree node builder methods -------------------------------------------------

	/**
	 *  Appends the functions accepted by the given modifier options to the
	 *  parent node. Consecutive functions with the same name are put into
	 *  one group node; a single function gets a node of its own.
	 *
	 *  @param parent     the parent node to which to append the function
	 *                    groups or single functions
	 *  @param functions  a sequential list of functions
	 *  @param include    modifier options a function is checked against
	 *  @param match      how the <code>include</code> options must match
	 */
	final void groupChildren(final AssistantNode parent, final List functions,
							 final int include, final int match) {
		// One list is reused for each run of equal names and is emptied by flushGroup.
		List group = new ArrayList();
		FunctionSignature method;
		String name = null;
		Iterator iterator = functions.iterator();
		while(iterator.hasNext()) {
			method = (FunctionSignature)iterator.next();
			// Functions that fail the modifier check are skipped without ending the current run,
			// so equal names on either side of them still share a group.
			if(method.hasModifiers(include, match)) {
				final String s = method.getName();
				// Only adjacent equal names are grouped. For abs, max, max, min the result is abs,
				// a GroupNode of the two max, then min; a later max would start a new node.
				if(name != null && !name.equals(s)) {
					flushGroup(parent, group, include, match);
				}
				name = s;
				group.add(method);
			}
		}
		// Flushes the last run; an empty list adds nothing.
		flushGroup(parent, group, include, match);
	}

	/**
	 * Turns the collected run into one node under parent: a GroupNode for two or more functions, a
	 * MethodNode for one. It then clears the list for the next run.
	 */
	private void flushGroup(final AssistantNode parent, final List group,
							final int include, final int match) {
		int size = group.size();
		if(size > 0) {
			if(size > 1) {
				parent.add(new GroupNode(this, (FunctionSignature[])group.toArray(
					new FunctionSignature[size]), include, match));
			}
			else {
				parent.add(new MethodNode(this, (FunctionSignature)group.get(0),
										  include, match));
			}
		}
		group.clear();
	}

	/**
	 * Adds Functions with two children. By Category holds one FunctionNode per top-level category
	 * of the category tree. All Functions holds the flat list, grouped by name through
	 * groupChildren.
	 */
	private void buildFunctionNodes() {
		AssistantNode folder;

		AssistantNode functionsNode = new AssistantNode(this, "Functions",
				"/xyz/sellevia/resources/doc/refs/ea_functions.htm");
		AssistantNode group = new AssistantNode(this, "By Category",
				"/xyz/sellevia/resources/doc/refs/ea_functions_by_category.htm");

// Category Grouping ----------

		functions = objectModel.buildCategoryTree(classes, 0, 1);
		CategoryNode category;
		folder = group;
		Iterator iterator = functions.getSubCategories().iterator();
		while(iterator.hasNext()) {
			category = (CategoryNode)iterator.next();
			folder.add(new FunctionNode(this, category, 0, 1));
		}
		functionsNode.add(group);

// Global Collection Grouping ----------

		folder = new AssistantNode(this, "All Functions",
				"/xyz/sellevia/resources/doc/refs/ea_all_functions.htm");
		groupChildren(folder,
			objectModel.listFunctions(classes),
			0, 1);
		functionsNode.add(folder);

// ----------

		rootNode.add(functionsNode);
	}

	/**
	 * Adds Generator Object Model: an optional Object Types folder first, then one ObjectModelNode
	 * per property listed for GOMContext.CLASS.
	 */
	private void buildGomNodes() {
		AssistantNode gomNode = new AssistantNode(this, "Generator Object Model",
				"/xyz/sellevia/resources/doc/gom/doc.htm");
		buildObjectTypeNodes(gomNode);
		PropertyInfo property;
		Iterator iterator = objectModel.listProperties(
			GOMContext.CLASS, classes, false).iterator();
		while(iterator.hasNext()) {
			property = (PropertyInfo)iterator.next();
			gomNode.add(new ObjectModelNode(this, property));
		}
		rootNode.add(gomNode);
	}

	private void buildObjectTypeNodes(final AssistantNode gomNode) {
		AssistantNode node = new AssistantNode(this, "Object Types");
		TypeInfo typeinfo;
		Iterator iterator = objectModel.listConstructors(classes).iterator();
		while(iterator.hasNext()) {
			typeinfo = (TypeInfo)iterator.next();
			node.add(new ClassNode(this, typeinfo));
		}
		// Object Types is attached only when at least one constructor type was listed.
		if(node.getChildCount() > 0) {
			gomNode.add(node);
		}
	}

	/**
	 * Mirrors the template's parameters under Template Parameters, first for this panel and then
	 * for each parent panel. Groups become nested nodes following their dotted names, and
	 * qualifying entries become leaves under their deepest enclosing group.
	 */
	public final void rebuildTemplateNodes() {

		int nameLength, groupSize, i, j, depth, groupNameLength;
		String entryName, groupName;
		TemplateParam entry, groupParam;
		TemplateParamNode child;

		for(ReferenceTreePanel treePanel = this; ; treePanel = treePanel.parent) {

			final ParameterList parameters =
				treePanel.context.getTemplate().getParameters();

			// The old child count decides below whether the folder must be inserted (0) or only
			// have its subtree refreshed.
			final int childCount = treePanel.templateNode.getChildCount();
			// With no parameters the folder is emptied and detached. Returning here ends the whole
			// walk, so parent panels are not visited in this case.
			if(parameters.size() == 0) {
				if(childCount != 0) {
					treePanel.templateNode.removeAllChildren();
					treePanel.templateNode.removeFromParent();
					if(treePanel.treeModel != null) {
						treePanel.treeModel.nodeStructureChanged(treePanel.rootNode);
					}
				}
				return;
			}
			else {
				treePanel.templateNode.removeAllChildren();
				List groups = parameters.getGroups();
				groupSize = groups.size();
				// cache holds the chain of groups enclosing the current entry, outermost first.
				// nodes[d] is the tree node at depth d, with nodes[0] the folder; groupSize + 1
				// slots cover nesting through every group.
				Vector cache = new Vector(groupSize);
				AssistantNode[] nodes = new AssistantNode[groupSize + 1];
				nodes[0] = treePanel.templateNode;
				Iterator iterator = parameters.getEntries();
				while(iterator.hasNext()) {
					entry = (TemplateParam)iterator.next();
					nameLength = (entryName = entry.getName()).length();
					depth = 0;
					for(i = 0; i < groupSize; i++) {
						groupParam = (TemplateParam)groups.get(i);
						groupNameLength = (groupName = groupParam.getName()).length();
						// the parameter lies within each group whose name is a dotted prefix of its own
						if(entryName.startsWith(groupName) && (nameLength == groupNameLength ||
															entryName.charAt(groupNameLength) == '.')) {
							// A group not yet on the chain is cut back to the current depth,
							// pushed, and given a node under the current deepest one. A group
							// already on the chain resets depth to just below it. For groups a and
							// a.b with entries a.b.c then a.d: a.b.c creates a, then a.b, and
							// lands at depth 2; a.d finds a at index 0, so depth becomes 1 and the
							// entry goes under a.
							if((j = cache.indexOf(groupParam)) < 0) {
								cache.setSize(depth);
								cache.add(groupParam);
								child = new TemplateParamNode(treePanel, groupParam);
								nodes[depth].add(child);
								depth++;
								nodes[depth] = child;
							}
							else depth = j + 1;
						}
					}
					// Drops deeper groups left over from the previous entry, so the chain matches
					// this entry before the next one is placed.
					cache.setSize(depth);
					// Only entries whose isEnabled returns false get a leaf.
					if(!entry.isEnabled()) {
						child = new TemplateParamNode(treePanel, entry);
						nodes[depth].add(child);
					}
				}
				// A folder that had no children is inserted at index 2, after the object model and
				// functions; otherwise only its subtree is reported changed.
				if(childCount == 0) {
					treePanel.rootNode.insert(treePanel.templateNode, 2);
					if(treePanel.treeModel != null) {
						treePanel.treeModel.nodeStructureChanged(treePanel.rootNode);
					}
				}
				else {
					if(treePanel.treeModel != null) {
						treePanel.treeModel.nodeStructureChanged(treePanel.templateNode);
					}
				}
			}
			if(treePanel.parent == null) break;
		}
	}

	/**
	 * Rebuilds Stock-Sections with one StockSectionNode per child of the context's stock sections,
	 * for this panel and its parents. The folder is detached when there are no stock sections; as
	 * in rebuildTemplateNodes, that case returns without visiting parents.
	 */
	public final void rebuildStockSections() {

		for(ReferenceTreePanel treePanel = this; ; treePanel = treePanel.parent) {

			final StockSections group = treePanel.context.getStockSections();

			final int childCount = treePanel.stockNode.getChildCount();
			final int size;
			if((size = group.getChildCount()) == 0) {
				if(childCount != 0) {
					treePanel.stockNode.removeAllChildren();
					treePanel.stockNode.removeFromParent();
					if(treePanel.treeModel != null) {
						treePanel.treeModel.nodeStructureChanged(treePanel.rootNode);
					}
				}
				return;
			}
			else {
				treePanel.stockNode.removeAllChildren();
				List groups = group.getChildren();
				int i;
				for(i = 0; i < size; i++) {
					treePanel.stockNode.add(new StockSectionNode(treePanel,
						(AbstractStockSection)groups.get(i)));
				}
				if(childCount == 0) {
					// Goes right after Template Parameters: index 3 if that folder has children,
					// otherwise 2.
					treePanel.rootNode.insert(treePanel.stockNode,
						(treePanel.templateNode.getChildCount() == 0) ? 2 : 3);
					if(treePanel.treeModel != null) {
						treePanel.treeModel.nodeStructureChanged(treePanel.rootNode);
					}
				}
				else {
					if(treePanel.treeModel != null) {
						treePanel.treeModel.nodeStructureChanged(treePanel.stockNode);
					}
				}
			}
			if(treePanel.parent == null) break;
		}
	}

	/**
	 * Builds Element Types with two sorted collections. All Element Types holds one ElementNode
	 * per schema element type. Element Type Hierarchy starts from the default root or, if there is
	 * none, from the concrete types.
	 */
	private void buildElementTypeNodes(final Element2 selected) {
		elementTypesNode = new AssistantNode(this, "Element Types", new String[] {
				"/xyz/sellevia/resources/doc/refs/ea_element_types.htm",
				"dsm_type_info"
		});

// All-Elements Collection ----------

		List cache = new Vector();
		SchemaElementType element;
		int size, i;
		SchemaElementType[] elements = context.getDsm().getElementTypes();
		size = elements.length;

		allElementTypesNode = new AssistantNode(this, "All Element Types", new String[] {
			"/xyz/sellevia/resources/doc/refs/ea_all_element_types.htm",
			"dsm_type_info"
		});

		// The last ElementNode argument uses the same test that setSelectedObject later passes to
		// setExpanded: union membership, or identity with the selected type.
		if(selected instanceof UnionType) {
			UnionType union = (UnionType)selected;
			for(i = 0; i < size; i++) {
				element = elements[i];
				cache.add(new ElementNode(this, element, true, union.containsMember(element)));
			}
		}
		else {
			for(i = 0; i < size; i++) {
				element = elements[i];
				cache.add(new ElementNode(this, element, true, (element == selected)));
			}
		}
		// Collections.sort needs ElementNode to be Comparable. The list is a Vector, so its
		// elements() enumeration can be used below.
		Collections.sort(cache);
		Enumeration enumeration = ((Vector)cache).elements();
		while(enumeration.hasMoreElements()) {
			allElementTypesNode.add((MutableTreeNode)enumeration.nextElement());
		}
		elementTypesNode.add(allElementTypesNode);

// Schema Hierarchy Collection ----------

		elementTypeHierarchyNode = new AssistantNode(this, "Element Type Hierarchy", new String[] {
			"/xyz/sellevia/resources/doc/refs/ea_element_type_hierarchy.htm",
			"dsm_type_info",
			"/xyz/sellevia/resources/doc/refs/abstract_et.htm"
		});

		// The same list is reused for the hierarchy roots.
		cache.clear();
		Element2 root;
		if((root = context.getDsm().getDefaultRoot()) != null) {
			cache.add(new ElementNode(this, root, false, false));
		}
		else {
			Element2 type;
			for(i = 0; i < size; i++) {
				type = elements[i];
				// Without a default root, primary, interface, enum, abstract and expandable types
				// are not used as roots.
				if(type.isPrimary() || type.isInterface() || type.isEnum() || type.isAbstract() || type.isExpandable()) continue;
				cache.add(new ElementNode(this, type, false, false));
			}
		}

		Collections.sort(cache);
		enumeration = ((Vector)cache).elements();
		while(enumeration.hasMoreElements()) {
			elementTypeHierarchyNode.add((MutableTreeNode)enumeration.nextElement());
		}
		elementTypesNode.add(elementTypeHierarchyNode);

// ----------

		rootNode.add(elementTypesNode);
	}

// ActionListener interface --------------------------------------------------

	public final void actionPerformed(final ActionEvent event) {
		String action;
		// Commands are compared with ==, which matches only because each was set from an identical
		// string literal and literals are interned; a command string built at run time would fall
		// through every branch.
		if((action = event.getActionCommand()) == "%1%:  %2%") {
			// For a chosen source name, the item's index client property picks the name, which is
			// copied to the clipboard before the dialog closes with true. Nothing happens if the
			// selected node's panel isn't selectable.
			if(isSelectionValid()) {
				selectedIndex = ((Integer)((JMenuItem)event.getSource()).getClientProperty("index")).intValue();
				SwingUtils.copyToClipboard(getSelectedLabel());
				((BaseDialog)SwingUtils.getParentDialog(this)).confirmAndClose(true);
			}
		}
		else if(action == "Highlight inherited attributes & children") {
			// The flag is static, so besides this tree, the tree of every AssistantDialog among
			// the owner windows up the chain is repainted.
			highlightInherited = !highlightInherited;
			tree.repaint();
			Window window = SwingUtils.getParentDialog(this);
			while((window = window.getOwner()) != null) {
				if(window instanceof AssistantDialog) {
					AssistantDialog owner = (AssistantDialog)window;
					owner.assistantPanel.tree.repaint();
				}
			}
		}
		else if(action == "Show derived child types") {
			showDerivedTypes = !showDerivedTypes;

			final ReferenceTreePanel self = this;

			AssistantNode current = null;
			// The selected node is remembered so it can be selected, made visible and scrolled to
			// again after the element nodes' children are refreshed.
			final TreePath selectPath = self.tree.getSelectionPath();
			if(selectPath != null) {
				current = (AssistantNode)selectPath.getLastPathComponent();
			}

			ElementNode node;
			Enumeration enumeration = self.allElementTypesNode.children();
			while(enumeration.hasMoreElements()) {
				node = (ElementNode)enumeration.nextElement();
				node.refreshChildren();
			}
			enumeration = elementTypeHierarchyNode.children();
			while(enumeration.hasMoreElements()) {
				node = (ElementNode)enumeration.nextElement();
				node.refreshChildren();
			}

			if(current != null) {
				final TreePath path = new TreePath(current.getPath());
				self.tree.setSelectionPath(path);
				self.tree.makeVisible(path);
				ComponentUtil.scrollPathToVisibleLater(self.tree, path);
			}
		}
		else if(action == "Refresh") {
			// Sent by the description pane's popup; reloads the page while keeping the scroll
			// position.
			scheduleRefresh(true);
		}
	}

// TreeSelectionListener interface -------------------------------------------

	public final void valueChanged(final TreeSelectionEvent event) {

		TreePath path;
		if((path = event.getNewLeadSelectionPath()) != null) {
			// A new selection resets the chosen source index and tells the dialog whether the node
			// has a source.
			selectedNode = (AssistantNode)path.getLastPathComponent();
			selectedIndex = 0;
			updateOwnerWindow();
			JComponent c;
			// Nodes without their own panel show the description pane.
			if((c = selectedNode.getSource()) == null) {
				c = editorScroll;
			}
			if(splitPane.getRightComponent() != c) {
				// The divider location is read before the swap and restored after it, so replacing
				// the right component leaves the divider where it was.
				final int position = splitPane.getDividerLocation();
				splitPane.setRightComponent(c);
				splitPane.setDividerLocation(position);
				validate();
				repaint();
			}
		}
		else {
			selectedNode = null;
		}
		// The page is reloaded, without keeping scroll, only while the description pane is
		// showing; a cleared selection loads PageLoadTask's fallback text.
		if(splitPane.getRightComponent() == editorScroll) {
			scheduleRefresh(false);
		}
	}

// TreeWillExpandListener interface ------------------------------------------

	public final void treeWillExpand(final TreeExpansionEvent event) {
		((AssistantNode)event.getPath().getLastPathComponent()).loadChildren();
	}
	public final void treeWillCollapse(final TreeExpansionEvent event) {}

// Page refreshing -----------------------------------------------------------

	/**
	 *  Reloads the description page of the selected node later on the
	 *  event dispatch thread.
	 *
	 *  @param preserve   passed on to <code>SwingUtils.setHtmlContent</code>
	 */
	private void scheduleRefresh(final boolean preserve) {
		// Queued rather than run now, so the page is built after the current event finishes and
		// reads the selection as it stands then.
		EventQueue.invokeLater(new PageLoadTask(this, preserve));
	}

	public final void hyperlinkUpdate(final HyperlinkEvent event) {
		// Only activations are handled; other hyperlink events are ignored.
		if(event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			String name;
			// A description starting with # scrolls this pane to that anchor, so #attrs goes to
			// anchor attrs. Other links with a URL go to the link opener, and failures are shown
			// through the error handler. Links with neither do nothing.
			if((name = event.getDescription().trim()).startsWith("#")) {
				editorpane.scrollToReference(name.substring(1));
				return;
			}
			else if(event.getURL() != null) {
				try {
					linkHandler.openUrl(event.getURL(), null);
				}
				catch(Exception e) {
					errorReporter.showError(this, e, null);
				}
			}
		}
	}
	
// Utility methods -----------------------------------------------------------

	final void updateOwnerWindow() {
		// Tells the enclosing AssistantDialog whether the selected node has a source; with no
		// selection nothing happens.
		if(selectedNode != null) {
			((AssistantDialog)SwingUtils.getParentDialog(this)).
				completeClose(selectedNode.hasSource());
		}
	}

	/**
	 * Expects selectedNode to be non-null. Only a node whose panel reports isSelectable false is
	 * invalid; nodes without a panel pass.
	 */
	final boolean isSelectionValid() {
		AssistantPanel source;
		if((source = selectedNode.getSource()) != null) {
			if(!source.isSelectable()) {
				return false;
			}
		}
		return true;
	}

	final boolean selectedNodeHasSource() {
		return ((selectedNode != null && selectedNode.hasSource()) ?
				true : false);
	}

	/**
	 * Rebuilds the node's source-name list and returns the entry at selectedIndex, using the same
	 * positions showTreePopup numbers its items by.
	 */
	final String getSelectedLabel() {
		List list = new ArrayList();
		selectedNode.collectSourceNames(list);
		return ((String)list.get(this.selectedIndex));
	}

	/**
	 *  Shows the context menu for the tree node at the given location.
	 */
	final void showTreePopup(final int x, final int y) {
		JPopupMenu menu;
		JMenuItem item;
		TreePath path;
		String s;
		// Clicks outside any row show nothing.
		if((path = tree.getPathForLocation(x, y)) != null) {
			menu = null;
			AssistantNode node = (AssistantNode)path.getLastPathComponent();
			int type = node.getKind();
			if(node.hasSource()) {
				menu = new JPopupMenu();
				List list = new ArrayList();
				node.collectSourceNames(list);
				// i also counts null entries, which become separators, so an item's index client
				// property matches its position in the list getSelectedLabel rebuilds.
				int i = 0;
				while(i < list.size()) {
					if((s = (String)list.get(i)) != null) {
						// The item text has actionVerb and the name substituted into the pattern,
						// while the command stays the bare pattern so actionPerformed can match
						// it.
						item = new JMenuItem(StringUtil.substitute("%1%:  %2%", actionVerb, s));
						item.setActionCommand("%1%:  %2%");
						item.putClientProperty("index", MathUtil.toInteger(i));
						item.addActionListener(this);
						menu.add(item);
					}
					else menu.addSeparator();
					i++;
				}
			}
			// node kinds 8 and 9 get the element type options as well
			if(node == elementTypesNode ||
					node == allElementTypesNode ||
					node == elementTypeHierarchyNode ||
					type == 8 ||
					type == 9) {
				// A separator divides the toggles from any source items above.
				if(menu == null) menu = new JPopupMenu();
				else menu.addSeparator();
				item = new JCheckBoxMenuItem("Highlight inherited attributes & children",
						highlightInherited);
				menu.add(item);
				item.setActionCommand("Highlight inherited attributes & children");
				item.addActionListener(this);
				item = new JCheckBoxMenuItem("Show derived child types",
						showDerivedTypes);
				menu.add(item);
				item.setActionCommand("Show derived child types");
				item.addActionListener(this);
			}
			SwingUtils.showPopupWithinScreen(menu, tree, x, y);
		}
	}

}
