/*
 * Builds one property panel per node of the frame tree. A frameset gets a Columns/Rows choice and,
 * unless it is the root, a percent size field; a plain frame gets a name field and a percent size
 * field. Every non-root node also gets tabbed expression editors (a size checker for frames, a
 * disabled-condition checker for both) and a Disabled checkbox, and every node gets a row of
 * add/delete buttons. User actions write straight into the shared Frame or FrameSet object and ask
 * the parent tree panel to refresh the selected node. applyChanges later flushes the size field
 * and the option tabs. Add, delete and the checkers' error handling all act on the tree node
 * passed to setTreeNode.
 */
package xyz.sellevia.d.formatting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.tree.DefaultMutableTreeNode;

import xyz.sellevia.element.Frame;
import xyz.sellevia.element.FrameSet;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExpressionFieldPanel;
import xyz.sellevia.renderer.SectionBorder;
import xyz.sellevia.renderer.SettingsTabs;
import xyz.sellevia.util.IntegerDocument;
import xyz.sellevia.util.KeyForwardingPopupMenu;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Individual Frame and Frameset property panels (one per Frame).
 */
final class FrameNodePanel extends JPanel implements ActionListener, UndoableEditListener {
	
	/** Reference to the parent tree panel. */
	FramesetTreePanel editor;
	// Arbitrary Frame (also can be cast to FrameSet in the Frameset case):
	Frame node;

	/**
	 * Tree node showing this panel.
	 */
	DefaultMutableTreeNode treeNode = null;
	/**
	 * Application frame; getIcon reads its config for the condition icons.
	 */
	private TemplateFrame context;

	/**
	 * Options panel (not made for the root Frameset).
	 */
	private SettingsTabs optionsPanel;
	
	// Common fields:

	// Layout: Columns or Rows?
	private JRadioButton columnsButton, rowsButton;
	// Frame: size expression editor
	private ExpressionFieldPanel sizeChecker = null;
	// Frame: name (e.g. "main")
	private JTextField nameField = null;
	// Size: integer percentage
	private JTextField sizeField;
	/**
	 * Null for the root frameset, which is the same case in which disabledBox stays null.
	 */
	private ExpressionFieldPanel disabledChecker = null;
	
	/**
	 * FrameDisabledChecker reads this box to skip validation and to copy its state onto the node's
	 * disabled flag.
	 */
	JCheckBox disabledBox = null;

	FrameNodePanel(FramesetTreePanel editor, Frame node) {
		
		this.editor = editor;
		this.node = node;
		// The context is set up front because getIcon needs it.
		this.context = editor.getApp();
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createCompoundBorder(new SectionBorder(), BorderFactory.createEmptyBorder(0, 2, 0, 0)));
		
