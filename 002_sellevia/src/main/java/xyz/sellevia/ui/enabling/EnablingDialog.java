package xyz.sellevia.ui.enabling;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.ConditionalElement;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.SwingUtils;

/**
 * Dialog for editing an element's enabling condition.
 */
public final class EnablingDialog extends BaseDialog {

    /**
     * Enabling condition panel.
     */
    private EnablingConditionPanel panel;


    /**
     * Constructs an EnablingDialog object attached to an owner dialog.
     */
    public EnablingDialog(BaseDialog owner, ConditionalElement e) {

        super(owner, true, true);

        setTitle("Enabling");

        // Uses layout 2, with the Disabled checkbox in a horizontal box below the expression
        // field. The owner's document is the first context, and setElement can replace it.
        panel = new EnablingConditionPanel(app, e, 2);
        panel.setElement(owner.getDocument());
        panel.setBorder(BorderFactory.createEmptyBorder(2, 3, 0, 3));

        Container cp;
        (cp = getContentPane()).setLayout(new BorderLayout());
        cp.add(panel, BorderLayout.CENTER);

        // instantiate & configure buttons panel
        JPanel buttonsPanel = createButtonPanel(BUTTONS_OK_CANCEL);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        cp.add(buttonsPanel, BorderLayout.SOUTH);

        // pack lays out the components first. applySize then sets the size to 500 by 400, and
        // centering comes last so it uses the final size.
        pack();
        resetSettingsKey();
        applySize(500, 400);
        SwingUtils.centerWindow(this);
    }


    /**
     * Sets the context element type of the enabling condition.
     */
    public final void setElement(Element2 e) { panel.setElement(e); }


    @Override
    public final boolean isInputValid() { return panel.validateInput(); }


    /**
     * save writes to the element directly. The result only reports whether anything changed.
     */
    @Override
    public final boolean isApplicable() { return panel.save(); }
}
