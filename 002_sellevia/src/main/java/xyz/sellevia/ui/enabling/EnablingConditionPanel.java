package xyz.sellevia.ui.enabling;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.element.ConditionalElement;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.SwingUtils;

/**
 * Provides a user interface for specifying an element's enabling expression and the <i>Disabled</i> property.
 */
public final class EnablingConditionPanel extends JPanel {

    /**
     * Element modelled by this panel.
     */
    private ConditionalElement element;

    /**
     * <i>Disabled</i> checkbox.
     */
    private JCheckBox disabledBox;

    /**
     * An ExprEditor instance.
     */
    private ExprEditor expressionField;

    /**
     * Box holding the checkbox; created for layout 2 only.
     */
    public Box box = null;


    /**
     * Constructs an EnablingConditionPanel with specified layout.
     * @param app reference to application frame
     * @param element element to be configured
     * @param position 0 = titled panel with checkbox at the left, 1 and 2 = checkbox below the expression field
     */
    public EnablingConditionPanel(TemplateFrame app, ConditionalElement element, int position) {

        // The horizontal gap of 4 separates the west checkbox in layout 0 from the field.
        super(new BorderLayout(4, 0));

        this.element = element;
        disabledBox = new JCheckBox("Disabled", element.isDisabled());
        expressionField = new ExprEditor(app, element.getEnablingCondition());
        expressionField.setTextRows(2);
        add(expressionField, BorderLayout.CENTER);

        // For any position other than 0 to 2, no checkbox is added. save then sees the Disabled
        // state the element started with unless setValue or reset changed it.
        switch (position) {

            case 0:

                setBorder(SwingUtils.createTitledBorder("Enabling", 0, 2, 3, 2));

                // use a north-aligned panel for the checkbox
                add(SwingUtils.createPanelWithGlue(disabledBox, BorderLayout.NORTH), BorderLayout.WEST);
                break;

            case 1:

                expressionField.setBorder(SwingUtils.createTitledBorder(element.getEnablingCondition().getTemplateName(), 0, 2, 3, 2));
                add(SwingUtils.createPaddedPanel(disabledBox, BorderLayout.WEST, 2, 1, 2, 0), BorderLayout.SOUTH);
                break;

            case 2:

                expressionField.setBorder(SwingUtils.createTitledBorder(element.getEnablingCondition().getTemplateName(), 0, 2, 3, 2));

                // box is public and is null except in layout 2. Components added to it appear
                // beside the checkbox.
                box = Box.createHorizontalBox();
                box.add(disabledBox);
                add(SwingUtils.createPaddedPanel(box, BorderLayout.WEST, 2, 1, 2, 1), BorderLayout.SOUTH);
                break;

            default:

                setBorder(SwingUtils.createTitledBorder("Enabling Condition", 0, 2, 3, 2));
        }
    }


    /**
     * Sets the context element type of the enabling expression.
     */
    public final void setElement(Element2 e) { expressionField.setExpressionContext(e); }


    @Override
    public final void requestFocus() { expressionField.requestFocus(); }


    /**
     * Returns false if <i>Disabled</i> is not checked and the expression is not valid, true otherwise.
     */
    public final boolean validateInput() {

        // With Disabled checked, the expression is not checked at all, so any text passes.
        if (!disabledBox.isSelected() && !expressionField.checkExpression()) return false;

        return true;
    }


    /**
     * Returns true if changes have been made to enabling expression or <i>Disabled</i> property; applies changes to the element modelled by this panel.
     */
    public final boolean save() {

        boolean modified = false;

        // The Disabled flag is written to the element only when it differs.
        if (disabledBox.isSelected() != element.isDisabled()) {
            element.setDisabled(disabledBox.isSelected());
            modified = true;
        }

        // save enabling condition expression
        if (expressionField.isChanged()) {
            modified = true;
        }

        return modified;
    }


    /**
     * Gets an EnablingValue object from this EnablingConditionPanel.
     */
    public final EnablingValue getValue() {

        // Each call returns a new snapshot holding the raw expression text.
        EnablingValue value;

        (value = new EnablingValue()).expression = expressionField.getExpression();
        value.disabled = disabledBox.isSelected();
        return value;
    }


    /**
     * Sets an EnablingValue object to this EnablingConditionPanel.
     */
    public final void setValue(Object o) {

        // Values that are not an EnablingValue, including null, are ignored, and the panel stays
        // unchanged.
        if (o instanceof EnablingValue) {

            EnablingValue ev = (EnablingValue)o;
            expressionField.setExpression(ev.expression);
            disabledBox.setSelected(ev.disabled);
        }
    }


    /**
     * Resets enabling condition panel.
     */
    public final void reset() {

        // Only the panel is cleared. The element is unchanged until save runs.
        expressionField.setExpression(null);
        disabledBox.setSelected(false);
    }


    /**
     * Returns true if an expression is specified or <i>Disabled</i> is checked.
     */
    public final boolean isComplete() {

        if (!expressionField.hasContent() && !disabledBox.isSelected()) return false;

        return true;
    }
}
