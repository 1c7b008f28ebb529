/*
 * Builds an application-modal dialog whose read-only HTML pane shows the product name, the
 * version, the engine's version string and its licence message, with an OK button that disposes
 * it. Because the dialog is modal, open() blocks until OK or the window close ends it.
 */
package xyz.sellevia.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The "About" dialog of the designer and the generator window: product name, version and the
 * licence messages of the engine.
 */
public final class DocumentInfoDialog extends JDialog implements ActionListener {

  public DocumentInfoDialog(Window owner, DocumentEngine engine) {
    super(owner, MathUtil.getDialogTitle(), ModalityType.APPLICATION_MODAL);
    StringBuffer sb = new StringBuffer("<html><body><b>");
    sb.append(StringUtil.escapeHtml(MathUtil.getProductName())).append("</b><br>");
    sb.append(StringUtil.escapeHtml(MathUtil.getVersion()));
    String sdk = engine.getVersionString();
    // The engine version is added in parentheses only when it is non-null, giving "<version>
    // (<engine version>)".
    if (sdk != null) sb.append(" (").append(StringUtil.escapeHtml(sdk)).append(')');
    String license = engine.getLicenseMessage(true);
    // The licence message is appended unescaped, so its own markup is rendered; a null or empty
    // message adds nothing.
    if (license != null && license.length() > 0) sb.append("<br><br>").append(license);
    sb.append("</body></html>");
    JEditorPane text = new JEditorPane("text/html", sb.toString());
    text.setEditable(false);
    text.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    JButton ok = new JButton("OK");
    ok.addActionListener(this);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Pressing Enter in the dialog triggers OK.
    getRootPane().setDefaultButton(ok);
    setSize(420, 260);
    setLocationRelativeTo(owner);
  }

  /**
   * Shows the dialog; returns when it is closed.
   */
  public final void open() {
    setVisible(true);
  }

  public final void actionPerformed(ActionEvent e) {
    // Disposing hides the dialog, which lets the blocked setVisible call in open() return.
    dispose();
  }
}
