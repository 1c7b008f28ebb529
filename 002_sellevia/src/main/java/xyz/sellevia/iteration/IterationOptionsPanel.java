/*
 * Scope page with two check boxes that mirror the spec's exclude-passed and only-unknown flags.
 * applyChanges copies each box that differs into the spec. The settings map stores the boxes under
 * keys 101 and 102.
 */
package xyz.sellevia.iteration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;

import xyz.sellevia.util.IntHashMap;

final class IterationOptionsPanel extends BasePanel
{
  IterationOptionsPanel (IterationScopePanel owner)
  {
    super (owner);
    Box container;
    (container = Box.createVerticalBox ()).add(this.excludeBox);
    container.add (Box.createVerticalStrut (2));
    container.add (this.unknownBox);
    this.setBorder (BorderFactory.createEmptyBorder (10, 0, 0, 0));
    this.add (container, "North");
  }

  @Override
  protected final void setContext ()
  {
  }

  @Override
  final boolean applyChanges ()
  {
    boolean modified = false;
    // Each flag is compared and written on its own, so the result is true if either one changed.
    if (this.excludeBox.isSelected() != this.spec.isExclPassed())
    {
      this.spec.setExclPassed(this.excludeBox.isSelected());
      modified = true;
    }
    if (this.unknownBox.isSelected() != this.spec.isOnlyUnknown())
    {
      this.spec.setOnlyUnknown(this.unknownBox.isSelected());
      modified = true;
    }
    return modified;
  }

  @Override
  protected final void writeSettings (final IntHashMap n)
  {
    n.putBoolean(101, this.excludeBox.isSelected ());
    n.putBoolean(102, this.unknownBox.isSelected ());
  }

  @Override
  protected final void readSettings (final IntHashMap n)
  {
    this.excludeBox.setSelected(n.getBoolean(101));
    this.unknownBox.setSelected(n.getBoolean(102));
  }

  @Override
  protected final void reset ()
  {
    this.excludeBox.setSelected(false);
    this.unknownBox.setSelected(false);
  }

  @Override
  protected final boolean isModified()
  {
    // Any checked box counts as a non-default setting for the owner's hasSettings.
    return (this.excludeBox.isSelected () || this.unknownBox.isSelected());
  }

  /**
   * These initializers read spec, which BasePanel's constructor has already set.
   */
  private JCheckBox excludeBox = new JCheckBox("Exclude already iterated attributes", this.spec.isExclPassed());
  private JCheckBox unknownBox = new JCheckBox("Iterate only unknown attributes",     this.spec.isOnlyUnknown());
}
