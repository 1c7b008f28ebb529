/*
 * Shows the attributes of one document element in a table, lets the user pick one, and turns that
 * choice into an attribute location step. The constructor builds the layout: a context panel for
 * the owning element sits above the attribute table, and the standard buttons go below. If a step
 * is passed in, the attribute it names is preselected. isInputValid rejects an empty selection,
 * isApplicable replaces the stored step with one built from the chosen attribute's name, and
 * fireDoneEvent returns whatever step is stored at that point.
 */
package xyz.sellevia.d.assistant;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.lpath.AttributeStep;
import xyz.sellevia.renderer.AttributeTablePanel;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.ContextElementPanel;
import xyz.sellevia.util.SwingUtils;

//===========================================================================
/**
 * Pick from list of document element's attributes to produce an
 * attribute location step.
 */
public final class AttributeLocationDialog extends BaseDialog
    implements ActionListener
{
    /**
     * Never null after construction, because the constructor falls back to the schema's default
     * root element when none is given.
     */
    private Element2
        model;                  // The element who owns the attribute list
    /**
     * Starts as the caller's step, which may be null, and is replaced only by isApplicable when an
     * attribute is selected.
     */
    private AttributeStep
        location;               // Returned location step object
    private AttributeTablePanel
        attributePicker;        // Item selector


    //-----------------------------------------------------------------------
    public AttributeLocationDialog (BaseDialog parent, AttributeStep location, Element2 model)
    {
        super (parent, true, false);

        //
        // This dialog's model
        //
        this.model = (model != null) ? model : app.getDsm ().getDefaultRoot ();
        this.location = location;

        //
        // Title
        //
        setTitle ("Attribute Location Step");

        //
        // Attribute selector and its title
        //
        attributePicker = new AttributeTablePanel (this.model, 14);
        attributePicker.setBorder (SwingUtils.createTitledBorder (
            "Select Attribute", 0, 2, 3, 2));

        // Preselecting the attribute the incoming step already names means that editing an
        // existing step starts from its current choice.
        if (location != null) {
            attributePicker.selectName (location.getAttributeName ());
        }

        //
        // Parent item, who physically owns the set of attributes
        //
        JPanel
            innerPanel = new JPanel (new BorderLayout ());
        
        innerPanel.setBorder (new CompoundBorder (
            SwingUtils.createBlankBorder (),
            new EmptyBorder (0, 2, 4, 2)));

        // The context panel sits above the table so the user can see which element owns the listed
        // attributes.
        innerPanel.add (new ContextElementPanel (app, this.model), BorderLayout.NORTH);

        innerPanel.add (attributePicker, BorderLayout.CENTER);

        //
        // Standard dialog controls...
        //
        JPanel
            controls = createButtonPanel (BUTTONS_OK_CANCEL_HELP);
        controls.setBorder (BorderFactory.createEmptyBorder (4, 2, 2, 2));

        Container
            panel = getContentPane ();
        panel.setLayout (new BorderLayout ());
        panel.add (innerPanel, BorderLayout.CENTER);
        panel.add (controls,   BorderLayout.SOUTH);

        //
        // Finish by sizing and centering the dialog
        //
        pack ();

        resetSettingsKey ();
        applyDefaultLayout ();

        // Centering comes last, so it works on the size set by pack and the layout calls above.
        SwingUtils.centerWindow (this);
        
    } // Constructor


    //-----------------------------------------------------------------------
    @Override
    public final boolean isInputValid ()
    {
        //
        // Attribute must be chosen in the attribute table
        //
        if (attributePicker.getSelectedItem () == null) {
            // The message is reported against the table, and returning false marks the input as
            // invalid.
            reportMessage (attributePicker, "No Attribute selected !");
            return (false);
        }

        return (true);
    }

    //-----------------------------------------------------------------------
    @Override
    public final boolean isApplicable ()
    {
        AttributeDef
            attribute;

        // Only a non-null selection replaces the step, and true is returned either way, so with no
        // selection the original step is kept.
        if ((attribute = attributePicker.getSelectedItem ()) != null) {
            location = new AttributeStep (getApp ().getDsm (), attribute.getName ());
        }
        return (true);
    }

    //-----------------------------------------------------------------------
    public final AttributeStep fireDoneEvent ()
    {
        // This is the step built by isApplicable, or the constructor's argument if isApplicable
        // never ran with a selection.
        return (location);
    }


} // End of class
