/*
 * Collects stateless Swing helpers: hex colour formatting and parsing, luminance-based colour
 * choices, Enter and Escape key bindings, window sizing and placement, popup placement, split
 * panes, border and insets arithmetic, component size equalizing, clipboard and dialog calls. The
 * static methods share no mutable state; several delegate in chains, such as the pair and triple
 * width helpers feeding equalizeComponentWidths, or installEnterHandlers and
 * addActionListenerRecursive calling each other to walk a component tree. An instance of the class
 * is also a small quote-aware tokenizer over one source string, keeping its read position and last
 * token in fields. nextToken must run before appendToken, since appendToken only copies what the
 * last nextToken call produced.
 */
package xyz.sellevia.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.font.LineMetrics;
import java.net.URL;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Swing utility routines.
 */
public class SwingUtils {

	/**
	 * UIManager.put changes the shared look-and-feel defaults, so only components whose UI is
	 * installed after this call pick up the new label and titled-border colour.
	 */
	public static void setDisabledTextColors() {
		Color disabledColor = new Color(0x666699);
		UIManager.put("Label.foreground", (Object) disabledColor);
		UIManager.put("TitledBorder.titleColor", (Object) disabledColor);
	}

	/**
	 * Each channel goes through Integer.toString with radix 16, which gives one or two lowercase
	 * digits, then StringUtil.padLeft with '0' and 2, and the whole result is upper-cased. Alpha
	 * is not included.
	 */
	public static String toHexString(Color col) {
		StringBuffer sb = new StringBuffer(6);
		sb.append(StringUtil.padLeft(Integer.toString(col.getRed(), 16), '0', 2));
		sb.append(StringUtil.padLeft(Integer.toString(col.getGreen(), 16), '0', 2));
		sb.append(StringUtil.padLeft(Integer.toString(col.getBlue(), 16), '0', 2));
		return sb.toString().toUpperCase();
	}

	/**
	 * Prefixes the six-digit form from toHexString with '#', as used in HTML colour attributes.
	 */
	public static String toHtmlColor(Color col) {
		StringBuffer sb = new StringBuffer(7);
		sb.append('#').append(toHexString(col));
		return sb.toString();
	}

	/**
	 * Weighted sum of red, green and blue (0.30, 0.59, 0.11), truncated to int; alpha is masked
	 * out. Example: pure red (255,0,0) gives 76.5, cast to 76. The weights add up to 1.0, so the
	 * clamps only catch edge results outside 0..255.
	 */
	public static int getLuminance(Color col) {
		final int rgb = col.getRGB();
		int lum = (int) (0.30d * ((rgb >> 16) & 0xFF) + (0.59d * ((rgb >> 8) & 0xFF)) + (0.11d * (rgb & 0xFF)));
		if (lum < 0) lum = 0;
		if (lum > 0xFF) lum = 0xFF;
		return lum;
	}

	/**
	 * Parses the specified string as a hexadecimal representation of a color,
	 * leading '#' sign optional.
	 */
	public static Color parseHexColor(String strHex) {
		// Input shorter than six digits is left-padded with zeros and longer input is cut to six.
		// Example: "#FF" becomes "0000FF", which is blue (0,0,255). A null string throws at
		// startsWith, and non-hex digits make Integer.parseInt throw NumberFormatException.
		StringBuffer buf = new StringBuffer((strHex.startsWith("#")) ? strHex.substring(1) : strHex);
		int len = buf.length();
		if (len > 6)
			buf.setLength(6);
		else if (len < 6)
			buf.insert(0, StringUtil.repeat('0', 6 - len));
		int r = Integer.parseInt(buf.substring(0, 2), 16);
		int g = Integer.parseInt(buf.substring(2, 4), 16);
		int b = Integer.parseInt(buf.substring(4, 6), 16);
		return new Color(r, g, b);
	}

	/**
	 * Null input, or any exception from parseHexColor, leaves defColor as the result.
	 */
	public static Color parseHexColorOrDefault(String colString, Color defColor) {
		Color color = defColor;
		if (colString != null)
			try {
				color = parseHexColor(colString);
			} catch (Exception ex) {
			}
		return color;
	}

	/**
	 * Colours with luminance below 0xDD (221) get the Metal control highlight colour, brighter
	 * ones the Metal accelerator foreground. Example: mid grey (128,128,128) has luminance 128, so
	 * it gets the highlight colour; white at 255 gets the accelerator foreground.
	 */
	public static Color getContrastColor(Color inputColor) {
		int inputColorLum = getLuminance(inputColor);
		final int MIDPOINT = 0xDD;
		if (inputColorLum < MIDPOINT)
			return MetalLookAndFeel.getControlHighlight();
		else
			return MetalLookAndFeel.getAcceleratorForeground();
	}

