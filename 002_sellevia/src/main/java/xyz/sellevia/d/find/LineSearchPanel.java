/*
 * A search-option panel that takes a line number as text and shows the template locations found
 * for it in the dialog's result tree. createPanel builds the field and Search button, and each
 * document change re-evaluates whether the button is enabled. Pressing the button validates the
 * number against the template's save state, then stores a new templateSource. loadItems either
 * replays that stored source into the result tree or restores a saved value into the field.
 * getValue hands back the field's current text for storing.
 */
package xyz.sellevia.d.find;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import xyz.sellevia.api.template.TemplateKey;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.util.IntegerDocument;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/*
 * Input panel for search string(s).
 */

public final class LineSearchPanel extends SearchOption implements
  ActionListener, DocumentListener
{
  //------------------------------------------------------------------------------------------------------------------

  private String label;

  private JTextField searchField;
  private JButton searchButton;

  //------------------------------------------------------------------------------------------------------------------

  LineSearchPanel(
    FindTemplateDialog owner,
    int code,
    String description,
    String label)
  {
    // The option id given to the superclass is the literal 0, not the code argument, and both
    // createPanel and actionPerformed branch on optionId being 0.
    super(owner, 0, description);
    this.label = label;
  }

  //------------------------------------------------------------------------------------------------------------------

  @Override
  final JPanel createPanel()
  {
    // The field is recreated on every call, so the listener and button wiring below must run again
    // each time.
    searchField = new JTextField();

    // number constraint...
    if(optionId == 0)
      searchField.setDocument(new IntegerDocument());

    // Adding the listener to the document in use after setDocument matters, because a listener on
    // the replaced document would never fire.
    searchField.getDocument().addDocumentListener(this);

    searchButton = new JButton("Search");
    searchButton.setMargin(new Insets(2, 7, 2, 8));
    searchButton.addActionListener(this);

    JPanel searchPanel = new JPanel(new BorderLayout(3, 0));
    searchPanel.add(searchField, BorderLayout.CENTER);
    searchPanel.add(searchButton, BorderLayout.EAST);

    // Matching the button's minimum height to the owner's option combo and to the field lines up
    // the rows.
    SwingUtils.equalizeMinHeightPair(searchButton, owner.optionCombo);
    SwingUtils.equalizeMinHeightPair(searchButton, searchField);

    // all together...
    JPanel panel = new JPanel(new BorderLayout(0, 2));
    panel.add(new JLabel(label), BorderLayout.NORTH);
    panel.add(searchPanel, BorderLayout.CENTER);
    return panel;
  }

  //------------------------------------------------------------------------------------------------------------------

  private void updateSearchButton()
  {
    // This is called from all three DocumentListener callbacks, so the enabled state follows every
    // edit, paste or removal. It relies on StringUtil.isNotEmpty applied to the current text.
    searchButton.setEnabled(StringUtil.isNotEmpty(searchField.getText()));
  }

  //------------------------------------------------------------------------------------------------------------------

  @Override
  final void loadItems()
  {
    // A previously computed search result takes priority. When there is none, a saved String value
    // is only copied back into the field.
    if(templateSource != null)
    {
      owner.fireDoneEvent().setLocations(
        templateSource.matchesIterator((TemplateKey)null), filter);
    }
    else if(value instanceof String)
    {
      searchField.setText((String)value);
    }
  }

  //------------------------------------------------------------------------------------------------------------------

  @Override
  final Object getValue()
  {
    // The field text is passed through StringUtil.normalize, so the stored value may differ from
    // what is displayed.
    return StringUtil.normalize(searchField.getText());
  }

  //------------------------------------------------------------------------------------------------------------------

  @Override
  public final void changedUpdate(DocumentEvent ev)
  {
    updateSearchButton();
  }

  @Override
  public final void removeUpdate(DocumentEvent ev)
  {
    updateSearchButton();
  }

  @Override
  public final void insertUpdate(DocumentEvent ev)
  {
    updateSearchButton();
  }

  //------------------------------------------------------------------------------------------------------------------

  @Override
  public final void actionPerformed(ActionEvent ev)
  {
    if(ev.getSource() == searchButton)
    {
      final DocTemplate rs = owner.getConfig();

      switch(optionId)
      {
        case 0:
        {
          int lineNumber = 0;
          try
          {
            // For "42" this yields 42. For "" or " 42" the exception is swallowed and lineNumber
            // stays 0, so the block below is skipped.
            lineNumber = Integer.parseInt(searchField.getText());
          }
          catch(NumberFormatException nfx)
          {
            // the empty string or trailing/preceding spaces
            // will cause a NumberFormatException...
          }

          // Only positive numbers produce a new search. For 0 or a failed parse, templateSource
          // keeps whatever it held before.
          if(lineNumber > 0)
          {
            String warning = null;

            // There are two blocking cases: an owner template, or the bit with value 4 set in the
            // modified flags. Either one shows an error and stops.
            if(rs.isOwnerTemplate())
            {
              warning =
                "This template has never been saved to a file.\n"
                + "No line number information is available!";
            }
            else if((rs.getModifiedFlags() & 4) != 0)
            {
              warning =
                "This template has been modified substantially since it was open or saved the last time to a file.\n"
                  + "No valid line number information is available!";
            }

            if(warning != null)
            {
              JOptionPane.showMessageDialog(owner, warning, "Unsaved Template", JOptionPane.ERROR_MESSAGE);
              // Returning here leaves templateSource and the result tree unchanged.
              return; 
            }

            // The event built from the config for this line replaces the previous source, and
            // loadItems later replays this same object.
            templateSource = rs.createEvent(0, MathUtil.wrap(lineNumber));
          }

          break;
        }
      }

      // reset any previous root change...
      owner.fireDoneEvent().setRootVisible(true);
      // If no new source was built this time, the previous one, if any, is shown again.
      if(templateSource != null)
        owner.fireDoneEvent().setLocations(
          templateSource.matchesIterator((TemplateKey)null), filter);
    }
  }

  //------------------------------------------------------------------------------------------------------------------
}
