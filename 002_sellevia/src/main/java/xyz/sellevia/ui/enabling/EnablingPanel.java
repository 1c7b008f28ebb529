package xyz.sellevia.ui.enabling;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.element.ConditionalElement;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.tree.ElementSelector;
import xyz.sellevia.ui.ItemSelection;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Provides a user interface for specifying an element's enabling condition and context element.
 */
public class EnablingPanel extends SettingsPanel implements UndoableEditListener {

    /**
     * Element modelled by the panel.
     */
    protected ConditionalElement element;

    /**
     * Context element type; may be null.
     */
    Element2 contextType;

    /**
     * Enabling condition panel.
     */
    protected EnablingConditionPanel conditionPanel;

    /**
     * Context expression text field.
     */
    ExprEditor expressionField;

    /**
     * True if a context expression is specified; false otherwise.
     */
    private boolean hasContextExpression;

    /**
     * Document element type in which context the element should be rendered.
     */
    private Element2 matchedType;

    /**
     * Selector of the element types in which context the element should be rendered.
     */
    ElementSelector selector;

    /**
     * True if default contexts are employed.
     */
    private boolean defaultFlag;

    /**
     * Checkbox indicating default rendering contexts.
     */
    private JCheckBox defaultCheckBox;


    /**
     * Constructs an EnablingPanel object for specification of an element's enabling condition and rendering context.
     * @param app frame passed to base class' constructor
     * @param element element to be modelled
     * @param contextType context element type
     */
    public EnablingPanel(TemplateFrame app, ConditionalElement element, Element2 contextType) {

        // createConditionPanel is overridable and runs from this constructor, so an override runs
        // before the subclass's own field initializers.
        super(app);

        this.element = element;
        this.contextType = contextType;

        setGroup("Enabling & Context Element");
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));

        // create and populate enabling condition panel
        JPanel pageEnablingPanel = createConditionPanel();

        // create context expression field
        hasContextExpression = this.element.getContextExpression().isNotEmpty();
        (expressionField = new ExprEditor(this.app, this.element.getContextExpression())).clearChanged();
        expressionField.setTextRows(2);
        expressionField.setExpressionContext(contextType);
        expressionField.addUndoableEditListener(this);

        // get element type in which context the element should be rendered; may be null
        matchedType = this.element.getMatchingEt();

        // ContextSelector reads this panel's element, contextType, expressionField and selector
        // fields whenever it works out its context or opens its dialog.
        selector = new ContextSelector(this, this.app, true);
        // Selector actions come back to actionPerformed, which clears the default flag.
        selector.setActionListener(this);
        selector.allowPaste(true);
        selector.setElement(matchedType);
        selector.setBorder(SwingUtils.createTitledBorder("Matching Element Type(s)", 0, 2, 3, 2));

        // default flag is set initially if no element type is selected
        defaultFlag = selector.isEmpty();

        // The checkbox state comes from defaultFlag, which depends on the selector's initial
        // contents, so the selector has to be filled first.
        defaultCheckBox = new JCheckBox("Default", defaultFlag);
        defaultCheckBox.addActionListener(this);

        // create and add checkbox panel
        selector.add(SwingUtils.createPanelWithGlue(defaultCheckBox, BorderLayout.NORTH), BorderLayout.WEST);

        // Must run after both defaultCheckBox and selector exist because it touches both. It may
        // already route a 'context_et' event during construction.
        updateState();

        // create and populate panel containing context expression field and context selector
        JPanel expressionPanel = new JPanel(new BorderLayout());
        expressionPanel.add(expressionField, BorderLayout.CENTER);
        expressionPanel.add(selector, BorderLayout.SOUTH);

        add(SwingUtils.createHalfSplitPane(pageEnablingPanel, expressionPanel), BorderLayout.CENTER);
    }


    /**
     * Gets tab name '10122004'.
     */
    @Override
    public final String getTabName() { return "10122004"; }


    /**
     * Creates and assigns the enabling condition panel.
     */
    protected JPanel createConditionPanel() {

        conditionPanel = new EnablingConditionPanel(app, element, 2);
        conditionPanel.setElement(contextType);
        return conditionPanel;
    }


    /**
     * Updates the default checkbox and the element type selector; routes a 'context_et' event when the effective context element type changes.
     */
    private void updateState() {

        // The effective context type is matchedType when it is set, otherwise contextType.
        Element2 oldState = (matchedType != null? matchedType: contextType);

        // the default checkbox is only available when a context expression is specified
        if (hasContextExpression) {
            defaultCheckBox.setEnabled(true);
            defaultCheckBox.setSelected(defaultFlag);
        }
        else {
            // Keeps the user's choice in defaultFlag while there is no expression, so it can be
            // restored once an expression is entered again.
            defaultFlag = defaultCheckBox.isSelected();
            defaultCheckBox.setEnabled(false);
            defaultCheckBox.setSelected(false);
        }

        // With Default selected, the selector is disabled and shows contextType, while matchedType
        // is null. The effective type therefore falls back to contextType.
        if (defaultCheckBox.isSelected()) {
            selector.setEnabled(false);
            selector.setElement(contextType);
            matchedType = null;
        }
        else {
            selector.setEnabled(true);

            // An empty selector is prefilled with contextType when one exists.
            if (selector.isEmpty() && contextType != null) {
                selector.setElement(contextType);
                matchedType = contextType;
            }
            else {
                selector.restorePrevious();
                // set current state
                matchedType = selector.combineElements();
            }
        }

        Element2 newState = (matchedType != null? matchedType: contextType);

        // Compares by identity, so an equal but distinct Element2 instance still routes the event.
        if (newState != oldState) {
            routeEvent("context_et", newState, oldState);
        }
    }


    @Override
    public void actionPerformed(ActionEvent e) {

        Object source;

        if ((source = e.getSource()) == defaultCheckBox) {

            // defaultFlag follows the checkbox only while the checkbox is enabled.
            if (defaultCheckBox.isEnabled()) {
                defaultFlag = defaultCheckBox.isSelected();
            }
            updateState();
        }
        else if (source == selector) {

            // Any selector action drops the default. If the checkbox is enabled, updateState then
            // unchecks it and re-enables the selector.
            defaultFlag = false;
            updateState();
        }
        else {
            super.actionPerformed(e);
        }
    }


    @Override
    public void undoableEditHappened(UndoableEditEvent e) {

        // Only a change between blank and non-blank text triggers updateState. Ordinary typing
        // does not.
        boolean newState = StringUtil.isNotBlank(expressionField.getExpression());

        if (hasContextExpression != newState) {
            hasContextExpression = newState;
            updateState();
        }
    }


    /**
     * Checks stop at the first failure. Only the element type check shows a message from here.
     */
    @Override
    public final boolean validatePage() {

        // validate enabling condition panel
        if (!conditionPanel.validateInput()) return false;

        // validate context expression
        if (!expressionField.checkExpression()) return false;

        boolean valid = true;

        // an element type must be selected unless the default is used
        if (!defaultCheckBox.isSelected() && selector.isEmpty()) {
            valid = false;
            showInfo(selector, "No Matching Element Type(s) specified !");
        }

        return valid;
    }


    @Override
    public boolean hasChanged() {

        // Condition changes are written to the element first, whatever happens to the context
        // fields.
        boolean modified = conditionPanel.save();

        // save context expression
        if (expressionField.isChanged()) {
            modified = true;
        }

        // matchedType is null while Default is selected, so applying then clears the element's
        // matching type.
        if (!MathUtil.equalsNullSafe(matchedType, element.getMatchingEt())) {
            element.setMatchingEt(matchedType);
            modified = true;
        }

        if (!MathUtil.equalsNullSafe(matchedType, element.getMatchingEt())) {
            element.setMatchingEt(matchedType);
            modified = true;
        }
        return modified;
    }


    /**
     * Writes the panel's settings to the given map.
     */
    @Override
    protected void writeSettings(IntHashMap settings) {

        // Keys 0 to 3 must match those in readSettings: 0 enabling value, 1 expression text, 2
        // default flag, 3 matched type.
        settings.put(0, conditionPanel.getValue());

        settings.put(1, expressionField.getExpression());
        settings.putBoolean(2, defaultCheckBox.isSelected());
        settings.put(3, matchedType);
    }


    /**
     * Returns true if settings are stored under <i>10122004</i> or <i>03101509</i>.
     */
    @Override
    public final boolean canPaste() {

        ItemSelection is;

        // Settings count as stored if either key is present.
        if (!(is = app.getClipboard()).hasProperty("10122004") && !is.hasProperty("03101509")) {
            return false;
        }
        return true;
    }


    /**
     * Restores the settings stored under <i>10122004</i>, or else those stored under <i>03101509</i>, and updates the panel state.
     */
    @Override
    public final void pasteSettings() {

        // Nothing is restored unless the frame confirms.
        if (!app.confirmAddedValues()) return;

        ItemSelection is;
        IntHashMap settings;

        // This panel's own key takes precedence. The Context Element tab's key is read only when it is absent.
        if ((settings = (IntHashMap)(is = app.getClipboard()).getProperty("10122004")) != null) {
            readSettings(settings);
        }
        else {
            // fall back to settings copied from the Context Element tab
            if ((settings = (IntHashMap)is.getProperty("03101509")) != null) {

                // That tab holds the pass-context flag under 0, the expression under 1 and the element
                // type under 2.
                hasContextExpression = settings.getBoolean(0);
                if (hasContextExpression) {
                    expressionField.setExpression(null);
                }
                else {
                    expressionField.setExpression(settings.getString(1));
                }
                Element2 et;
                // A stored type that belongs to another formatter is ignored, and the selector
                // keeps its current contents.
                if ((et= (Element2)settings.get(2)) == null || et.getScope() == app.getDsm()) {
                    selector.setElement(et);
                    selector.clearPrevious();
                }
            }
        }
        // Reconciles the checkbox, the selector and matchedType with the values just restored,
        // because readSettings only sets fields and components.
        updateState();
    }


    @Override
    protected void readSettings(IntHashMap settings) {

        conditionPanel.setValue(settings.get(0));

        String ex = settings.getString(1);
        expressionField.setExpression(ex);
        // hasContextExpression is set directly from the restored text rather than through edit events.
        hasContextExpression = StringUtil.isNotBlank(ex);

        defaultFlag = settings.getBoolean(2);
        defaultCheckBox.setSelected(defaultFlag);

        // restore element type only if it belongs to the current formatter
        Element2 et;

        // Only a null type or one scoped to the current formatter replaces the selection. Clearing
        // the previous selection keeps restorePrevious from bringing back an older one.
        if ((et = (Element2)settings.get(3)) == null || et.getScope() == app.getDsm()) {
            selector.setElement(et);
            selector.clearPrevious();
        }
    }


    /**
     * Resets all settings; invokes updateState().
     */
    @Override
    public void resetSettings() {

        conditionPanel.reset();
        expressionField.setExpression(null);
        // Default is checked and the flag set, so updateState leaves the selector disabled showing
        // contextType, with matchedType null.
        defaultCheckBox.setSelected(true);

        defaultFlag = true;
        updateState();
    }


    /**
     * Returns true if the enabling condition panel has settings, or unless a context expression is specified while <i>Default</i> is checked.
     */
    @Override
    public final boolean hasSettings() {

        if (conditionPanel.isComplete()) return true;

        if (expressionField.hasContent() && defaultCheckBox.isSelected()) return false;

        return true;
    }
}