	/**
	 * The current look and feel may not define "TabbedPane.focus", in which case UIManager returns
	 * null and the Metal focus colour is used.
	 */
	public static Color getTabFocusColor() {
		Color clr = UIManager.getColor("TabbedPane.focus");
		if (clr == null) {
			clr = MetalLookAndFeel.getFocusColor();
		}
		return clr;
	}

	/**
	 * Red is fixed at 0xFF while green and blue both take the luminance of the Metal control text
	 * colour. Example: black text has luminance 0, giving pure red (255,0,0); lighter text gives a
	 * paler pink.
	 */
	public static Color getErrorTint(int paintStyle) {
		Color controlClr = MetalLookAndFeel.getControlTextColor();
		int lum = getLuminance(controlClr);
		return new Color(0xFF, lum, lum);
	}

	public static void configureComboBoxLater(final JComboBox comboBox) {
		// invokeLater queues the ComboEditorRefresher on the event dispatch thread and returns at
		// once, so it runs after events already queued.
		EventQueue.invokeLater(new ComboEditorRefresher(comboBox));
	}

	public static void makeEditableCombo(JComboBox comboBox, Object selectedItem) {
		// setEditable(true) runs before the editor is fetched, so the editor component exists.
		// That component is cast to JTextField, and a ClassCastException follows if the combo uses
		// another editor. The undo listener goes on the editor's document, so it sees typed edits.
		comboBox.setFont(comboBox.getFont().deriveFont(Font.PLAIN));
		comboBox.setEditable(true);
		comboBox.setSelectedItem(selectedItem);
		JTextField editCtrl = (JTextField) comboBox.getEditor().getEditorComponent();
		Document doc = editCtrl.getDocument();
		doc.addUndoableEditListener(new ComboUndoListener(comboBox));
	}

	public static void setColumnHeaderComponent(JScrollPane paneToSet, Component colHeaderComp) {
		// The header component sits in a NonScrollingViewport and not in the viewport the scroll
		// pane would create itself.
		NonScrollingViewport rowHeaderPort = new NonScrollingViewport();
		rowHeaderPort.setView(colHeaderComp);
		paneToSet.setColumnHeader(rowHeaderPort);
	}

	/**
	 * Recursively adds the specified listener to each text field component within the given
	 * container.
	 */
	private static void addActionListenerRecursive(Container container, ActionListener listener) {
		Component[] components = container.getComponents();
		for (int i = 0, count = components.length; i < count; i++) {
			Component component = components[i];
			if (component instanceof JTextField) {
				((JTextField) component).addActionListener(listener);
			}
			else if (component instanceof JComboBox) {
				bindEnterEscape((JComboBox) component);
			}
			else if (component instanceof Container) {
				installEnterHandlers((Container) component);
			}
		}
	}

	/**
	 * Adds action handlers to all active components within the specified container, to
	 * ensure an 'Enter' key in each component when target window is active.
	 */
	public static void installEnterHandlers(Container container) {
		// Fields directly inside the given container share this single EnterKeyListener.
		addActionListenerRecursive(container, new EnterKeyListener());
	}

