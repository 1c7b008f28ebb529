/*
 * Provides a modal dialog base whose standard buttons all pass through actionPerformed. Cancel and
 * Close go straight to close(). OK and Apply must first pass isInputValid; completeClose then
 * checks isApplicable, notifies the dialog listeners and calls onApplied. show() resets the
 * confirmed and finished flags. The window listener claims the app status bar on open, and close()
 * releases it, saves the size under the settings key and disposes the dialog later on the event
 * queue. applyLayout reads that stored size back from the app engine, so sizes persist per key.
 */
package xyz.sellevia.renderer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.ButtonFactory;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Base class for modal dialogs with standard buttons, a settings key
 * for storing the dialog size, message helpers and dialog listeners.
 */
public abstract class BaseDialog extends    JDialog
                                 implements ActionListener, WindowListener
{
    /**
     * The position of each key is the button type code used by the BUTTONS_* sets and by the
     * switch in addButtons, so reordering this array changes which button each set creates.
     */
    private static String buttonLabelKeys[] = {
                                "dialog.button.ok",
                                "dialog.button.cancel",
                                "dialog.button.apply",
                                "dialog.button.copy",
                                "dialog.button.help",
                                "dialog.button.close",
                                "dialog.button.select"
                            };

    //
    // Button sets; each entry is an index into the button label keys.
    //
    public static final int BUTTONS_CLOSE_ONLY            [] = {
                            5
                            };
    public static final int BUTTONS_OK_CANCEL             [] = {
                            0,
                            1
                            };
    public static final int BUTTONS_OK_CANCEL_HELP        [] = {
                            0,
                            1,
                            4
                            };
    /**
     * Help (4) is skipped by addButtons, so this set shows only OK, Cancel and Apply;
     * BUTTONS_OK_CANCEL_HELP likewise shows only OK and Cancel.
     */
    public static final int BUTTONS_OK_CANCEL_APPLY_HELP  [] = {
                            0,
                            1,
                            2,
                            4
                            };

    /** reference to application context */
    public  TemplateFrame app;

    /** primary resource for data viewing or editing */
    protected Element2    document = null;

    /**
     * While null, no size is stored or restored. getSettingsKey fills it with the class name on
     * first call, so merely calling that getter turns size saving on.
     */
    private String settingsKey = null;

    /**
     * true while an OK (as opposed to Apply) is being processed
     */
    private boolean   accepted      = false;
    /**
     * Becomes true after OK has passed isInputValid and completeClose has run, or when
     * confirmAndClose(true) is called. show() clears it, so Cancel, Close and the window close box
     * leave it false.
     */
    protected boolean confirmed     = false;
    /**
     * Set only when isApplicable returned true during OK or Apply; show() clears it.
     */
    protected boolean finished      = false;

    /**
     * Also points at the Select button when a set contains Select, so Select validates and
     * confirms exactly like OK.
     */
    protected JButton okButton      = null;
    /**
     * Also points at the Close button, which makes Close take the Cancel path in actionPerformed.
     */
    private   JButton cancelButton  = null;
    protected JButton applyButton   = null;
    protected JButton copyButton    = null;
    private   JButton helpButton    = null;
    protected JButton closeButton   = null;
    protected JButton selectButton  = null;

    /**
     * When true, addButtons makes okButton the root pane default button, and show() installs Enter
     * handlers.
     */
    private boolean hasDefaultButton = false;
    private boolean escapeEnabled    = false;

    /**
     * Builds a dialog with no default button and no Escape binding.
     */
    public BaseDialog(TemplateFrame app)
    {
        super(app, true);
        initialize(app, false, false);
    }

    public BaseDialog(TemplateFrame app, boolean hasDefault, boolean addEscape)
    {
        super(app, true);
        initialize(app, hasDefault, addEscape);
    }

    /**
     * The new dialog is owned by another dialog and shares that dialog's app reference.
     */
    public BaseDialog(BaseDialog dialog, boolean hasDefault, boolean addEscape)
    {
        super(dialog, true);
        initialize(dialog.app, hasDefault, addEscape);
    }

    /**
     * DO_NOTHING_ON_CLOSE means the window close box does nothing by itself; windowClosing then
     * calls close(), so a canClose veto also holds for the close box.
     */
    private void initialize(TemplateFrame app, boolean hasDefault, boolean addEscape) {
        this.app = app;
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        hasDefaultButton = hasDefault;
        if (addEscape) {
            enableEscapeKey();
        }
    }

    public final void setSettingsKey(String key)
    {
        settingsKey = key;
    }

    public final void resetSettingsKey()
    {
        settingsKey = getClass().getName();
    }

    public final String getSettingsKey()
    {
        if (settingsKey == null) {
            settingsKey = getClass().getName();
        }
        return settingsKey;
    }

    public final void enableEscapeKey()
    {
        // Bind the Escape key to the dialog's escape action.
        escapeEnabled = true;
        // The shared "esc" name links the input map entry below to this action.
        // WHEN_IN_FOCUSED_WINDOW lets Escape fire whichever child has focus.
        getRootPane().getActionMap().put("esc", new DialogAction(this));
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
    }

    public final TemplateFrame getApp()
    {
        return app;
    }

    public final DocTemplate getConfig()
    {
        return app.getTemplate();
    }

    /**
     * Returns the same engine that stores this dialog's size under its settings key.
     */
    public final DocumentEngine getDimensionStore()
    {
        return app.getEngine();
    }

    public final Element2 getDocument()
    {
        return document;
    }

    public final ButtonFactory getStrings()
    {
        return app.getMessages();
    }

    /**
     * Add buttons to the input panel.
     */
    private JPanel addButtons(int types[], JPanel panel)
    {
        // One slot per requested type. A Help entry reaches continue before its slot is filled, so
        // that slot stays null in the array passed to equalizeComponentWidths.
        JComponent group[] = new JComponent[types.length];
        for (int inx = 0; inx < types.length; inx++) {
            int type = types[inx];
            // A button is created for every type, Help included, but the Help button is never
            // added to the panel or given this listener.
            JButton button = app.getMessages().createLabeledButton(buttonLabelKeys[type]);

            switch (type) {
                case 0:     // OK
                     okButton = button;
                     break;

                case 1:     // Cancel
                     cancelButton = button;
                     break;

                case 2:     // Apply
                     applyButton = button;
                     break;

                case 3:     // Copy
                     copyButton = button;
                     break;

                case 4:     // Help: not added to the panel
                     continue;

                case 5:     // Close
                     closeButton  = button;
                     cancelButton = button; // handled like Cancel
                     break;

                case 6:     // Select
                     selectButton = button;
                     // Select also takes the okButton field, so a set holding both OK and Select
                     // keeps whichever comes later.
                     okButton = button;
                     break;

                default:
                     break;
            }

            panel.add(button);
            button.addActionListener(this);
            group[inx] = button;
        }
        // Give the buttons equal widths.
        SwingUtils.equalizeComponentWidths(group);

        // The default button is set only when the dialog was built with hasDefault and the set
        // contained OK or Select.
        if (hasDefaultButton && okButton != null) {
            getRootPane().setDefaultButton(okButton);
        }
        return panel;
    }

    /**
     * Create the buttons by adding to panel.
     */
    public final JPanel createButtonPanel(int types[])
    {
        return addButtons(types, new JPanel(new FlowLayout(FlowLayout.CENTER)));
    }

    /**
     * Prepare the dialog for showing and then actually display.
     */
    @Override
    public void show()
    {
        // Reset on each show so a reused dialog does not report the previous run's outcome.
        confirmed = false;
        finished  = false;

        // Enter handlers are installed on the content pane whenever a default button or the Escape
        // binding is enabled.
        if (hasDefaultButton || escapeEnabled) {
            SwingUtils.installEnterHandlers(getContentPane());
        }

        Window owner;
        if ((owner = getOwner()) != null) {
            // restore the owner's default cursor
            owner.setCursor(null);
        }

        // The current size is stored under the key before the dialog becomes visible; saveSettings
        // stores it again on close.
        if (settingsKey != null) {
            app.getEngine().putValue(0, settingsKey, getSize());
        }
        super.show();
    }

    public final boolean isAccepted()
    {
        return accepted;
    }

    public final boolean isConfirmed()
    {
        return confirmed;
    }

    public final boolean isFinished()
    {
        return finished;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        Object source;
        // Cancel, and Close through the shared cancelButton field, closes without setting
        // confirmed.
        if ((source = event.getSource()) == cancelButton) {
            close();
            return;
        }
        if (source == okButton) {
            // stop any pending cell editing first
            stopTableEditing(getContentPane());
            if (isInputValid()) {
                // completeClose runs before confirmed is set, so listeners notified inside it
                // still see confirmed as false. confirmed is then set whatever isApplicable
                // returned.
                completeClose(true);
                confirmed = true;
                close();
            }
            return;
        }
        // Apply validates and notifies, but leaves the dialog open.
        if (source == applyButton) {
            if (isInputValid()) {
                completeClose(false);
            }
            return;
        }
        if (source == null) {
            return;
        }
    }

    private void stopTableEditing(Container cont)
    {
        // Walks the children from last to first and recurses into every container. A table that
        // was editing is stopped, but its own children are not searched.
        for (int inx = cont.getComponentCount(); --inx >= 0; ) {
            Component child = cont.getComponent(inx);

            if (child instanceof JTable && ((JTable)child).isEditing()) {
                ((JTable) child).getCellEditor().stopCellEditing();
                continue;
            }
            if (child instanceof Container) {
                stopTableEditing((Container)child);
            }
        }
    }

    /**
     * Common processing for the OK and Apply buttons.
     * @param accept true for OK, false for Apply
     */
    private void completeClose(boolean accept)
    {
        // accepted is true only while isApplicable, the listeners and onApplied run for OK. A
        // listener can call isAccepted to tell OK from Apply, and it reads false again once this
        // returns.
        accepted = accept;
        if (isApplicable()) {
            finished = true;
            // Listeners are notified before onApplied, and neither runs when isApplicable returns
            // false.
            fireDoneEvent();
            onApplied();
        }
        accepted = false;
    }

    /**
     * Allow checking of data entered before OK will succeed.
     */
    public boolean isInputValid()
    {
        return true;
    }

    /**
     * Allow final consistency check before accepted result may be used.
     */
    public boolean isApplicable()
    {
        return true;
    }

    /**
     * Perform any required processing after OK or Apply.
     */
    public void onApplied()
    {
    }

    /**
     * Hook read by close(). Returning false keeps the dialog open and skips the size save, the
     * status bar release and disposal.
     */
    public boolean canClose()
    {
        return true;
    }

    /**
     * Stores the current size only when a settings key has been set or fetched.
     */
    public void saveSettings()
    {
        if (settingsKey != null) {
            app.getEngine().putValue(0, settingsKey, getSize());
        }
    }

    public final void close()
    {
        // The steps run in this order: save the size, release the status bar claim made in
        // windowOpened, then dispose later through EventQueue.invokeLater, after the current event
        // has finished.
        if (canClose()) {
            saveSettings();
            app.getStatusBar().release(this);
            EventQueue.invokeLater(new RepaintAndDisposeTask(this));
        }
    }

    public final void confirmAndClose(boolean confd)
    {
        // confirmed is set even when canClose then vetoes the close.
        confirmed = confd;
        close();
    }

    /**
     * Size the dialog from its stored size or the given width and height,
     * then fit it to the window.
     */
    public void applyLayout(int width, int height, int minimum, int maximum)
    {
        // A stored size wins over the given one. Without a stored value, for example
        // applySize(400, 300) calls setSize(400, 300). Zero or negative sizes set nothing. With no
        // settings key, only fitWindowSize runs.
        if (settingsKey != null) {
            Dimension dim;
            // The stored value is cast to Dimension, so anything else stored under this key throws
            // ClassCastException.
            if ((dim = (Dimension)app.getEngine().getValue(
                            0, settingsKey)
                       ) != null) {
                setSize(dim);
            }
            else
            if (width > 0 && height > 0) {
                setSize(width, height);
            }
        }
        SwingUtils.fitWindowSize(this, width, height, minimum, maximum);
    }

    public final void applySize(int width, int height)
    {
        applyLayout(width, height, 0, 0);
    }

    public final void applyDefaultLayout()
    {
        applyLayout(0, 0, 0, 0);
    }

    // ---------------------------------------------------------------
    // REPORTING

    /**
     * Modal dialog message helper.
     */
    public final void reportMessage(Component comp, String text)
    {
        // Focus goes to comp before and after the modal message, so it returns there once the
        // message is dismissed.
        comp.requestFocus();
        ErrorReporter.showMessageDialog(this, text, MathUtil.getAppTitle());
        comp.requestFocus();
    }

    /**
     * Modal dialog confirmation helper.
     */
    public final boolean confirmMessage(Component comp, String text)
    {
        comp.requestFocus();
        // The message is cut by StringUtil.truncate to 120. On Yes the method returns at once, and
        // only the No or closed path gives focus back to comp.
        if (JOptionPane.showConfirmDialog(this, StringUtil.truncate(text, 120),
                MathUtil.getAppTitle(), JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
            return true;
        }
        comp.requestFocus();
        return false;
    }

    /**
     * Modal dialog error display helper.
     */
    public final void reportError(Component comp, Throwable exc)
    {
        comp.requestFocus();
        // Same focus handling as reportMessage, with display passed to the app's message handler.
        app.getMessageHandler().showThrowable(this, exc);
        comp.requestFocus();
    }

    // ---------------------------------------------------------------
    // DIALOG LISTENERS

    private Vector actionListeners = new Vector();

    /**
     * A listener already present, by equals, is not added a second time.
     */
    public final void addDialogListener(ActionListener listener)
    {
        if (!actionListeners.contains(listener)) {
            actionListeners.add(listener);
        }
    }

    private void fireActionEvent(ActionEvent event)
    {
        // Listeners are called in the order they were added, on the calling thread.
        for (Iterator iter = actionListeners.iterator(); iter.hasNext(); ) {
            ActionListener listener = (ActionListener)iter.next();
            listener.actionPerformed(event);
        }
    }

    private void fireDoneEvent()
    {
        // The event's source is this dialog, and its command is StringUtil.EMPTY.
        fireActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, StringUtil.EMPTY));
    }

    // --------------------------------------------------------------
    // WINDOW LISTENER

    @Override
    public void windowOpened(WindowEvent event)
    {
        // Paired with the release in close().
        app.getStatusBar().claim(this);
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        // The close box goes through close(), so canClose and the size save apply to it too.
        close();
    }

    /**
     * The remaining window events need no handling.
     */
    @Override
    public void windowClosed(WindowEvent event)
    {
    }

    @Override
    public void windowIconified(WindowEvent event)
    {
    }

    @Override
    public void windowDeiconified(WindowEvent event)
    {
    }

    @Override
    public void windowActivated(WindowEvent event)
    {
    }

    @Override
    public void windowDeactivated(WindowEvent event)
    {
    }
}
