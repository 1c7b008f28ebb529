package xyz.sellevia.d.step;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.lpath.AxisStep;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.lpath.LocationPathException;
import xyz.sellevia.lpath.LocationRule;
import xyz.sellevia.lpath.LocationStep;
import xyz.sellevia.ui.ItemSelection;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.PlaceholderNode;
import xyz.sellevia.tree.ContextDialogModes;
import xyz.sellevia.tree.ElementSelector;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.FixedSizeIcon;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.ObjectFilter;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 *  <p title="Location Rule Dialog">Dialog for entering
 *  and editing Element Location Rules.</p>
 *  
 **/
public final class LocationRuleDialog
       extends BaseDialog
    implements ActionListener, 
               ListSelectionListener,
               UndoableEditListener,
               ObjectFilter {
       
       
    /** <p>Schema reference obtained from the application.</p> **/
    private DsmSchema settings;
    
    /** <p>DSM "anyType" element required for default XPath
     *  evaluation context.</p> **/
    private Element2 anyType;
 
    /** <p>Submitted and updated location rule.</p> **/
    private LocationRule rule, originalRule;
 
    /** <p>Flag indicating if the dialog is editable.</p> **/
    boolean editable;
    
    /** <p>Panel used for specifying Match Element Type(s).</p> **/
    private ElementSelector typeSelector;
        
    /** <p>Flag |true| when matching of any element type is allowed.</p> **/
    private JCheckBox anyTypeCheck;
    
    /** <p>Editor for modifying XPath matching conditions.</p> **/
    private ExprEditor pathEditor = null;
    
    /** <p>Element Location Steps model.</p> **/
    DefaultListModel stepModel;
    
    /** <p>Placeholder step inserted while a new step is being created.</p> **/
    private LocationStep newStep = new PlaceholderNode();
    
    /** <p>Element Location Steps list.</p> **/
    JList stepList;
    
    /** <p>Buttons to perform location editing operations.</p> **/
    private JButton newButton, 
                    editButton, 
                    copyButton,
                    pasteButton, 
                    deleteButton, 
                    upButton, 
                    downButton;

    /** <p>Text area for output of resultant formatted 
     *  Location Rule.</p> **/
    private JTextArea resultArea;

    /** <p>Recursive Rule flag.</p> **/
    private JCheckBox recursiveCheck;

    /** <p>Graphical symbol for recursive rules.</p> **/
    private JLabel recursiveLabel;

    /** <p>Disabled status flag for the Location Rules.</p> **/
    private JCheckBox disabledCheck;


    /** <p>Creates read-only or editable dialog.</p> 
     *  
     *  @param parent the parent and context source dialog's instance.
     *  @param anyType the current DSM's "anyType" required for default
     *  XPath evaluation context.
     *  @param location the Target Location Rule to edit.
     *  @param contextElm a specific context element for element selector.
     *  @param editable editing state flag.
     **/
    private LocationRuleDialog(BaseDialog parent, 
                               Element2 anyType, 
                               LocationRule location, 
                               Element2 contextElm,
                               boolean editable) {
    
        // The dialog edits a clone, so originalRule stays unchanged until the caller collects the
        // result; isApplicable compares the two to detect changes.
        super(parent, true, false);
        settings = app.getDsm();
        
        this.anyType = anyType;
        originalRule = location;
        rule = (LocationRule) location.clone();
        this.editable = editable;
        
        setTitle("Location Rule");

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(
                    BorderFactory.createCompoundBorder(
                            SwingUtils.createBlankBorder(),
                            BorderFactory.createEmptyBorder(0,2,4,2)));
            
            //**  Type Selector Panel **//
        
        typeSelector = new ElementSelector(app, 
                                           ContextDialogModes.TYPE_SELECTION,
                                           false);
        
        typeSelector.setActionListener(this);
        typeSelector.allowPaste(true);
        typeSelector.setBorder(
            SwingUtils.createTitledBorder("Matching Element Type(s)",
                                         0,
                                         2, 3, 2));
        
        typeSelector.setContextElement(contextElm);
        // The Any checkbox starts checked only when the rule has no context types, so this must
        // run before the checkbox is created.
        typeSelector.setElements(rule.getContextTypes());
        
        anyTypeCheck = 
            new JCheckBox("Any", typeSelector.isEmpty());
            
        anyTypeCheck.addActionListener(this);
            
        typeSelector.add(
            SwingUtils.createPanelWithGlue(anyTypeCheck, "North"),
            BorderLayout.WEST);
        
        // This must run after anyTypeCheck exists; it also sets which element the path editor gets
        // as context below.
        updateTypeSelector();
        mainPanel.add(typeSelector, BorderLayout.NORTH);
        
        //**  Path Editor Panel **//
        
        pathEditor = new ExprEditor(app, rule.getMatchingCondition());
        pathEditor.refreshTemplateCaption();
        pathEditor.addUndoableEditListener(this);
        pathEditor.setEditable(this.editable);
        
        // The editor's evaluation context is the matched type, or anyType when Any is checked; it
        // is refreshed whenever the type choice changes.
        updatePathEditor();
                
        // Build the Location Steps Panel
        
        JPanel stepsPanel = createStepPanel();
        
        // Build the Result Area Panel
    
        resultArea = new JTextArea(StringUtil.EMPTY);
        resultArea.setLineWrap(true);
        resultArea.setWrapStyleWord(true);
        resultArea.setEditable(false);
        resultArea.setFont(app.config.plainFont);

        JPanel resultPanel = new JPanel(new BorderLayout());
    
        resultPanel.setBorder(
            SwingUtils.createTitledBorder("Result Rule",
                                         0,
                                         2, 3, 2));
        
        resultPanel.add(new JScrollPane(resultArea), 
                        BorderLayout.CENTER);
        
        resultPanel.add(Box.createVerticalStrut(80), 
                        BorderLayout.EAST);
        
        // Combine the Steps and Result panels
        
        JSplitPane splitPanel2 = 
            SwingUtils.createSplitPane(
                stepsPanel, resultPanel, 1.0d, null);
        
        // Combine the Condition Editor and the above two panels
        
        JSplitPane splitPanel1 = 
            SwingUtils.createSplitPane(
                pathEditor, splitPanel2, 0.4d, null);
        
        mainPanel.add(splitPanel1, BorderLayout.CENTER);
        
        //**  Bottom Checkboxes Panel **//
        
        JPanel bottomPanel = new JPanel(new BorderLayout());
        
        bottomPanel.setBorder(
            BorderFactory.createEmptyBorder(4,2,3,4));
        
        // The "Recursive Rule" box is bound to the rule's required flag; isApplicable writes it
        // back with setRequired.
        recursiveCheck = 
            new JCheckBox("Recursive Rule", rule.isRequired());
        
        recursiveCheck.setMargin(new Insets(0,0,0,1));
        recursiveCheck.addActionListener(this);
        
        bottomPanel.add(recursiveCheck, BorderLayout.WEST);
        
        // The label shows the recursive icon only while the box is checked.
        recursiveLabel = new JLabel();
        recursiveLabel.setHorizontalAlignment(SwingConstants.LEFT);
        
        bottomPanel.add(recursiveLabel, BorderLayout.CENTER);
        
        Icon icon;
        icon = app.getMessages().getIcon(
            "xyz/sellevia/icons/dialogs/recursive-rule.gif");
        
        recursiveLabel.setIcon(icon);
        
        // A blank icon of the same size is shown while disabled.
        
        recursiveLabel.setDisabledIcon(
            new FixedSizeIcon(icon.getIconWidth(), icon.getIconHeight()));
        
        // The blank disabled icon has the same size as the real one, so toggling the label never
        // shifts the layout.
        recursiveLabel.setEnabled(rule.isRequired());
        
        disabledCheck = new JCheckBox("Disabled", rule.isDisabled());
        bottomPanel.add(disabledCheck, BorderLayout.EAST);
        
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);

        // ** Create the button panel **
        
        final int[] buttons = editable 
            ? BUTTONS_OK_CANCEL_APPLY_HELP
            : BUTTONS_CLOSE_ONLY;
        
        JPanel buttonPanel = this.createButtonPanel(buttons);
        
        buttonPanel.setBorder(
            BorderFactory.createEmptyBorder(4,2,2,2));
        
        // Setup the dialog's Content Pane
        
        final Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        
        pane.add(mainPanel, BorderLayout.CENTER);
        pane.add(buttonPanel, BorderLayout.SOUTH);
        
        // Setup and lay out the dialog window...
        
        updateResultText();
        
        // The window is packed first, so the preferred sizes are known before applyLayout sizes
        // it.
        pack();
        
        resetSettingsKey();
        
        applyLayout(480, 560, 700, 0x0);
        
        SwingUtils.centerWindow((Window) this);
    }
    
    
    /** <p>Creates a read/write location rule editing dialog.</p> 
     *  
     *  @param parent the parent and context source dialog's instance.
     *  @param anyType the current DSM's "anyType" element 
     *  required for default XPath evaluation context.
     *  @param location the Target Location Rule to edit.
     *  @param contextElem a specific context element for element selection.
     **/
    public LocationRuleDialog(BaseDialog parent, 
                              Element2 anyType,
                              LocationRule location,
                              Element2 contextElem) {
    
        this(parent, anyType, location, contextElem, true);
    }
    
    
    /** <p>Creates a read-only location rule editing dialog.</p> 
     *  
     *  @param parent the parent and context source dialog's instance.
     *  @param anyType the current DSM's "anyType" element 
     *  required for default XPath evaluation context.
     *  @param location the Target Location Rule to view.
     **/
    public LocationRuleDialog(BaseDialog parent, 
                              Element2 anyType,
                              LocationRule location,
                              boolean dummy) {
    
        // The boolean only sets this signature apart from the editable one; its value is ignored.
        // anyType doubles as the selector's context element.
        this(parent, anyType, location, anyType, false);
    }
    
    
    /** <p>Enables and disables the type selector
     *  according to the value of the |anyTypeCheck|.</p>
     **/
    private void updateTypeSelector() {
    
        // While Any is checked the selector is disabled and its element cleared; unchecking
        // re-enables it and calls restorePrevious.
        if (anyTypeCheck.isSelected()) {
            
            typeSelector.setEnabled(false);
            typeSelector.setElement((Element2) null);
            
        } else {
        
            typeSelector.setEnabled(true);
            typeSelector.restorePrevious();
        }
    }
    
    
    /** <p>Checks if the type selection has been made.</p> **/
    private boolean isTypeSelectionValid() {
    
        // An empty selector is accepted only when Any is checked.
        if (!anyTypeCheck.isSelected() && typeSelector.isEmpty()) {
            
            reportMessage(typeSelector,
                          "No Matching Element Type(s) specified !");
            return false;
        }
        
        return true;
    }
    
    
    /** <p>Updates the path expression editor.</p> **/
    private void updatePathEditor() {
        
        pathEditor.setExpressionContext(
            anyTypeCheck.isSelected() 
            ? anyType 
            : typeSelector.combineElements());
    }
    
    
    /** <p>Builds a panel containing the Steps list and the operational
     *  buttons to manage the individual steps.</p> **/
    private JPanel createStepPanel() {
        
            // Construct the steps' model and list
        
        stepModel = new DefaultListModel();
        
        LocationStep[] steps = rule.getPredicate().getSteps();
        for (LocationStep step : steps) stepModel.addElement(step);
        stepList = new JList(stepModel);
        
        stepList.setFont(app.config.plainFont);
        stepList.setVisibleRowCount(5);
        // The listener is attached before the first row is selected at the end of this method, so
        // valueChanged sets the button states for the initial selection. All buttons exist by
        // then.
        stepList.addListSelectionListener(this);
        stepList.addMouseListener(new StepListMouseAdapter(this));
        
        // Create the operational buttons...
        
        newButton = new JButton("New");
        editButton = new JButton(editable ? "Edit" : "View");
        copyButton = new JButton("Copy");
        pasteButton = new JButton("Paste");
        deleteButton = new JButton("Delete");
        upButton = new JButton("Up");
        downButton = new JButton("Down");

        // Edit, Delete, Up and Down stay off until a row is selected, and Paste follows editable;
        // an empty list never fires valueChanged.
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        upButton.setEnabled(false);
        downButton.setEnabled(false);
        pasteButton.setEnabled(editable);
                
            // Horizontal panel for the row of control buttons
            
        JButton[] buttons = {newButton, editButton, copyButton, 
                             pasteButton, deleteButton, upButton, downButton};
        
        Insets insets = new Insets(0, 7, 0, 7);
        Box buttonBox = Box.createHorizontalBox();
            
        for (int i=0; i < buttons.length; i++) {
            
            JButton button = buttons[i];
            
            button.setMargin(insets);
            button.addActionListener(this);
            if (i > 0) buttonBox.add(Box.createHorizontalStrut(5));
            buttonBox.add(button);
        }
    
        // Create a vertical panel
        
        JPanel buttonsPanel = new JPanel(new FormLayout(1, 4));
        buttonsPanel.add(buttonBox);
        
        // Create the main panel
        
        JPanel mainPanel = new JPanel(new BorderLayout(0, 5));
        
        mainPanel.setBorder(
            SwingUtils.createTitledBorder("Element Location Steps",
                                         0,
                                         2, 3, 2));
        
        // Add list and buttons to it
        
        mainPanel.add(new JScrollPane(stepList), BorderLayout.CENTER);
        mainPanel.add(buttonsPanel, BorderLayout.SOUTH);
        
        // Select first list item
        
        if (!stepModel.isEmpty()) stepList.setSelectedIndex(0);
        
        return mainPanel;
    }


    /** <p>Returns |true| only if argument is an AxisStep instance.</p>
     *  @param candidate a possible AxisStep.
     *  @return |true| if candidate is an AxisStep instance.
     **/
    @Override
    public final boolean accepts(Object candidate) {
            
        // This is the filter used with the shared item selection (getMatchingItems,
        // containsMatch), so only location steps can be pasted into the list.
        return (candidate instanceof AxisStep); 
    }


    /** <p>Resolves the DSM type at a given step location index.</p>
     *  @param stepIndex a zero-based index of a location step.
     *  @return Matching preceding Element type combination.
     **/
    private Element2 findPrecedingType(int stepIndex) {
        
        // The context type is the combined types of the nearest earlier step that names any. For
        // example, if step 1 has none and step 0 has some, the type for step 2 comes from step 0.
        // With no such step, the type falls back to the rule's own matching type, or anyType when
        // Any is checked.
        Element2 type = null;
        
        // Only indices below stepIndex are read. That matters when a New step is being added: the
        // placeholder sits at stepIndex and is not an AxisStep, so it must not be cast.
        for (int i=stepIndex; --i >= 0; ) {
            
            AxisStep step = (AxisStep) stepModel.get(i);
            
            if (step.getContextTypes().length > 0) {
                
                type = DsmSchema.combine(step.getContextTypes());
                
                break;
            }
        }
        
        if (type == null) {
            
            type = anyTypeCheck.isSelected()
                ? anyType
                : typeSelector.combineElements();
        }
        
        return type;
    }
    
    
    /** <p>Opens the step dialog for the selected step.</p> **/
    final void editSelectedStep() {
        
        // Steps are validated against the rule's type, so no step dialog opens until a type or Any
        // is chosen.
        if (!isTypeSelectionValid()) return;
        
        int index = stepList.getSelectedIndex();
        
        if (index < 0) return;
        
        AxisStep step = (AxisStep) stepModel.get(index);
        
        // The step is told its 1-based position before its dialog opens.
        step.setIndex(index + 1); // update step number
        
        ElementStepDialog dialog;
        dialog = new ElementStepDialog(this, step, findPrecedingType(index),
                                       editable);
        
        // Show the dialog to allow editing
        
        dialog.show();
        
        // The list is written only on confirmation, so Cancel and read-only viewing leave the step
        // unchanged.
        if (dialog.isConfirmed()) {
            
            // Collect the errorless result from the dialog
            
            stepModel.set(index, dialog.fireDoneEvent());
            
            updateResultText();
        }
    }
    
    
    /** <p>Swaps two list items.</p> 
     *  @param srcIndex index of first step to swap.
     *  @param tgtIndex index of second step to swap.
     **/
    private void swapSteps(int srcIndex, int tgtIndex) {
        
        DefaultListModel model = stepModel;
        
        LocationStep
            source = (LocationStep) model.get(srcIndex),
            target = (LocationStep) model.get(tgtIndex);
        
        model.set(srcIndex, target);
        model.set(tgtIndex, source);
        
        // The selection follows the moved step to its new position, so repeated Up or Down keeps
        // moving the same step.
        stepList.setSelectedIndex(tgtIndex);
        stepList.ensureIndexIsVisible(tgtIndex);
        
        updateResultText();
        
        stepList.requestFocus();
    }
    
            
    /** <p>Runs validation checks on the composed Location Path.</p> 
     *  @return validation result.
     **/
    private boolean confirmPath() {
        
        Element2 type = anyTypeCheck.isSelected() 
            ? anyType 
            : typeSelector.combineElements();
            
        LocationPath path = new LocationPath(stepModel.elements());
        
        try {
            
            // A validation failure is only a warning: the user may keep the path. Choosing No
            // blocks OK and returns focus to the steps.
            path.validate(type);
        
        } catch (final LocationPathException e) {
            
            int choice =
                JOptionPane.showConfirmDialog(
                    this, 
                    StringUtil.substitute(
                        "The generator may be unable to correctly "
                        + "evaluate the specified Location Path:\n\n"
                        + "%1%\n\n"
                        + "%2%\n\n"
                        + "Would you like to use it anyway ?",
                        path.format(type), e.getMessage()),
                    MathUtil.getAppTitle(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
                
            if (choice != JOptionPane.YES_OPTION) {
                
                stepList.requestFocus();
                
                return false;
            }
        }
            
        return true;   
    }
    
    
    /** <p>Updates formatted preview of entered location rule.</p> **/
    private void updateResultText() {
        
        StringBuffer result = new StringBuffer();
        
        // The preview reads "types[condition] -> steps"; "???" marks a missing type choice or an
        // empty step list. Any is shown as an empty type list.
        if (anyTypeCheck.isSelected() || !typeSelector.isEmpty()) {
            
            result.append(
                LocationPath.formatNodes(
                    anyTypeCheck.isSelected()
                    ? Element2.EMPTY_ELEMENTS
                    : typeSelector.getElementArray(),
                    15));
            
        } else {
            
            result.append("???");
        }
            
        String condition = 
            settings.getQueryParser().normalize(
                pathEditor.getExpression(),
                15);
        
        // The brackets are added only when a condition exists.
        if (condition.length() > 0) {
            
            result.append('[');
            result.append(condition);
            result.append(']');
        }
            
        result.append(" -> ");
            
        if (stepModel.isEmpty()) {
            
            result.append("???");
            
        } else {
        
            result.append(
                LocationPath.formatSteps(
                    anyTypeCheck.isSelected()
                    ? anyType
                    : typeSelector.combineElements(),
                    stepModel.elements(),
                    15));
        }
        
        resultArea.setText(StringUtil.toDisplayText(result.toString()));
        
        // Moving the caret to 0 keeps the preview scrolled to its start after each update.
        resultArea.setCaretPosition(0);
    }
    
    
    /** <p>Implements the |ActionListener| interface.</p> 
     *  @param evtObj event state instance.
     **/
    @Override
    public final void actionPerformed(ActionEvent evtObj) {
      
        // Check for AnyType selection or deselection
        
        Object src;
        
        // updateTypeSelector runs before updatePathEditor because the editor's context depends on
        // whether the selector is enabled.
        if ((src = evtObj.getSource()) == anyTypeCheck) {
            
            updateTypeSelector();
            updatePathEditor();
            updateResultText();
        
            return;   
        }
        
        // Reset AnyType checkbox when any element type is selected....
        
        if (src == typeSelector) {
        
            if (anyTypeCheck.isSelected()) {
                
                anyTypeCheck.setSelected(false);
                updateTypeSelector();
            }
                
            updatePathEditor();
            updateResultText();
            
            return;
        }
    
        String command = evtObj.getActionCommand();
        
        if (((src == newButton) || (command == "New..."))) {
            
            // Add a step after the currently selected one
            
            if (!isTypeSelectionValid()) return;
            
            int index;
            int selectedIndex = stepList.getSelectedIndex();
            
            // With no selection the new step goes first; otherwise it goes right after the
            // selected step.
            index = (selectedIndex >= 0) ? selectedIndex + 1 : 0;
            
            if (index < stepModel.size()) {
                
                // The placeholder holds the new step's slot while its dialog is open, so the list
                // shows where it will go and later steps keep their positions.
                stepModel.add(index, newStep);
                
            } else {
                
                stepModel.addElement(newStep);
            }
            
            stepList.setSelectedIndex(index);
            
            AxisStep step = new AxisStep(app.getDsm(), 2);
            
            // Step numbers are 1-based, while list indices are 0-based.
            step.setIndex(index + 1);    // Update the step number
            
            ElementStepDialog dialog;
            dialog = new ElementStepDialog(this, step, findPrecedingType(index));
            
            // Show the dialog to allow editing
            
            dialog.show();
            
            if (dialog.isConfirmed()) {
                
                // Collect the errorless result from the dialog
                
                stepModel.set(index, dialog.fireDoneEvent());
                
                updateResultText();
                
            } else {
                
                // On cancel the placeholder is removed and the earlier selection is restored, so
                // the list is back to where it was before New.
                stepModel.remove(index); // cancel new step creation.
                stepList.setSelectedIndex(selectedIndex);
            }
            
            return;
        }
        
        if (((src == editButton) || (command == "Edit..."))) {
            
            editSelectedStep();
            
            return;
        }
        
        if (((src == copyButton) || (command == "Copy"))) {
            
            Object[] selected = stepList.getSelectedValues();
            
            ItemSelection itemSelection = app.getClipboard();
            itemSelection.clear();
            itemSelection.setContext(app);
                
            for (int i=0; i < selected.length; i++) 
                
                itemSelection.addItem(selected[i]);
                
            pasteButton.setEnabled(editable);
                
            return;
        }
        
        if (((src == pasteButton) || (command == "Paste"))) {
            
            if (app.getClipboard().containsMatch(this)) {
            
                int[] selectedIndices = stepList.getSelectedIndices();
                
                // Pasted steps go after the last selected step, or at the top if nothing is
                // selected.
                final int index = (selectedIndices.length > 0)
                    ? selectedIndices[selectedIndices.length - 1] + 1 : 0;
                    
                // Only items accepted by this dialog's filter, that is AxisStep instances, are
                // taken from the item selection.
                Vector elements = app.getClipboard().filterByMatch(this);
                
                for (int i=0; i < elements.size(); i++) {
                    
                    AxisStep step = (AxisStep) elements.get(i);
                    
                    // Clones are inserted so that the list never shares step instances with the
                    // item selection, which may be pasted again.
                    stepModel.add(index + i, (AxisStep) step.clone());
                }
                
                // The pasted run is selected; for example, 2 steps pasted at index 3 select 3..4.
                stepList.setSelectionInterval(index + elements.size() - 1,
                                              index);
                                      
                stepList.ensureIndexIsVisible(index);
                
                updateResultText();
                
                stepList.requestFocus();
            }
            
            return;
        }
        
        if (command == "Replace") {
            
            if (JOptionPane.showConfirmDialog(
                        this, 
                        "Replace Step?", 
                        "Confirmation", 
                        JOptionPane.YES_NO_OPTION, 
                        JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION
                    && app.getClipboard().containsMatch(this)) {
                
                int selectedIndex = stepList.getSelectedIndex();
                int lastIndex = selectedIndex;
                
                // The first matching step overwrites the selected one, and each further step is
                // inserted after the previous one. lastIndex ends at selectedIndex plus the count
                // minus 1.
                Vector elements = app.getClipboard().filterByMatch(this);
                
                for (int i=0; i < elements.size(); i++) {
                    
                    AxisStep step = (AxisStep) elements.get(i);
                    
                    if (i == 0) {
                        
                        // The first pasted step replaces the selected one
                        
                        stepModel.set(selectedIndex, (AxisStep) step.clone());
                        
                    } else {
                        
                        stepModel.add(++lastIndex, (AxisStep) step.clone());
                    }
                }
                
                stepList.setSelectionInterval(lastIndex, selectedIndex);
                
                stepList.ensureIndexIsVisible(selectedIndex);
                
                updateResultText();
                
                stepList.requestFocus();
            }
            
            return;
        }
        
        if (((src == deleteButton) || (command == "Delete"))) {
            
            String pluralNotice;
            int[] selectedIndices = stepList.getSelectedIndices();
            
            if (selectedIndices.length == 1) {
                
                pluralNotice = "Delete Step?";
                
            } else {
                    
                pluralNotice = StringUtil.format(
                    "%1% Steps will be deleted !\n\n"
                    + "Would you like to continue?",
                    String.valueOf(selectedIndices.length));
            }
            
            if (JOptionPane.showConfirmDialog(
                        this, 
                        pluralNotice, 
                        "Confirmation", 
                        JOptionPane.YES_NO_OPTION, 
                        JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                        
                // Steps are removed from the highest index down, because getSelectedIndices is
                // ascending and removing a low index first would shift the later ones.
                for (int i=selectedIndices.length; --i >= 0; ) {
                    
                    stepModel.remove(selectedIndices[i]);
                }
                
                // This is the new position of the step that followed the last deleted one. For
                // example, deleting {1,3,4} from 6 steps leaves 3, and 4-(3-1) = 2 selects the
                // former step 5.
                final int twinIndex = 
                     selectedIndices[selectedIndices.length - 1]
                     - (selectedIndices.length-1);
                                  
                // If the deleted run reached the end, the previous step is selected instead. For
                // example, deleting {3,4,5} from 6 gives twinIndex 3, which equals the size, so 2
                // is selected. Deleting everything gives -1, and nothing is selected.
                final int getIndex = 
                    (twinIndex == stepModel.size())
                    ? twinIndex - 1 : twinIndex;
                
                if (getIndex >= 0) stepList.setSelectedIndex(getIndex);
                
                updateResultText();
                
                stepList.requestFocus();
            }
            return;
        }
        
        if (((src == upButton) || (command == "Move Up"))) {
            
            final int index = stepList.getSelectedIndex();
            
            swapSteps(index, index - 1);
            
            return;
        }
                   
        if (((src == downButton) || (command == "Move Down"))) {
            
            final int index = stepList.getSelectedIndex();
            
            swapSteps(index, index + 1);
            
            return;
        }
                   
        if (src == recursiveCheck) {

            recursiveLabel.setEnabled(recursiveCheck.isSelected());
         
            return;
        }
            
        // Other actions are handled by the base dialog.
            
        super.actionPerformed(evtObj);
    }


    /** <p>Called when list selection change occurs.</p> **/
    @Override
    public final void valueChanged(ListSelectionEvent event) {
    
        Object source;
        
        if ((source = event.getSource()) == stepList) {
            
            // Copy stays available in read-only mode; Delete, Up, Down and New follow editable.
            int index, selectionSize = stepList.getSelectedIndices().length;
            
                /* The New button follows the editable state only. */
            newButton.setEnabled(editable);
                
            if (selectionSize > 0) {
                
                copyButton.setEnabled(true);
                deleteButton.setEnabled(editable);
                
            } else {
                
                copyButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
            
            if (selectionSize == 1) {

                editButton.setEnabled(true);
                
                // Disable prev/next buttons on first/last items.
                
                index = stepList.getSelectedIndex();
                
                upButton.setEnabled((index > 0) && editable);
                downButton.setEnabled((index < stepModel.size()-1) && editable);
                
            } else {
                
                editButton.setEnabled(false);
                upButton.setEnabled(false);
                downButton.setEnabled(false);
            }
            
            // Paste depends on whether the item selection holds any AxisStep and on editable.
            pasteButton.setEnabled(app.getClipboard().containsMatch(this) && editable);
        }
    }


    /** <p>Updates modified text after an edit has been performed.</p>
     *  @param event the undoable edit's description instance.
     **/
    @Override
    public final void undoableEditHappened(UndoableEditEvent event) {
    
        // Each edit in the condition editor refreshes the preview as the user types.
        updateResultText();
    }


    /** <p>Validates user input before closing by pressing OK button.</p>
     *  @return |false| if the form's data validation fails.
     **/
    @Override
    public final boolean isInputValid() {
    
        // Make sure the element type(s) have been selected
        
        if (!isTypeSelectionValid()) return false;
        
        // Validate path expression
        
        if (!pathEditor.validateForSave()) return false;
        
        // Prompt for user's decision to continue
        
        if (!confirmPath()) return false;

        return true;
    }


    /** <p>Stores the dialog's input in the edited rule.</p>
     *  @return |true| if the rule differs from the submitted one.
     **/
    @Override
    public final boolean isApplicable() {
    
        // Set the path rule's matcher component
         
        rule.setContextTypes(
            anyTypeCheck.isSelected() ? null : typeSelector.getElementArray());
        
        // Set the path rule's condition
        
        pathEditor.updatePattern();

        // Set the path rule's predicate component
        
        rule.setPredicate(
            new LocationPath(stepModel.elements()));
        
        // Set the "Recursive" flag
        
        rule.setRequired(recursiveCheck.isSelected());
        
        // Set the "Disabled" flag
        
        rule.setDisabled(disabledCheck.isSelected());
        
        // Returns true only when the stored input differs from the rule the dialog received.
        if (!rule.equals(originalRule)) 
            
            return true;

        return false;
    }        


    /** <p>Collects the result of user's successful input.</p>
     *  @return the edited location rule.
     **/
    public final LocationRule fireDoneEvent() {
    
        return rule;
    }
    
    
    /** <p>Builds the current pop-up context menu.</p> 
     *  @return instance of a popup menu object.
     **/
    JPopupMenu buildMenu() {
    
        int[] selectedIndices = stepList.getSelectedIndices();
        
        boolean singleSelection = (selectedIndices.length == 1);
        // This reads the first selected index without a length check. Callers must ensure a
        // selection exists; the mouse adapter opens the menu only then.
        int firstIndex = selectedIndices[0];
        
        boolean pasteAllowed = app.getClipboard().containsMatch(this);
        
        JPopupMenu menu = new JPopupMenu();
            
        // New Step
        
        JMenuItem item = new JMenuItem("New...");
        item.setActionCommand("New...");
        item.addActionListener(this);
        
        // New inserts after the one selected step, so it needs exactly one selection.
        item.setEnabled(singleSelection && editable);

        menu.add(item);
        
        menu.addSeparator();
        
        // Edit Step
        
        item = new JMenuItem(editable ? "Edit..." : "View...");
        // The command stays "Edit..." even when the label reads "View...", because actionPerformed
        // matches the command, not the label.
        item.setActionCommand("Edit...");
        
        item.addActionListener(this);

        item.setEnabled(singleSelection);
        
        menu.add(item);
        
        menu.addSeparator();
        
        // Move Step Up
        
        item = 
            new JMenuItem(
                "Move Up", app.config.moveUpIcon);
                
        item.setActionCommand("Move Up");
        
        item.addActionListener(this);

        item.setEnabled(singleSelection && (firstIndex > 0) && editable);

        menu.add(item);
        
        // Move Step Down
        
        item = new JMenuItem(
            "Move Down", app.config.moveDownIcon);
                
        item.setActionCommand("Move Down");
        
        item.addActionListener(this);

        item.setEnabled(
            singleSelection && (firstIndex < (stepModel.size()-1)) && editable);

        menu.add(item);
        
        menu.addSeparator();
        
        // Copy Step 
        
        item = new JMenuItem("Copy");
        item.setActionCommand("Copy");
        
        item.addActionListener(this);
            
        menu.add(item);
        
        // Paste Step 
        
        item = new JMenuItem("Paste");
        item.setActionCommand("Paste");
        
        item.addActionListener(this);

        item.setEnabled(pasteAllowed && editable);

        menu.add(item);
        
        // Replace Step 
        
        item = new JMenuItem("Replace");
        item.setActionCommand("Replace");
        
        item.addActionListener(this);

        item.setEnabled(pasteAllowed && singleSelection && editable);

        menu.add(item);
        
        menu.addSeparator();
        
        // Delete Step 
        
        item = new JMenuItem("Delete");
        
        item.setActionCommand("Delete");
        item.addActionListener(this);

        item.setEnabled(editable);
            
        menu.add(item);
        
        return menu;
    }
}