	/**
	 * One ComboEscapeKeyListener serves both keys and gets "enter" or "esc" as the action command
	 * to tell them apart. An editable combo takes Enter through the action event of its editor
	 * field. A non-editable one registers Enter as a keyboard action that fires while focus is
	 * anywhere inside the combo.
	 */
	public static void bindEnterEscape(JComboBox combo) {
		ComboEscapeKeyListener escBinder = new ComboEscapeKeyListener(combo);
		if (combo.isEditable()) {
			final JTextField ctlEdit = (JTextField) combo.getEditor().getEditorComponent();
			ctlEdit.addActionListener(escBinder);
		}
		else {
			combo.registerKeyboardAction(escBinder, "enter", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		}
		combo.registerKeyboardAction(escBinder, "esc", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	/**
	 * Putting the action under "enter" replaces any action the component already had under that
	 * key, and the input-map entry fires only while this component itself has focus.
	 */
	public static void bindEnterKey(JComponent component) {
		component.getActionMap().put("enter", new DefaultButtonAction(component));
		component.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
	}

	/**
	 * Both maps belong to the root pane and use WHEN_IN_FOCUSED_WINDOW, so Escape reaches
	 * CloseWindowAction wherever focus sits within the window.
	 */
	public static void bindEscapeKey(RootPaneContainer component) {
		component.getRootPane().getActionMap().put("esc", new CloseWindowAction(component));
		component.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
	}

	public static void bindEscapeToTable(JTable table) {
		table.registerKeyboardAction(new TableEscapeKeyListener(table), "esc", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	/**
	 * A null selection yields StringUtil.EMPTY; any other item yields its toString().
	 */
	public static String getComboText(JComboBox combo) {
		String strText;
		Object inputObj = combo.getSelectedItem();
		if (inputObj != null)
			strText = inputObj.toString();
		else
			strText = StringUtil.EMPTY;
		return strText;
	}

	public static void setPlainFont(JComponent comp) {
		comp.setFont(comp.getFont().deriveFont(Font.PLAIN));
	}

	/**
	 * The fragment is wrapped in html and body tags. When docUrl is given, a base element makes
	 * relative links and images in the fragment resolve against it. StringUtil.format fills the
	 * "%1%" placeholder with the URL text.
	 */
	public static void setHtmlContent(JEditorPane pane, String strBuf, URL docUrl, boolean retainCaret) {
		StringBuffer docBuf = new StringBuffer();
		docBuf.append("<html>");
		if (docUrl != null) {
			docBuf.append(StringUtil.format("<head><base href=\"%1%\"></head>", docUrl.toString()));
		}
		docBuf.append("<body>");
		docBuf.append(strBuf);
		docBuf.append("</body>");
		docBuf.append("</html>");
		// store caret position before changing text
		int nCaretPos = 0;
		if (retainCaret) {
			Rectangle rectVisible = pane.getVisibleRect();
			if (rectVisible != null) {
				// The model offset under the centre of the visible area stands in for the reading
				// position, since setText is about to replace the whole document.
				nCaretPos = pane.viewToModel(new Point(rectVisible.x + (rectVisible.width / 2), rectVisible.y + (rectVisible.height / 2)));
			}
		}
		pane.setText(docBuf.toString());
		// restore caret pos, if necessary
		if (nCaretPos < pane.getCaretPosition()) {
			// The caret only ever moves back, toward the start. With retainCaret false, nCaretPos
			// stays 0, so the caret goes to the start of the new text whenever setText left it
			// further on.
			pane.setCaretPosition(nCaretPos);
		}
	}

	/**
	 * Tests whether label text is clipped within given rectangle.
	 * @param lbl label instance
	 * @param rectAvail the available space
	 * @return true if text is rendered with ellipses
	 */
	public static boolean isTextClipped(JLabel lbl, Rectangle rectAvail) {
		// layoutCompoundLabel returns the text as it would be painted in rectAvail, shortened with
		// an ellipsis when it does not fit. Any difference from the label's own text therefore
		// means clipping. textR and iconR only receive layout results that this method does not
		// use.
		final Rectangle textR = new Rectangle();
		final Rectangle iconR = new Rectangle();
		boolean clipped = false;
		final String origText = lbl.getText();
		final String displayText = SwingUtilities.layoutCompoundLabel(lbl.getFontMetrics(lbl.getFont()), origText, lbl.getIcon(), lbl.getVerticalAlignment(), lbl.getHorizontalAlignment(), lbl.getVerticalTextPosition(), lbl.getHorizontalTextPosition(), rectAvail, iconR, textR, lbl.getIconTextGap());
		if (!displayText.equals(origText))
			clipped = true;
		return clipped;
	}

	/**
	 * Text made only of spaces still counts as text; a null component counts as empty.
	 */
	public static boolean hasText(JTextComponent txComp) {
		if (txComp != null) {
			String txt = txComp.getText();
			if ((txt != null) && (txt.length() > 0))
				return true;
			else
				return false;
		}
		else {
			return false;
		}
	}

	private static void resetCursorLater(Component co, final Cursor curs) {
		// The SetCursorRunnable for co is built with a null cursor argument and runs later on the
		// event dispatch thread.
		EventQueue.invokeLater(new SetCursorRunnable(co, null));
	}

	/**
	 * The wait cursor is shown at once. The queued SetCursorRunnable runs only after the events
	 * already in the queue, so when called on the dispatch thread the wait cursor covers the rest
	 * of the current event's work. A null component is ignored.
	 */
	public static void setWaitCursor(Component co) {
		if (co != null) {
			co.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			resetCursorLater(co, null);
		}
	}

	/**
	 * A maximum of zero or less, or one beyond the screen minus a 30-pixel margin, is replaced by
	 * that screen limit. Height is clamped first. If that changes it, 20 pixels are added to the
	 * width for a vertical scroll bar before the width is clamped. Example: on a 1280x800 screen
	 * with no maximums, a 600x900 window with minimums 200x200 becomes 620x770.
	 */
	public static void fitWindowSize(Window win, int minWidth, int minHeight, int maxWidth, int maxHeight) {
		Toolkit tk = win.getToolkit();
		Dimension dimScr = tk.getScreenSize();
		int DBL_MARGIN = 30;
		if (maxWidth <= 0 || maxWidth > (dimScr.width - DBL_MARGIN))
			maxWidth = (dimScr.width - DBL_MARGIN);
		if (maxHeight <= 0 || maxHeight > (dimScr.height - DBL_MARGIN))
			maxHeight = (dimScr.height - DBL_MARGIN);
		Dimension dimCurr = win.getSize();
		int nWidth = dimCurr.width;
		int nHeight = dimCurr.height;
		// finesse into min/max bounds
		nHeight = Math.min(Math.max(nHeight, minHeight), maxHeight);
		// look for vert scroll bar adjustment
		if (dimCurr.height != nHeight) // assumption that NO size change is changed by scr bar size
			nWidth += 20;
		nWidth = Math.min(Math.max(nWidth, minWidth), maxWidth);
		// check for adjustment in size
		if (dimCurr.width != nWidth || dimCurr.height != nHeight) {
			win.setSize(nWidth, nHeight);
		}
	}

	/**
	 * After centring, a window too tall to fit gets pushed up so its bottom sits 30 pixels above
	 * the screen bottom. The final clamps then keep the top-left corner on screen. Example: an
	 * 800-pixel screen and a 780-pixel window give y = 10, then 10 + 780 > 770 moves y to -10,
	 * clamped to 0.
	 */
	public static void centerWindow(Window win) {
		Toolkit tk = win.getToolkit();
		Dimension dimScr = tk.getScreenSize();
		Dimension dimDlg = win.getSize();
		// center horizontally and vertically
		int x = (dimScr.width - dimDlg.width) / 2;
		int y = (dimScr.height - dimDlg.height) / 2;
		// if the window is too tall to guarantee centering, just keep off bottom of screen
		final int DBL_MARGIN = 30;
		if ((y + dimDlg.height) > (dimScr.height - DBL_MARGIN)) {
			y = dimScr.height - dimDlg.height - DBL_MARGIN;
		}
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		win.setLocation(x, y);
	}

	/**
	 * The point is converted to screen coordinates, clamped so the popup fits on the default
	 * screen, keeping 32 pixels free at the bottom, then converted back because show expects
	 * coordinates relative to co. Example: on a 1024x768 screen, a 300-pixel-high popup at screen
	 * y 600 moves to y 436. A null popup does nothing.
	 */
	public static void showPopupWithinScreen(JPopupMenu popup, Component co, int x, int y) {
		if (popup != null) {
			Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
			// reserve space at the bottom of the screen
			Insets insSafe = new Insets(0, 0, 32, 0);
			Dimension dimPopup = popup.getPreferredSize();
			Point ptLoc = new Point(x, y);
			SwingUtilities.convertPointToScreen(ptLoc, co);
			if ((ptLoc.x + dimPopup.width) > (dimScreen.width - insSafe.right))
				ptLoc.x = dimScreen.width - insSafe.right - dimPopup.width;
			if (ptLoc.x < insSafe.left)
				ptLoc.x = insSafe.left;
			if ((ptLoc.y + dimPopup.height) > (dimScreen.height - insSafe.bottom))
				ptLoc.y = dimScreen.height - insSafe.bottom - dimPopup.height;
			if (ptLoc.y < insSafe.top)
				ptLoc.y = insSafe.top;
			SwingUtilities.convertPointFromScreen(ptLoc, co);
			popup.show(co, ptLoc.x, ptLoc.y);
		}
	}

	/**
	 * Climbs parent chain until a parent dialog is found.
	 * @param comp who to look for parentage
	 * @return dialog ancestor or <tt>null</tt> if none found
	 */
	public static JDialog getParentDialog(Component comp) {
		// Starts with comp itself, so a JDialog argument is returned unchanged.
		while (comp != null) {
			if (comp instanceof JDialog)
				return (JDialog) comp;
			comp = comp.getParent();
		}
		return null;
	}

	/**
	 * The UI is cast to BasicSplitPaneUI to reach the divider, so a look and feel whose split pane
	 * UI is not Basic-based throws a ClassCastException here. A null divBorder leaves the divider
	 * with no border. A negative resizeWeight skips setResizeWeight and keeps the pane's own
	 * weight.
	 */
	public static JSplitPane createSplitPane(Component topComp, Component bottomComp, double resizeWeight, Border divBorder) {
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setBorder(BorderFactory.createEmptyBorder());
		// set divider border
		BasicSplitPaneUI basicUI = (BasicSplitPaneUI) splitPane.getUI();
		BasicSplitPaneDivider dividerComp = basicUI.getDivider();
		dividerComp.setBorder(divBorder);
		splitPane.setContinuousLayout(true);
		splitPane.setDividerSize(10);
		if (resizeWeight >= 0d)
			splitPane.setResizeWeight(resizeWeight);
		splitPane.setTopComponent(topComp);
		splitPane.setBottomComponent(bottomComp);
		return splitPane;
	}

	/**
	 * A weight of 0.5 gives each side half of any extra space when the pane resizes.
	 */
	public static JSplitPane createHalfSplitPane(Component topComp, Component bottomComp) {
		return createSplitPane(topComp, bottomComp, .5d, null);
	}

	/**
	 * Thins the divider by its border's far-side inset (right for horizontal, bottom for vertical)
	 * and swaps in a highlight border built from the trimmed insets and the original ones.
	 * Example: a vertical divider of size 10 whose border has bottom inset 2 becomes 8. It does
	 * nothing unless the UI is Basic-based and a divider and border exist.
	 */
	public static void trimDividerBorder(JSplitPane splitPane) {
		SplitPaneUI ui = splitPane.getUI();
		if (ui instanceof BasicSplitPaneUI) {
			BasicSplitPaneDivider divComp;
			if ((divComp = ((BasicSplitPaneUI) ui).getDivider()) != null) {
				Border border = divComp.getBorder();
				if (border != null) {
					Insets divInsets = border.getBorderInsets(divComp);
					switch (splitPane.getOrientation()) {
						case JSplitPane.HORIZONTAL_SPLIT:
							divComp.setDividerSize(divComp.getDividerSize() - divInsets.right);
							divComp.setBorder(new LeftHighlightBorder(new Insets(divInsets.top, divInsets.left, divInsets.bottom, 0), divInsets));
							break;

						case JSplitPane.VERTICAL_SPLIT:
							divComp.setDividerSize(divComp.getDividerSize() - divInsets.bottom);
							divComp.setBorder(new TopHighlightBorder(new Insets(divInsets.top, divInsets.left, 0, divInsets.right), divInsets));
							break;
					}
				}
			}
		}
	}

	/**
	 * Zeroing both preferred sizes means the preferred sizes no longer constrain the divider, so
	 * the weight alone shares out space. Both components are cast to JComponent. The listener
	 * receives finalWeight and the starting resizeWeight.
	 */
	public static void setSplitResizeWeight(JSplitPane splitPane, double resizeWeight, double finalWeight) {
		// zero the preferred sizes of both components
		JComponent cpt = (JComponent) splitPane.getTopComponent();
		cpt.setPreferredSize(new Dimension(0, 0));
		cpt = (JComponent) splitPane.getBottomComponent();
		cpt.setPreferredSize(new Dimension(0, 0));
		splitPane.setResizeWeight(resizeWeight);
		splitPane.addComponentListener(new SplitPaneResizeListener(splitPane, finalWeight, resizeWeight));
	}

	/**
	 * The glue fills the CENTER area, so comp keeps its preferred size and is pushed against the
	 * edge named by constraint.
	 */
	public static JPanel createPanelWithGlue(Component comp, String constraint) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(comp, constraint);
		panel.add(Box.createGlue(), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Puts given component within shim panel, having padding around component.
	 * @param comp component to wrap
	 * @param compGrav placement gravity (see {@link BorderLayout})
	 * @param t ignored
	 * @param l ignored
	 * @param b ignored
	 * @param r right padding
	 */
	public static JPanel createPaddedPanel(Component comp, String compGrav, int t, int l, int b, int r) {
		// The empty border always adds 2 pixels top and bottom and 1 on the left, with r on the
		// right.
		JPanel shimPanel = createPanelWithGlue(comp, compGrav);
		shimPanel.setBorder(BorderFactory.createEmptyBorder(2, 1, 2, r));
		return shimPanel;
	}

	public static JProgressBar createProgressBar() {
		JProgressBar pprog = new JProgressBar();
		// A later updateUI call, for example after a look-and-feel change, replaces this
		// PaddedProgressBarUI with the default one.
		pprog.setUI(new PaddedProgressBarUI());
		return pprog;
	}

	/**
	 * Draws a string, optionally underlined and/or struck through.
	 */
	public static void drawStyledString(Graphics graph, String text, int x, int y, boolean underline, boolean strikeThru) {
		// The text is drawn first; font metrics are fetched only when a line is needed. The
		// Graphics is cast to Graphics2D to obtain the font render context.
		graph.drawString(text, x, y);
		if (underline || strikeThru) {
			FontMetrics fm = graph.getFontMetrics();
			int textWidth = fm.stringWidth(text);
			LineMetrics lm = fm.getFont().getLineMetrics(text, ((Graphics2D) graph).getFontRenderContext());
			if (underline) {
				int thick = MathUtil.round(lm.getUnderlineThickness());
				if (thick == 0)
					thick = 1;
				// The underline sits below the baseline by the font's maximum descent less twice
				// its thickness, and at least 1 pixel. Example: descent 4 and thickness 1 put a
				// 1-pixel bar 2 pixels below the baseline.
				int ulYPos = fm.getMaxDescent() - (thick << 1);
				if (ulYPos <= 0)
					ulYPos = 1;
				graph.fillRect(x, y + ulYPos, textWidth, thick);
			}
			if (strikeThru) {
				int thick = MathUtil.round(lm.getStrikethroughThickness());
				if (thick == 0)
					thick = 1;
				// LineMetrics gives the strike-through offset relative to the baseline, where
				// negative means above it, so it is added to y.
				graph.fillRect(x, (int) (y + lm.getStrikethroughOffset()), textWidth, thick);
			}
		}
	}

	public static void addMultilineLabels(Container container, String text, Color fgColor) {
		// StringUtil.split breaks the text on '\n'. The space appended to each line gives even an
		// empty line a label one text line tall.
		for (String line: (List<String>) StringUtil.split(text, '\n', false)) {
			JLabel mlabel = new JLabel(line + " ", SwingConstants.LEFT);
			mlabel.setForeground(fgColor);
			container.add(mlabel);
		}
	}

	/**
	 * A single-space label takes up one line of height in the container.
	 */
	public static void addSpacerLabel(Container container, Color fgColor) {
		JLabel spacer = new JLabel(" ", SwingConstants.LEFT);
		spacer.setForeground(fgColor);
		container.add(spacer);
	}

	// border factories
	public static Border createBlankBorder() {
		return new ColoredBevelBorder(0);
	}

	private static Border createTwoToneBorder(Color tl, Color br) {
		return new ColoredBevelBorder(1, tl, br);
	}

	public static Border createFourColorBorder(Color t, Color l, Color b, Color r) {
		return new FourSideColorBorder(t, l, b, r);
	}

	/**
	 * The borders go to CompositeBorder in the order outside, middle, inside.
	 */
	public static Border createTripleBorder(Border outside, Border middle, Border inside) {
		return new CompositeBorder(new Border[]{outside, middle, inside});
	}

	public static Border createPairBorder(Border outside, Border inside) {
		return new CompositeScrollPaneBorder(new Border[]{outside, inside});
	}

	/**
	 * Creates an EtchedBorder with a header title and padding.
	 */
	public static Border createTitledBorder(String title, int t, int l, int b, int r) {
		// Title and etched line come first; the inner empty border supplies l, b and r padding
		// with zero at the top.
		return BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title), BorderFactory.createEmptyBorder(0, l, b, r));
	}

	/**
	 * Text fields get a compound border: field border plus 1/3-pixel padding. Other text
	 * components keep their border and get the same spacing as a margin. The background comes from
	 * the "TextField.inactiveBackground" default.
	 */
	public static void styleReadOnlyText(JTextComponent tfReadOnly) {
		tfReadOnly.setEditable(false);
		tfReadOnly.setFont(tfReadOnly.getFont().deriveFont(Font.PLAIN));
		tfReadOnly.setForeground(Color.black);
		tfReadOnly.setBackground(UIManager.getColor("TextField.inactiveBackground"));
		if (tfReadOnly instanceof JTextField)
			tfReadOnly.setBorder(BorderFactory.createCompoundBorder(SwingUtils.createFieldBorder(), BorderFactory.createEmptyBorder(1, 3, 1, 3)));
		else
			tfReadOnly.setMargin(new Insets(1, 3, 1, 3));
	}

	/**
	 * White goes to the first colour of the two-tone bevel and grey to the second.
	 */
	public static Border createFieldBorder() {
		return createTwoToneBorder(Color.white, Color.gray);
	}

	public static Insets accumulateBorderInsets(Component comp, Border[] borders, Insets accum) {
		// accum is zeroed first, so a reused Insets object carries no earlier totals. Null borders
		// add nothing, and the same object is returned.
		accum.bottom = accum.right = accum.left = accum.top = 0;
		for (Border border: borders) {
			if (border != null) {
				Insets bins = border.getBorderInsets(comp);
				accum.top += bins.top;
				accum.left += bins.left;
				accum.right += bins.right;
				accum.bottom += bins.bottom;
			}
		}
		return accum;
	}

	public static Insets sumBorderInsets(Component comp, Border[] borders) {
		return accumulateBorderInsets(comp, borders, new Insets(0, 0, 0, 0));
	}

	/**
	 * Walks the array from the end; null entries are skipped, and order does not change the sums.
	 */
	public static Insets sumInsets(Insets[] insets) {
		Insets ret = new Insets(0, 0, 0, 0);
		int i = insets.length;
		Insets ins;
		while (--i >= 0)
			if ((ins = insets[i]) != null) {
				ret.top += ins.top;
				ret.left += ins.left;
				ret.bottom += ins.bottom;
				ret.right += ins.right;
			}
		return ret;
	}

	public static Insets uniformInsets(int margin) {
		return new Insets(margin, margin, margin, margin);
	}

	// component sizing routines
	public static void equalizeComponentWidths(JComponent[] comps) {
		int maxwd = 0;
		for (int i = comps.length; --i >= 0;) {
			JComponent co = comps[i];
			if (co != null) {
				Dimension dim = co.getPreferredSize();
				if (maxwd < dim.width)
					maxwd = dim.width;
			}
		}
		for (int i = comps.length; --i >= 0;) {
			JComponent co;
			if ((co = comps[i]) != null) {
				Dimension dim = co.getPreferredSize();
				dim = new Dimension(maxwd, dim.height);
				co.setPreferredSize(dim);
				co.setMinimumSize(dim);
				co.setMaximumSize(dim);
			}
		}
	}

	public static void equalizePairWidths(JComponent co0, JComponent co1) {
		JComponent[] comps = new JComponent[]{co0, co1};
		equalizeComponentWidths(comps);
	}

	public static void equalizeTripleWidths(JComponent co0, JComponent co1, JComponent co2) {
		JComponent[] comps = new JComponent[]{co0, co1, co2};
		equalizeComponentWidths(comps);
	}

	/**
	 * Only the first two entries are read, whatever nr is passed. All three sizes are set to the
	 * smallest preferred height, each keeping its own width. Example: heights 30 and 22 both
	 * become 22.
	 */
	private static void equalizeMinHeight(JComponent[] comps, int nr) {
		nr = 2; // always just 2 comps
		int minHeight = Integer.MAX_VALUE;
		JComponent co;
		// find the smallest preferred height
		for (int i = nr; --i >= 0;) {
			if ((co = comps[i]) != null) {
				Dimension dim = co.getPreferredSize();
				if (minHeight > dim.height)
					minHeight = dim.height;
			}
		}
		for (int i = nr; --i >= 0;) {
			if ((co = comps[i]) != null) {
				Dimension dim = new Dimension(co.getPreferredSize().width, minHeight);
				co.setPreferredSize(dim);
				co.setMinimumSize(dim);
				co.setMaximumSize(dim);
			}
		}
	}

	public static void equalizeMinHeightPair(JComponent co0, JComponent co1) {
		JComponent[] comps = new JComponent[]{co0, co1};
		equalizeMinHeight(comps, 0);
	}

	public static void setComponentHeight(JComponent comp, int ht) {
		Dimension dim = new Dimension(comp.getPreferredSize().width, ht);
		comp.setPreferredSize(dim);
		comp.setMinimumSize(dim);
		comp.setMaximumSize(dim);
	}

	/**
	 * Exactly the first 13 entries are read, so a shorter array throws
	 * ArrayIndexOutOfBoundsException. The shared height is the smallest preferred height but never
	 * under 24. Example: heights 20 and 28 both become 24. Null entries are skipped.
	 */
	public static void equalizeHeights(JComponent[] comps, int origTFHt) {
		final int nr = 13; // always 13 comps
		final int MIN_TF_HEIGHT = 24;
		// find the smallest preferred height, but no less than the minimum
		int tfHt = Integer.MAX_VALUE;
		JComponent co;
		for (int i = nr; --i >= 0;) {
			if ((co = comps[i]) != null) {
				int ht = co.getPreferredSize().height;
				if (tfHt > ht)
					tfHt = ht;
			}
		}
		tfHt = Math.max(tfHt, MIN_TF_HEIGHT);
		for (int i = nr; --i >= 0;) {
			if ((co = comps[i]) != null) {
				Dimension dim = new Dimension(comps[i].getPreferredSize().width, tfHt);
				co.setPreferredSize(dim);
				co.setMinimumSize(dim);
				co.setMaximumSize(dim);
			}
		}
	}

	/**
	 * Null or empty strings leave the clipboard untouched; no clipboard owner is registered.
	 */
	public static void copyToClipboard(String str) {
		if ((str != null) && (str.length() > 0)) {
			Toolkit tk = Toolkit.getDefaultToolkit();
			Clipboard clip = tk.getSystemClipboard();
			clip.setContents(new StringSelection(str), null);
		}
	}

	public static void showInfoDialog(Component co, String msg, String caption) {
		// A null parent falls back to the shared root frame; the call blocks until the user closes
		// the modal dialog.
		JOptionPane.showMessageDialog(co != null ? co : JOptionPane.getRootFrame(), msg, caption, JOptionPane.INFORMATION_MESSAGE);
	}

	// MessageFormat-like tokenizing: recognizes quoting and quoted single braces.

	private static final char QUOTE = '\'';

	/**
	 * source is the text being tokenized; quotedText holds the contents of the last quoted block
	 * and is only meaningful right after nextToken returned -2.
	 */
	private String source, quotedText;
	
	/**
	 * position is the index of the next unread character. currentToken starts at -3, a value that
	 * is neither a character nor one of the -1 and -2 markers, so appendToken adds nothing before
	 * the first nextToken call.
	 */
	private int position, currentToken = -3;

	/**
	 * Constructs a new, blank tokenizer.
	 */
	public SwingUtils() {
		// source stays null here, so nextToken fails with a NullPointerException until a source is
		// given through the other constructor.
		super();
	}

	/**
	 * Constructs a new tokenizer and associates with specified string input.
	 */
	public SwingUtils(String source) {
		super();
		this.source = source;
		this.position = 0;
	}

	/**
	 * Returns next token in source: a character (a doubled quote yields a single quote),
	 * <code>-2</code> for a quoted block, or <code>-1</code> if end of input is reached.
	 */
	public int nextToken() {
		// Example: "it''s" yields 'i', 't', a single quote, 's', then -1. "'{x}'y" yields -2 with
		// quotedText "{x}", then 'y'. A block with no closing quote runs to the end of input and
		// is still returned as -2.
		int end = source.length();
		
		if (position >= end)
			return currentToken = -1; // EOF

		char ch = source.charAt(position++);
		
		// check for quoted block
		if (ch == QUOTE) {
			// a doubled-up QUOTE is an escape; otherwise a quoted block starts
			if (position < end && source.charAt(position) == QUOTE) {
				// advance to next char and drop through to return QUOTE
				position++;
			}
			else {
				// buffer for quoted string
				StringBuffer qsb = new StringBuffer();

				// scan ahead until we reach close or end
				while (position < end) {
					ch = source.charAt(position++);
					if (ch == QUOTE) {
						// if EOF or follow-char is not another QUOTE, then close of quoted string reached
						if (position >= end || source.charAt(position) != QUOTE)
							break;
						// Inside a block a doubled quote stands for one literal quote: the second
						// one is skipped and the first is appended.
						position++;
					}
					qsb.append(ch);
				}
				quotedText = qsb.toString();
				return currentToken = -2; // QUOTE block
			}
		}
		return currentToken = ch;
	}

	/**
	 * Appends current token to given string buffer.
	 */
	public void appendToken(StringBuffer sbuf) {
		// A NUL character token (0) is not appended, and neither are the -1, -2 without text, or
		// -3 cases beyond those handled below.
		if (currentToken > 0)
			sbuf.append((char) currentToken);
		else if (currentToken == -2)
			sbuf.append(quotedText);
		// ignore EOF and other cases
	}
	
	/**
	 * Does quick check for any unquoted '{' in a text string.
	 */
	public static boolean containsUnquotedBrace(String pattern, char braceChar) {
		// Uses the same quoting rules as nextToken and returns on the first '{' found outside a
		// quoted region. Example: "'{'" gives false; "a{" gives true; "''{" gives true because the
		// doubled quote is literal. An unclosed quote hides everything after it.
		char c;
		int end = pattern.length();
		for (int pos = 0; pos < end; ) {
			c = pattern.charAt(pos++);
	
			// check for quoted region
			if (c == QUOTE) {
				if (pos >= end || pattern.charAt(pos) != QUOTE) {
					// walk to the closing quote, passing over doubled quotes
					while (pos < end) {
						if (pattern.charAt(pos++) == QUOTE) {
							if (pos < end && pattern.charAt(pos) == QUOTE) {
								pos++;
								continue;
							}
							break;
						}
					}
				}
				else {
					pos++; // skip double-quote
				}
			}
			else if (c == '{')
				return true;
		}
		return false;
	}

}