		if (node.isFrameset()) {
			FrameSet fs = (FrameSet) node;
			
			/**************
			* Layout Panel *
			**************/
			
			JPanel layoutPanel = new JPanel();
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints con = new GridBagConstraints();
			
			layoutPanel.setLayout(layout);
			con.fill = GridBagConstraints.HORIZONTAL;

			// Layout code 0 means columns and 1 means rows. actionPerformed writes the same codes
			// back, and getDescription treats any value other than 0 as rows.
			this.columnsButton = new JRadioButton("Columns", (fs.layout == 0));
			this.columnsButton.addActionListener(this);
			this.rowsButton = new JRadioButton("Rows", (fs.layout == 1));
			this.rowsButton.addActionListener(this);
			
			// Grouping makes the two radio buttons mutually exclusive.
			ButtonGroup bg = new ButtonGroup();
			bg.add(this.columnsButton);
			bg.add(this.rowsButton);
			
			// Render the Layout panel:
			
			con.gridwidth = 1;
			con.weightx = 0.0;
			con.insets = new Insets(6, 4, 2, 4);
			
			JLabel layoutLabel = new JLabel("Layout: ");
			layout.setConstraints(layoutLabel, con);
			layoutPanel.add(layoutLabel);
			
			layout.setConstraints(this.columnsButton, con);
			layoutPanel.add(this.columnsButton);
			
			layout.setConstraints(this.rowsButton, con);
			layoutPanel.add(this.rowsButton);
			
			con.gridwidth = GridBagConstraints.REMAINDER;
			con.weightx = 1.0;

			// This empty label takes the rest of the row with weight 1, soaking up spare width so
			// the radio buttons stay packed on the left.
			JLabel sizeLabel = new JLabel("");
			layout.setConstraints(sizeLabel, con);
			layoutPanel.add(sizeLabel);
			
			// Built for every frameset, the root included, because applyChanges always reads it.
			// Only non-root framesets actually show it. Its initial text is the node's order,
			// which applyChanges compares against.
			this.sizeField = new JTextField(
				new IntegerDocument(true), String.valueOf(fs.getOrder()), 4
			);
			
			// The root Frameset has size 100% so we remove this field:
			if (this.node != this.editor.frameset) {
				JLabel sizeFieldLabel = new JLabel("Size: ");
				con.insets = new Insets(2, 4, 2, 2);
				con.weightx = 0.0;
				con.gridwidth = 1;
				layout.setConstraints(sizeFieldLabel, con);
				layoutPanel.add(sizeFieldLabel);
				
				JPanel sizeFieldPanel = new JPanel(new BorderLayout(2, 0));
				sizeFieldPanel.add(this.sizeField, BorderLayout.WEST);
				sizeFieldPanel.add(new JLabel("%"), BorderLayout.CENTER);
				con.weightx = 1.0;		
				con.gridwidth = GridBagConstraints.REMAINDER;
				layout.setConstraints(sizeFieldPanel, con);
				layoutPanel.add(sizeFieldPanel);
			}

			add(layoutPanel, BorderLayout.NORTH);
		}
		else {
			Frame frame = node;
			
			/*****************
			* Name and Order *
			*****************/
			
			JPanel fieldPanel = new JPanel();
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints con = new GridBagConstraints();
			
			fieldPanel.setLayout(layout);
			con.fill = GridBagConstraints.HORIZONTAL;
			con.gridwidth = GridBagConstraints.REMAINDER;
			con.weightx = 0.0;

			this.nameField = new JTextField(frame.name);
			// Name edits arrive as undoable-edit events, so undoableEditHappened copies the name
			// onto the node as the user types.
			this.nameField.getDocument().addUndoableEditListener(this);
			JLabel nameLabel = new JLabel("Name:");
			con.insets = new Insets(8, 4, 4, 4);
			con.weightx = 0.0;
			con.gridwidth = 1;
			layout.setConstraints(nameLabel, con);
			fieldPanel.add(nameLabel);
			con.weightx = 1.0;
			con.gridwidth = GridBagConstraints.REMAINDER;
			layout.setConstraints(this.nameField, con);
			fieldPanel.add(this.nameField);

			this.sizeField = new JTextField(
				new IntegerDocument(true), String.valueOf(frame.getOrder()), 4
			);
			
			JLabel sizeLabel = new JLabel("Size: ");
			con.insets = new Insets(2, 4, 2, 2);
			con.weightx = 0.0;
			con.gridwidth = 1;
			layout.setConstraints(sizeLabel, con);
			fieldPanel.add(sizeLabel);
			
			con.weightx = 0.0;
			con.gridwidth = 1;		
			layout.setConstraints(this.sizeField, con);
			fieldPanel.add(this.sizeField);

			// The "%" label takes the remaining width, so the size field keeps its narrow
			// four-column width.
			con.gridwidth = GridBagConstraints.REMAINDER;
			con.weightx = 1.0;
			
			JLabel percentLabel = new JLabel("%");
			con.insets = new Insets(2, 0, 2, 2);
			layout.setConstraints(percentLabel, con);
			fieldPanel.add(percentLabel);

			add(fieldPanel, BorderLayout.NORTH);
		}
		
		// Add the panel of frame settings for Frame (but not root Frameset):
		
		// The Disabled checkbox is added to the bottom of this panel:

