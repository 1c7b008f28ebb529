package xyz.sellevia.util;

import javax.swing.JLabel;

// A label whose text can be drawn in an emphasized style
//
public class StyledLabel extends JLabel {

  // The delegate class
  protected StyledLabelUI labelUi = new StyledLabelUI();

  // Construct new styled label
  //
  public StyledLabel()
  {
    super();

    // Field initializers run after super() and before this line, so labelUi already exists.
    setUI(labelUi);
  }

  // Construct new styled label with text
  //
  public StyledLabel(String text)
  {
    this();

    // this() installs the styled UI before any text is set.
    setText(text);
  }

  // Set style: emphasized
  //
  public final void setEmphasized(boolean set)
  { labelUi.setEmphasized(set); repaint(); }
}
