/*
 * Modal dialog that wraps a LocationPathPanel for choosing location paths relative to a root
 * element. Built from a LocationPathSet, it is a close-only view whose entries cannot be removed.
 * Built from an array, it offers OK, Cancel and Help and allows removal. The public selectedPaths
 * field holds the paths passed in until isApplicable replaces them with the panel's current list.
 */
package xyz.sellevia.tree2;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.lpath.LocationPathSet;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.SwingUtils;

public final class LocationPathDialog extends BaseDialog {

  public LocationPathDialog(BaseDialog dlg, Element2 root, LocationPathSet set) {
    super(dlg, true, false);
    initPanel(root, set.getPaths(), false);
  }

  public LocationPathDialog(BaseDialog dlg, Element2 root, LocationPath [] paths) {
    super(dlg, true, false);
    initPanel(root, paths, true);
  }

  private void initPanel(Element2 root, LocationPath [] paths, boolean clearable) {
    selectedPaths = paths;
    setTitle("Select Location Paths");
    pathPanel = new LocationPathPanel(root, selectedPaths, app, clearable);
    pathPanel.setBorder(new CompoundBorder(SwingUtils.createBlankBorder(), new EmptyBorder(2, 2, 2, 2)));

    getContentPane().setLayout(new BorderLayout(3, 3));
    getContentPane().add(pathPanel, BorderLayout.CENTER);
    getContentPane().add(createButtonPanel(clearable ? BUTTONS_OK_CANCEL_HELP : BUTTONS_CLOSE_ONLY), BorderLayout.SOUTH);

    pack(); SwingUtils.centerWindow((Window)this);
  }

  @Override
  public final boolean isInputValid() {
    // An empty path list is refused with a message instead of being accepted.
    if (!pathPanel.hasPaths()) {
      ErrorReporter.showMessageDialog(this, "No Location Path(s) specified !", MathUtil.getDialogTitle());
      return false;
    }
    return true;
  }

  @Override
  public final boolean isApplicable() {
    // This is the only place selectedPaths picks up edits made in the panel.
    selectedPaths = pathPanel.getPaths();
    return true;
  }

  public LocationPath [] selectedPaths;
  private LocationPathPanel pathPanel;
}
