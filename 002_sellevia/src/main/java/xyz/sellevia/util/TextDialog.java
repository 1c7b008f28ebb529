/*
 * Builds and shows a modal dialog with an icon, a read-only text view inside a scroll pane, and a
 * close button. display walks up from the given component to its window and picks the constructor
 * for a Frame or Dialog owner. Each constructor calls init, which calls createContentView; that
 * method uses an editor pane for the two editor types and a bounded text area for any other type.
 * Each instance decodes its UI strings from stringData. A popup menu offers copy and select-all
 * through actionPerformed, and links are opened through the DocumentEngine. displayLater queues
 * the same display call through DialogRunnable.
 */
package xyz.sellevia.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.JTextComponent;

/**
 *  Modal dialog which displays a text message.
 */
public final class TextDialog extends JDialog implements ActionListener,
    MouseListener, HyperlinkListener {
  
  //================================================================
  
  private DocumentEngine context;
  /**
   * The text view built by createContentView; the popup menu and its actions read and change its
   * selection.
   */
  private JTextComponent textComponent;
  /**
   * Kept so that init can switch the scroll bar policies after pack.
   */
  private JScrollPane scrollPane;
  
  // encoded strings
  private static final byte[] stringData = {
    0,65,-5,104,-15,-8,43,-41,79,41,101,-6,-126,-77,49,-39,-86,-21,63,
    48,114,-79,127,81,59,-8,14,93,-28,84,44,-79,-90,-87,15,127,-128,-25,
    117,1,-18,-101,-74,8,25,94,-41,-92,123,78,-21,58,-85,-126,77,-124,
    98,-23,-62,5,11,58,7,12,70,20,-76,-71,-82,-75,-83,71,-42,-37,-125,1,
    35,112,66,-70,19,-103,-16,84,-70,98,-43,-95,-43,-24,56,67,-21,-72,
    -7,-61,21,-66,60,66,-35,41,19,90,74,28,-46,-4,69,-16,50,-32,-8,32,
    3,-23,31,71,127,111,14,106,84,-37,66,63,-109,-3,48,-29,-30,-57,-123,
    47,66,-70,88,-122,74,-59,0,-66,49,54,-71,-64,-37,-77,-36,-114,-97,
    110,120,-62,21,35,103,-1,5,114,15,-23,49,78,68,-50,33,-23,-83,89,
    -105
  };
  
  /**
   * Decoded from stringData for each new dialog and split at '$'. The index constants below select
   * its entries, and actionPerformed compares action commands against these same objects.
   */
  private String[] strings =
      StringUtil.splitOnDollar(MathUtil.decode(stringData, 360659233), '$', true);
  
  /*
   * String indexes
   */
  
  private static final int CONTENT_TYPE = 0;
  private static final int FONT_NAME = 1;
  /**
   * Templates that createContentView passes to StringUtil.format for TYPE_EDITOR and
   * TYPE_EDITOR_COMPACT.
   */
  private static final int TEXT_TEMPLATE = 2;
  private static final int COMPACT_TEXT_TEMPLATE = 3;
  
  // first of the icon keys, selected by the icon index
  private static final int ICON_KEYS = 4;
  
  /**
   * Entries 4 to 6 lie between ICON_KEYS and this index, so icon indexes 0 to 2 select icon keys.
   */
  private static final int BUTTON_CLOSE = 7;
  
  /**
   * Each of these entries serves both as a menu label and as that item's action command, which
   * actionPerformed matches.
   */
  private static final int MENU_COPY = 8;
  private static final int MENU_SELECT_ALL = 9;
  
  /*
   * 
   */
  
  private static final int  MAX_SHOW_WIDTH = 750;
  /**
   * Width cap for TYPE_EDITOR only; every other type uses MAX_SHOW_WIDTH.
   */
  private static final int  MAX_SHOW_WIDTH_NARROW = 650;
  /**
   * Package visible because BoundedEditorPane, BoundedTextArea and BoundedViewport cap or replace
   * heights with it.
   */
  static final int  MAX_SHOW_HEIGHT = 500;
  
  // type codes shown in an editor pane; any other type uses a text area
  private static final int TYPE_EDITOR = 1;
  /**
   * TYPE_EDITOR wraps the text in TEXT_TEMPLATE and gets 3-pixel margins; TYPE_EDITOR_COMPACT
   * wraps it in COMPACT_TEXT_TEMPLATE and gets 1-pixel top and bottom margins.
   */
  private static final int TYPE_EDITOR_COMPACT = 2;
  
  //================================================================

  /**
   *  Constructor for dialogs with <code>Dialog</code> parent.
   */
  private TextDialog(Dialog owner,
      int type, String text, String title, int icon, DocumentEngine context) {
    // Modal, so the show call in display returns only after the dialog is hidden.
    super(owner, true); 
    init(type, text, title, icon, context);
  }
  
  /**
   *  Constructor for dialogs with <code>Frame</code> parent.
   */
  private TextDialog(Frame owner,
      int type, String text, String title, int icon, DocumentEngine context) {
    super(owner, true);
    init(type, text, title, icon, context);
  }
  
  /**
   *  Constructor for dialogs with any parent (or <code>null</code>).
   */
  private TextDialog(int type, String text, String title, int icon, DocumentEngine context) {
    // No owner is passed here, so modality must be set explicitly before the content is built.
    setModal(true);
    init(type, text, title, icon, context);
  }
  
  /**
   *  Initializes the dialog with the given type, message text, title,
   *  icon index and context.
   */
  private void init(int type, String text, String title, int icon, DocumentEngine context) {
    // Stored before createContentView runs, because that method adds the hyperlink listener only
    // when this value is non-null.
    this.context  = context;
    
    // Closing through the window frame releases the dialog in the same way as the close button's
    // dispose call.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    
    SwingUtils.bindEscapeKey(this);
    
    setTitle(title);

    Container cont;
    (cont = getContentPane()).setLayout(new BorderLayout());
    
    JPanel mainPnl = new JPanel(new BorderLayout(16, 12));
    cont.add(mainPnl);
    mainPnl.setBorder(BorderFactory.createEmptyBorder(13, 12, 9, 17));
    
    // The icon index is offset by ICON_KEYS to pick a UIManager key; for example, icon 1 reads
    // strings[5].
    JLabel label = new JLabel(UIManager.getIcon(strings[ICON_KEYS + icon]));
    label.setVerticalAlignment(SwingConstants.TOP);
    
    mainPnl.add(label, BorderLayout.WEST);
    // The bordered scroll pane fills the center, to the right of the top-aligned icon.
    mainPnl.add(createContentView(type, text, mainPnl.getBackground()),
        BorderLayout.CENTER);
    
    // add the close button
    JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
    JButton button = new JButton(strings[BUTTON_CLOSE]);
    // As the default button, it is triggered when Enter is pressed in the root pane.
    getRootPane().setDefaultButton(button);
    btnPnl.add(button);
    // actionPerformed treats any JButton source as this button and disposes the dialog.
    button.addActionListener(this);
    mainPnl.add(btnPnl, BorderLayout.SOUTH);
    
    // pack runs while the scroll bars are still set to never show, so the window size comes only
    // from the capped sizes of the text view and viewport.
    pack();
    SwingUtils.centerWindow(this);
    
    // Scroll bars are allowed only after sizing and centering, so text larger than the caps
    // scrolls and does not make the window grow.
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  }
  
  /**
   *  Creates the text view and returns the scroll pane containing it.
   */
  private JComponent createContentView(int type, String text, Color bg) {
    // For example, TYPE_EDITOR gets 650 pixels, while TYPE_EDITOR_COMPACT and the text-area types
    // get 750.
    int maxWidth = (type == TYPE_EDITOR) ? MAX_SHOW_WIDTH_NARROW : MAX_SHOW_WIDTH;
    
    // editor types use an editor pane
    if (type == TYPE_EDITOR || type == TYPE_EDITOR_COMPACT) {
      JEditorPane pane = new BoundedEditorPane(this, maxWidth);
      // The CONTENT_TYPE entry sets the editor kit before the text is loaded at the end of this
      // method.
      pane.setContentType(strings[CONTENT_TYPE]);
      // hyperlinkUpdate dereferences context, so the listener is added only when a context exists.
      if (context != null) pane.addHyperlinkListener(this);
      textComponent = pane;
    }
    
    // any other type uses a text area
    else {
      // Text-area types show the text unchanged, in a bold 12-point font named by the FONT_NAME
      // entry.
      textComponent = new BoundedTextArea(this, maxWidth);
      textComponent.setFont(new Font(strings[FONT_NAME],
          Font.BOLD, 12));
    }
    
    // set styles
    if (type == TYPE_EDITOR_COMPACT) {
      // The compact template receives the text and the look and feel's control text colour in HTML
      // form.
      text = StringUtil.format(strings[COMPACT_TEXT_TEMPLATE],
          text, SwingUtils.toHtmlColor(MetalLookAndFeel.getControlTextColor()));
      // These margins are tighter than the 3-pixel margins used for the other types.
      textComponent.setMargin(new Insets(1, 3, 1, 3));
    }
    else {
      if (type == TYPE_EDITOR) {
        // wrap the text with the template
        text = StringUtil.format(strings[TEXT_TEMPLATE],
            text, SwingUtils.toHtmlColor(MetalLookAndFeel.getControlTextColor()));
      }
      
      textComponent.setMargin(new Insets(3, 3, 3, 3));
    }
    
    // The text cannot be edited, but it can still be selected, which the popup's copy and
    // select-all items rely on.
    textComponent.setEditable(false);
    textComponent.setBackground(bg);
    // Mouse presses and releases on the text reach showPopupMenu.
    textComponent.addMouseListener(this);
    
    JScrollPane scrollPane;
    // Replaces the default viewport so that a zero size before layout is reported as the caps, for
    // example a width of 750 and a height of 500.
    JViewport viewport = new BoundedViewport(this, maxWidth);
    scrollPane = new JScrollPane();
    // Stored in the field for init, which changes the scroll bar policies after pack.
    this.scrollPane = scrollPane;
    // Scroll bars stay off while the dialog is packed; init sets them to as-needed afterwards.
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setViewport(viewport);
    viewport.setView(textComponent);
    
    ColorUIResource bc1 = MetalLookAndFeel.getControlDarkShadow();
    ColorUIResource bc2 = MetalLookAndFeel.getControlHighlight();
    // Combines a four-colour border, which uses the highlight colour in two of its slots, with a
    // line border in the dark shadow colour.
    scrollPane.setBorder(SwingUtils.createPairBorder(
        SwingUtils.createFourColorBorder(null, null, bc2, bc2),
        BorderFactory.createLineBorder(bc1)));
    
    // bind ENTER key
    SwingUtils.bindEnterKey(textComponent);
    
    if (type == TYPE_EDITOR || type == TYPE_EDITOR_COMPACT) {
      JEditorPane pane = (JEditorPane) textComponent;
      // The content is set only after the editor kit, the listeners and the border are in place.
      SwingUtils.setHtmlContent(pane, text, null, false);
    }
    else {
      textComponent.setText(text);
      // Putting the caret at 0 keeps the view at the start of the text.
      textComponent.setCaretPosition(0);
    }
    return scrollPane;
  }
  
  /**
   *  Implements <code>HyperlinkListener</code> interface.
   */
  public final void hyperlinkUpdate(HyperlinkEvent e) {
    // if a link was activated, open its URL
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      URL url;
      // A link event that has no URL is ignored.
      if ((url = e.getURL()) != null) {
        try {
          // context is non-null here because this listener is added only when a context exists.
          // Any failure to open the URL is reported through the context's handler, with this
          // dialog as the parent.
          DocumentEngine c;
          (c = context).openUrl(url, null);
        }
        catch (Exception e1) {
          context.getHandler().showError(this, e1, null);
        }
      }
    }
  }
  
  //----------------------------------------------------------------
  
  /**
   *  Shows the popup menu with copy and select-all items if the mouse
   *  event is a popup trigger.
   */
  private void showPopupMenu(MouseEvent evt) {
    // Both press and release call this method because platforms differ in which of the two events
    // is the popup trigger.
    if (!evt.isPopupTrigger()) return;
    
    JPopupMenu popup = new JPopupMenu();
    JMenuItem menuItem;
    menuItem = new JMenuItem(strings[MENU_COPY]);
    popup.add(menuItem);
    menuItem.setActionCommand(strings[MENU_COPY]);
    menuItem.addActionListener(this);
    // The copy item is enabled only while some text is selected.
    menuItem.setEnabled(textComponent.getSelectedText() != null);
    
    menuItem = new JMenuItem(strings[MENU_SELECT_ALL]);
    popup.add(menuItem);
    menuItem.setActionCommand(strings[MENU_SELECT_ALL]);
    
    // show the Ctrl+A accelerator
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
    menuItem.addActionListener(this);

    // The popup is shown at the mouse position, on the component that received the event.
    SwingUtils.showPopupWithinScreen(popup, evt.getComponent(),
        evt.getX(), evt.getY());
  }
  
  //----------------------------------------------------------------
  // implementation of MouseListener interface
  
  public final void mouseClicked(MouseEvent evt) {}
  public final void mouseEntered(MouseEvent evt) {}
  public final void mouseExited(MouseEvent evt) {}
  
  public final void mousePressed(MouseEvent evt) {
    showPopupMenu(evt);
  }
  public final void mouseReleased(MouseEvent evt) {
    showPopupMenu(evt);
  }
  
  
  //================================================================
  // implementation of the ActionListener interface
  
  public final void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    
    // The menu items are JMenuItems, not JButtons, so only the close button reaches this branch.
    if (source instanceof JButton) {
      dispose();
      return;
    }
    
    String action = e.getActionCommand();
    
    // Compared by reference, because the action command is the same array entry that showPopupMenu
    // set.
    if (action == strings[MENU_COPY]) {
      textComponent.copy();
    }
    else if (action == strings[MENU_SELECT_ALL]) {
      textComponent.selectAll();
    }
  }
  
  //----------------------------------------------------------------
  
  /**
   *  Displays a modal dialog which shows the given message text.
   *  The dialog is owned by the window containing <code>parent</code>.
   *
   *  @param  text  the message text
   *  @param  title  text dialog's title
   */
  public static void display(Component parent, int type,
      String text, String title, int imageType, DocumentEngine context) {
    // find the window which contains the parent component
    while (true) {
      // The loop climbs the container chain until it finds a Window or runs out of parents; for
      // example, a button in a frame's panel resolves to the frame.
      if (parent == null) {
        break;
      }
      if (parent instanceof Window) {
        break;
      }
      parent = parent.getParent();
    }
    SwingUtils.setWaitCursor(parent);
    
    TextDialog dialog;
    
    // A window that is neither a Frame nor a Dialog, or a null parent, gets a dialog with no
    // owner.
    if (parent instanceof Frame)
      dialog = new TextDialog((Frame) parent, type, text, title, imageType, context);
    else if (parent instanceof Dialog)
      dialog = new TextDialog((Dialog) parent, type, text, title, imageType, context);
    else dialog = new TextDialog(type, text, title, imageType, context);
    
    // Because the dialog is modal, show blocks until the dialog is closed.
    dialog.show();
  }
  
  /**
   *  Schedules the dialog to be displayed on the event dispatch thread.
   *  The dialog is always shown with the compact editor type.
   */
  public static void displayLater(Component parent, int type,
      String text, String title, int imageType, DocumentEngine context) {
    // imageType is carried as DialogRunnable's count, and the dialog is built later on the event
    // dispatch thread.
    EventQueue.invokeLater(new DialogRunnable(parent, TYPE_EDITOR_COMPACT, text, title, imageType, context));
  }
  
}
