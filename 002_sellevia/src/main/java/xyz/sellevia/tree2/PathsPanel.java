/*
 * Shows a document's selected location paths in a short list, next to an ellipsis button. Pressing
 * the button opens a LocationPathDialog seeded with the current document and paths. On
 * confirmation the returned paths replace the stored array, the list is refreshed and the single
 * change listener, if set, is notified. The stored array may be null; the list then shows
 * LocationPath.EMPTY, and getPaths reports both null and empty arrays as null.
 */
package xyz.sellevia.tree2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.lpath.LocationPathSet;
import xyz.sellevia.util.SwingUtils;

/** A location path selection panel.
 */
public final class PathsPanel extends javax.swing.JPanel
    implements java.awt.event.ActionListener {

    private xyz.sellevia.dsm.Element2         document;
    /**
     * May be null; refreshList and getPaths handle that case.
     */
    private xyz.sellevia.lpath.LocationPath[] paths;
    private javax.swing.JList          pathList;
    private javax.swing.JButton        editButton;

    /**
     * Holds one listener only; setChangeListener replaces any earlier one.
     */
    private javax.swing.event.ChangeListener changeListener = null;


    public PathsPanel(
        xyz.sellevia.ui.TemplateFrame frame,
        xyz.sellevia.dsm.Element2 doc,
        xyz.sellevia.lpath.LocationPath[] paths) {

        this.document = doc;
        this.paths    = paths;

        // initialize paths display
        pathList = new javax.swing.JList();
        pathList.setFont(frame.config.monoFont);
        // Four rows are visible at first; setCompact reduces this to one.
        pathList.setVisibleRowCount(4);
        refreshList();


        editButton = frame.getMessages().createEllipsisButton();
        editButton.setToolTipText("Select Location Path(s)");
        editButton.addActionListener(this);

        // construct
        setBorder(xyz.sellevia.util.SwingUtils.createTitledBorder("Selected Paths", 0, 2, 3, 2));
        setLayout(new java.awt.BorderLayout(4, 4));
        add(new javax.swing.JScrollPane(pathList), java.awt.BorderLayout.CENTER);
        add(xyz.sellevia.util.SwingUtils.createPanelWithGlue(editButton, java.awt.BorderLayout.NORTH), java.awt.BorderLayout.EAST);
    }



    /**
     * Shrinks the list to a single visible row.
     */
    public final void setCompact(int value) {
        pathList.setVisibleRowCount(1);
    }


    public final
    java.awt.Dimension getPreferredSize() {
        java.awt.Dimension d = super.getPreferredSize();
        // Only the width is capped, e.g. a computed 740x90 becomes 500x90.
        if (d.width > 500) d.width = 500;
        return d;
    }


    private
    void refreshList() {
        // A null array shows LocationPath.EMPTY instead.
        pathList.setListData(paths != null ? paths : xyz.sellevia.lpath.LocationPath.EMPTY);
    }



    // EVENT HANDLERS



    public final
    void actionPerformed(java.awt.event.ActionEvent e) {

        Object src = e.getSource();


        //// EDIT PATHS

        if (src == editButton) {

            // show location path dialog
            LocationPathDialog d = new LocationPathDialog(
                (xyz.sellevia.renderer.BaseDialog)
                    SwingUtils.getParentDialog(this),
                document,
                paths
            );

            // isConfirmed and selectedPaths are read right after show returns.
            d.show();

            if (d.isConfirmed()) {
                // A cancelled dialog leaves the paths untouched and the listener silent.
                paths = d.selectedPaths;
                refreshList();

                if (changeListener != null) {
                    changeListener.stateChanged(new ChangeEvent(this));
                }
            }
        }
    }



    ///// PUBLIC INTERFACE METHODS

    public final
    LocationPath[] getPaths() {
        // An empty array is reported as null, the same as no paths.
        return paths != null && paths.length > 0 ? paths : null;
    }


    public final
    void setPaths(LocationPath[] paths) {
        // Unlike a confirmed edit, this does not notify the change listener.
        this.paths = paths;
        refreshList();
    }


    public final
    int getPathCount() {
        // Delegates to LocationPathSet with the current document and paths; the paths may be null.
        return LocationPathSet.combineResultTypes(document, paths);
    }


    public final
    void setChangeListener(ChangeListener l) {
        this.changeListener = l;
    }


    public final
    void requestFocus() {
        editButton.requestFocus();
    }


    public final
    void setDocument(xyz.sellevia.dsm.Element2 doc) {
        // The list is not refreshed; the new document is used the next time the dialog opens.
        this.document = doc;
    }
}