		if (node != editor.frameset) {
			
			// The options tabs exist only for non-root nodes, which is why isInputValid and
			// applyChanges allow optionsPanel to be null.
			this.optionsPanel = new SettingsTabs(editor);
			this.optionsPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 1));
			add(this.optionsPanel, BorderLayout.CENTER);

			if (!node.isFrameset()) {
				// Only plain frames get a size expression editor, which edits the node's
				// sourceExpr query.
				this.sizeChecker = new FrameSizeChecker(this, this.editor.getApp(), this.node.sourceExpr);
				this.sizeChecker.setExpressionContext(this.editor.getContext());
				this.optionsPanel.addPanel(this.sizeChecker);
			}

			this.disabledChecker = new FrameDisabledChecker(this, this.editor.getApp(), this.node.getEnablingCondition());
			this.disabledChecker.setExpressionContext(this.editor.getContext());
			// Edits to the condition text also reach undoableEditHappened, which refreshes the
			// tree node; its icon and tooltip depend on whether that text is blank.
			this.disabledChecker.getEditor().addUndoableEditListener((UndoableEditListener) this);
			
			this.disabledBox = new JCheckBox("Disabled", this.node.isDisabled());
			this.disabledBox.addActionListener(this);
			
			this.optionsPanel.addPanel(this.disabledChecker);
			
			JPanel disabledFlagPanel = new JPanel(new BorderLayout());
			disabledFlagPanel.add(this.disabledBox, BorderLayout.WEST);
			disabledFlagPanel.add(buildButtonPanel(), BorderLayout.EAST);

			add(disabledFlagPanel, BorderLayout.SOUTH);

			// Returning here skips the root-only layout below, because non-root nodes already
			// place their buttons next to the Disabled box.
			return;
		}
			
		add(buildButtonPanel(), BorderLayout.SOUTH);
	}

	public final void setTreeNode(DefaultMutableTreeNode treeNode) {
		this.treeNode = treeNode;
	}

	public final Frame getNode() { return this.node; }

	/**
	 * Renders only the first part of a text description, like "ROOT FRAMESET" or "FRAMESET".
	 */
	@Override
	public final String toString() {

		// The root is recognised by identity with the tree panel's frameset.
		String s;

		if (this.node.isFrameset()) {
			s = (this.node != this.editor.frameset) ? "FRAMESET" : "ROOT FRAMESET";
		}
		else { s = "Frame"; }
		
		return s;
	}

	/**
	 * Renders the rest of a text description: the layout of a frameset or the name of a frame.
	 */
	final String getDescription() {

		String s;
		String name;

		// For example, a frame named "  main " yields "main" in quotes, and a blank name yields
		// "???" in quotes.
		if (this.node.isFrameset()) {
			s = (((FrameSet) this.node).layout == 0) ? "[columns]" : "[rows]";
		}
		else { s = "\"" + ((name = this.node.name.trim()).length() > 0 ? name : "???") + '"'; }

		return s;
	}
	
	final Icon getIcon() {

		// The result is null unless the node has a non-blank enabling condition; in that case the
		// icon shows whether the Disabled box is ticked. disabledBox is never null here, since it
		// is created together with disabledChecker.
		Icon icon = null;
		if (this.disabledChecker != null && StringUtil.isNotBlank(this.disabledChecker.getTrimmedText())) {
			icon = this.disabledBox.isSelected() ? this.context.config.condDisabledIcon : this.context.config.condIcon;
		}

		return icon;
	}

	/**
	 * Joins the type label and the description, for example Frame "main", and appends " (?)" when
	 * a non-blank enabling condition exists.
	 */
	@Override
	public final String getToolTipText() {
		
		StringBuffer sb = new StringBuffer();
		sb.append(toString());
		sb.append(' ');
		sb.append(getDescription());
		
		if (this.disabledChecker != null && StringUtil.isNotBlank(this.disabledChecker.getTrimmedText())) {
			sb.append(" (?)");
		}

		return sb.toString();
	}
	
	/*********************
	* Button-panel stuff *
	*********************/

	private JButton addButton = null;
	private JButton addFrameButton = null;
	private JButton addFramesetButton = null;
	private JButton deleteButton = null;

	/**
	 * Null except for non-root framesets; FrameAddButton forwards key presses to it while it is
	 * open.
	 */
	KeyForwardingPopupMenu addMenu;

	/**
	 * The root gets separate Add Frame and Add Frameset buttons and no Delete. A non-root frameset
	 * gets one Add button backed by a popup, plus Delete. A plain frame gets only Delete.
	 */
	private JPanel buildButtonPanel() {
		
		if (this.node == this.editor.frameset) {
			this.addFrameButton = new JButton("Add Frame");
			this.addFramesetButton = new JButton("Add Frameset");
		}
		else {
			if (this.node.isFrameset()) {
				this.addMenu = new KeyForwardingPopupMenu();

				JMenuItem addFrameItem = new JMenuItem("Add Frame");
				addFrameItem.setActionCommand("Add Frame");
				// Menu items carry action commands because actionPerformed matches them by command
				// rather than by source.
				addFrameItem.addActionListener(this);
				this.addMenu.add(addFrameItem);

				JMenuItem addFramesetItem = new JMenuItem("Add Frameset");
				addFramesetItem.setActionCommand("Add Frameset");
				addFramesetItem.addActionListener(this);
				this.addMenu.add(addFramesetItem);

				this.addButton = new FrameAddButton(this, "Add");
			}
			
			this.deleteButton = new JButton("Delete");
		}
			
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		// The array order sets the left-to-right order of the buttons; buttons not created for
		// this kind of node are null and skipped.
		JButton[] buttons = new JButton[] { this.addButton, this.addFrameButton, this.addFramesetButton, this.deleteButton };
		
		Insets insets = new Insets(1, 8, 1, 8);       // (T/L/B/R)
		JButton button;
		
		for (int i = 0; i < buttons.length; i++) {
			if ((button = buttons[i]) != null) {
			 	button.setMargin(insets);
				button.addActionListener(this);				
				buttonPanel.add(button);
			}
		}

		return buttonPanel;
	}
	
	/**************************
	* Add Frames and Framesets *
	**************************/
	
	/**
	 * Passes the current frameset query to the Size and Disabled expression editors.
	 */
	final void updateCheckers() {

		if (this.sizeChecker != null) {
			this.sizeChecker.setExpressionContext(this.editor.getContext());
		}

		if (this.disabledChecker != null) {
			this.disabledChecker.setExpressionContext(this.editor.getContext());
		}
	}

	@Override
	public final void actionPerformed(ActionEvent evt) {

		Object source;
		if ((source = evt.getSource()) == this.columnsButton) {
			((FrameSet) this.node).layout = 0;
			// Refreshing updates the tree label, since getDescription reads the layout code.
			this.editor.refreshSelectedNode();
			return;
		}

		if (source == this.rowsButton) {
			((FrameSet) this.node).layout = 1;
			this.editor.refreshSelectedNode();
			return;
		}
		
		if (source == this.addButton) {
			
			// Opening with a vertical offset of minus the menu's preferred height aims to place it
			// above the button; for example, a 40-pixel menu is shifted 40 pixels up.
			Dimension size = this.addMenu.getPreferredSize();

			SwingUtils.showPopupWithinScreen(this.addMenu, this.addButton, 0, -size.height);
			return;
		}

		// After the radio and Add checks, the remaining sources are matched by object, and popup
		// items by their action command.
		String command = evt.getActionCommand();

		if (source == this.deleteButton) {
			this.editor.deleteNode(this.treeNode, true);
		}
		else if (source == this.disabledBox) {
			// The checkbox only triggers a refresh here; the node's disabled flag is written later
			// by FrameDisabledChecker.hasChanged.
			this.editor.refreshSelectedNode();
		}
		else if (source == this.addFrameButton || command == "Add Frame") {
			// The new child goes under this panel's tree node, so it lands in this frameset.
			Frame frame = new Frame();
			this.editor.addChild(this.treeNode, frame);
		}
		else if (source == this.addFramesetButton || command == "Add Frameset") {
			FrameSet fs = new FrameSet();						
			this.editor.addChild(this.treeNode, fs);
		}
	}
	
	@Override
	public final void undoableEditHappened(UndoableEditEvent evt) {
	
		// Only edits to the name field change the node; edits to the condition editor just trigger
		// the refresh below.
		if (this.nameField != null && evt.getSource() == this.nameField.getDocument()) {
			this.node.name = this.nameField.getText().trim();
		}
	
		this.editor.refreshSelectedNode();
	}
	
	final boolean isDisabledChecked() {

		// False for the root frameset, which has no checkbox.
		return (this.disabledBox != null && this.disabledBox.isSelected())
			? true : false;
	}

	/**
	 * Returns false if any editor of the options panel holds an invalid value.
	 */
	public final boolean isInputValid() {
		
		// Name and size are not validated here; only the expression editors are checked:
		return (this.optionsPanel == null || this.optionsPanel.isAllValid());
	}
	
	/**
	 * Flushes the size field and the options panel to the node and returns true
	 * if anything changed. A size that is not a number is ignored.
	 */
	public final boolean applyChanges() {

		boolean modified = false;

		// For example, text "25" with a current order of 20 calls setPercentSize(25) and marks a
		// change, while empty or non-numeric text throws and leaves the node untouched.
		String orderText = this.sizeField.getText();
			
		try {
			int newValue = Integer.parseInt(orderText);
			int origOrder = this.node.getOrder();
			
			if (origOrder != newValue) {
				// The old value is read through getOrder but the new one is written through
				// setPercentSize.
				this.node.setPercentSize(newValue);
				modified = true;
			}
		} catch (NumberFormatException e) { }

		// The options tabs are flushed even when the size changed, so both kinds of edit are
		// applied in one call.
		if (this.optionsPanel != null && this.optionsPanel.updateDirty()) {
			modified = true;
		}

		return modified;
	}

}
