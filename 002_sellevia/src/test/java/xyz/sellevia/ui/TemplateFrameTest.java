package xyz.sellevia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.dsm.DsmManager;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.inspector.PropertyInspector;
import xyz.sellevia.ui.section.FormattingPanel;
import xyz.sellevia.ui.section.GeneralFormattingPanel;

/**
 * The designer on a saved template, opened through DocumentEngine.openDesigner as Designer.main
 * does. Modal dialogs are closed from a timer and their classes recorded; anything thrown on the
 * event thread fails the test.
 */
class TemplateFrameTest
{
  @TempDir
  Path dir;

  private final List<String> dialogs = new Vector<>();
  private final List<Throwable> thrown = new Vector<>();
  private final Timer closer = new Timer(200, e -> {
    for (Window w : Window.getWindows())
      if (w instanceof Dialog && w.isShowing()) {
        dialogs.add(w.getClass().getSimpleName());
        w.dispose();
      }
  });
  private TemplateFrame frame;
  private File file;
  private DocumentEngine engine;

  @BeforeEach
  void open() throws Exception
  {
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
    engine = new DocumentEngine(new ErrorReporter(), dir.resolve("sellevia.config").toString(), null);
    DsmManager types = (DsmManager) engine.getDsmRegistry();
    for (String f : new String[] { "books.xmltype", "books.dtd" })
      Files.copy(Path.of("..", "examples", f), dir.resolve(f));
    types.addEntry("xmltype", "XML Type Configuration Files (*.xmltype)", xyz.sellevia.xml.XmlDocumentType::new);
    file = dir.resolve("t.tpl").toFile();
    new DocTemplate(engine, types.loadTypeFromFile("books", dir.toString())).save(file);

    closer.start();
    SwingUtilities.invokeAndWait(() -> frame = openWindow(file));
  }

  /** Opens the file as Designer.main does and gives its window. */
  private TemplateFrame openWindow(File f)
  {
    try {
      engine.openDesigner(f.getPath());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    for (Window w : Window.getWindows())
      if (w instanceof TemplateFrame && f.equals(((TemplateFrame) w).getTemplate().getFile()))
        return (TemplateFrame) w;
    return null;
  }

  @AfterEach
  void close() throws Exception
  {
    closer.stop();
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows())
        w.dispose();
    });
    // The registry saves into dir from a 200 ms Swing timer: let a pending save end before the
    // temporary folder is deleted.
    Thread.sleep(400);
    SwingUtilities.invokeAndWait(() -> {});
    Thread.setDefaultUncaughtExceptionHandler(null);
  }

  private void run(Runnable r) throws Exception
  {
    SwingUtilities.invokeAndWait(r);
    SwingUtilities.invokeAndWait(() -> {});
    assertEquals(List.of(), thrown);
  }

  /** Fires the popup item of the given text, as a click on it does. */
  private static void fire(JPopupMenu menu, String text)
  {
    List<java.awt.Component> items = new Vector<>(List.of(menu.getComponents()));
    for (java.awt.Component c : menu.getComponents())
      if (c instanceof javax.swing.JMenu)
        items.addAll(List.of(((javax.swing.JMenu) c).getMenuComponents()));
    for (java.awt.Component m : items)
      if (m instanceof JMenuItem && !(m instanceof javax.swing.JMenu) && text.equals(((JMenuItem) m).getText())) {
        ((JMenuItem) m).doClick(0);
        return;
      }
    throw new AssertionError("no item " + text);
  }

  @Test
  void addsSectionsAndSaveIsRefusedUnlicensed() throws Exception
  {
    String saved = Files.readString(file.toPath());
    DocTemplate t = frame.getTemplate();
    ComponentNode root = frame.getCurrentTab().getDataModel();

    // The template node offers new sections: an area (its title row joins the tree), iterators
    // (their properties dialogs, with the style editor, open for a new node) and a call of a
    // template (a node of its own kind).
    run(() -> fire(root.getPopupMenu(), "Area Section"));
    run(() -> fire(root.getPopupMenu(), "Element Iterator"));
    run(() -> fire(root.getPopupMenu(), "Call Template"));
    run(() -> fire(root.getPopupMenu(), "Attribute Iterator"));
    assertEquals(4, t.getRootBlock().getChildren().size());
    assertEquals(4, root.getChildCount());
    assertTrue(t.isModified());

    // Unlicensed, Save shows checkExpired's message and writes nothing.
    dialogs.clear();
    run(() -> frame.actionPerformed(new ActionEvent(frame, 0, "Save")));
    assertEquals("TextDialog", dialogs.get(0));
    assertEquals(saved, Files.readString(file.toPath()));
    assertTrue(t.isModified());
    assertEquals(4, t.getRootBlock().getChildren().size());
  }

  private static <T> T find(java.awt.Component c, Class<T> type)
  {
    if (type.isInstance(c))
      return type.cast(c);
    if (c instanceof java.awt.Container)
      for (java.awt.Component k : ((java.awt.Container) c).getComponents())
        if (find(k, type) != null)
          return find(k, type);
    return null;
  }

  @Test
  void formattingTurnsASectionIntoATableOfTableRows() throws Exception
  {
    ComponentNode root = frame.getCurrentTab().getDataModel();
    run(() -> fire(root.getPopupMenu(), "Folder Section"));
    ComponentNode folder = (ComponentNode) root.getChildAt(0);
    AbstractStockSection section = (AbstractStockSection) folder.getElement();

    // The section's output style set in its formatting tab, as the table editor does, reaches the
    // section when the dialog applies the tab.
    run(() -> {
      GeneralFormattingPanel general = find(new FormattingPanel(frame, section, true), GeneralFormattingPanel.class);
      PropertyInspector table = find(general, PropertyInspector.class);
      for (int i = 0; i < table.getRowCount(); i++)
        if (table.getValueAt(i, 0) == table.getRowAt(1929379840))
          table.setValueAt(4, i, 1);
      assertTrue(general.hasChanged());
    });
    assertEquals(4, section.getSubtypeId());
    // Reopened, its formatting shows the table tab, titled by its group as the other tabs are.
    run(() -> assertEquals("Table", find(new FormattingPanel(frame, section, true), JTabbedPane.class).getTitleAt(1)));

    // A control group added in the table's area is a table row; its properties dialog opens.
    run(() -> fire(folder.getPopupMenu(), "Area Section"));
    ComponentNode area = (ComponentNode) folder.getChildAt(folder.getChildCount() - 1);
    run(() -> fire(area.getPopupMenu(), "Control Group"));
    ParagraphPane row = find(frame, ParagraphPane.class);
    assertEquals(13, row.getElementKind());
    dialogs.clear();
    run(() -> fire(row.createPopupMenu(), "Properties..."));
    assertEquals(List.of("TabbedDialog"), dialogs);
  }

  /** Sets the value of the property row of the given id in the panel's inspector and applies the panel. */
  private static void setRow(xyz.sellevia.contextmenu.StyledElementPanel panel, int id, Object value)
  {
    PropertyInspector table = find(panel, PropertyInspector.class);
    for (int i = 0; i < table.getRowCount(); i++)
      if (table.getValueAt(i, 0) == table.getRowAt(id))
        table.setValueAt(value, i, 1);
    assertTrue(panel.hasChanged());
  }

  /**
   * Save on an opened template, as the Save command runs it once checkExpired passes: the file
   * is moved to its backup and the template, built through the designer's menus and dialogs, is
   * written; it reopens equal (a second save gives the same text but for dates and checksum).
   */
  @Test
  void saveWritesTheDesignersTemplateThatReopensEqual() throws Exception
  {
    String saved = Files.readString(file.toPath());
    DocTemplate t = frame.getTemplate();
    ComponentNode root = frame.getCurrentTab().getDataModel();
    run(() -> fire(root.getPopupMenu(), "Folder Section"));
    ComponentNode folder = (ComponentNode) root.getChildAt(0);
    AbstractStockSection section = (AbstractStockSection) folder.getElement();
    run(() -> fire(folder.getPopupMenu(), "Area Section"));
    run(() -> {
      FormattingPanel formatting = new FormattingPanel(frame, section, true);
      setRow(find(formatting, GeneralFormattingPanel.class), 1929379840, 4);
      setRow(find(formatting, xyz.sellevia.contextmenu.StyleEditor.class), 16777216, t.getStyleSheet().getHyperlinkStyle());
      ExprEditor editor = new ExprEditor(frame, t.getTitleExpr());
      editor.setExpression("getAttrStringValue(\"title\")");
      assertTrue(editor.isChanged());
    });

    run(() -> assertTrue(frame.saveDocument(false)));
    assertEquals(saved, Files.readString(Path.of(file.getPath() + "~1")));
    String text = Files.readString(file.toPath());
    assertTrue(text.contains("sec.outputStyle='table'") && text.contains("text.style='cs2'")
        && text.contains("doc.hlink.style.link='cs2'"), text);

    DocTemplate back = new DocTemplate(engine);
    back.loadFromPath(file.getPath(), null);
    assertEquals("getAttrStringValue(\"title\")", back.getTitleExpr().getPattern());
    File again = dir.resolve("again.tpl").toFile();
    back.save(again);
    String header = "(?m)^TS\\d+_\\w+=.*$";
    assertEquals(text.replaceAll(header, ""), Files.readString(again.toPath()).replaceAll(header, ""));

    // Tools > Generator... opens the generator window on the open template.
    closer.stop();
    String[] shown = new String[1];
    Timer look = new Timer(100, e -> {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isShowing()) {
          shown[0] = String.valueOf(find(w, javax.swing.JComboBox.class).getEditor().getItem());
          w.dispose();
        }
    });
    look.start();
    run(() -> frame.actionPerformed(new ActionEvent(frame, 0, "Generator...")));
    look.stop();
    assertEquals(file.getPath(), shown[0]);
  }

  @Test
  void anAttributeExpressionOfTheAssistantIsWrittenToItsQuery() throws Exception
  {
    // The assistant passes attribute names to the functions as string literals.
    String expression = StringUtil.format("getAttrIntValue(%1%)", StringUtil.toVarName("year"));
    assertEquals("getAttrIntValue(\"year\")", expression);

    // A settings page applies an expression editor bound to a query by asking it for changes.
    TemplateQuery query = frame.getTemplate().getTitleExpr();
    run(() -> {
      ExprEditor editor = new ExprEditor(frame, query);
      editor.setExpression(expression);
      assertTrue(editor.isChanged());
      assertFalse(editor.isChanged());
    });
    assertEquals(expression, query.getPattern());
  }

  @Test
  void exitKeptByAChangedLaterWindowLeavesOnlyTheOpenWindows() throws Exception
  {
    File second = dir.resolve("u.tpl").toFile();
    Files.copy(file.toPath(), second.toPath());
    TemplateFrame[] later = new TemplateFrame[1];
    run(() -> (later[0] = openWindow(second)).markModified());
    // the question for the changed window is closed unanswered, which keeps it open
    run(() -> frame.actionPerformed(new ActionEvent(frame, 0, "Exit")));
    assertEquals(List.of(later[0]), frame.workspace.windows);
    assertFalse(frame.isDisplayable());
  }

  /** Finds the component of the named class, for the designer parts that are not public. */
  private static java.awt.Component named(java.awt.Component c, String simpleName)
  {
    if (c.getClass().getSimpleName().equals(simpleName))
      return c;
    if (c instanceof java.awt.Container)
      for (java.awt.Component k : ((java.awt.Container) c).getComponents())
        if (named(k, simpleName) != null)
          return named(k, simpleName);
    return null;
  }

  @Test
  void aNewHypertextTargetOpensItsDialogWithTheKeyTable() throws Exception
  {
    ComponentNode root = frame.getCurrentTab().getDataModel();
    run(() -> fire(root.getPopupMenu(), "Folder Section"));
    AbstractStockSection section = (AbstractStockSection) ((ComponentNode) root.getChildAt(0)).getElement();

    // The targets tab's "Generic Target..." builds the target's dialog, whose settings tab holds
    // the table of target keys.
    dialogs.clear();
    run(() -> {
      java.awt.Component targets = named(new xyz.sellevia.ui.target.HypertextGroup(frame, section, true), "HyperTargetPanel");
      ((java.awt.event.ActionListener) targets).actionPerformed(new ActionEvent(targets, 0, "Generic Target..."));
    });
    assertEquals(List.of("TabbedDialog"), dialogs);
  }

  private static javax.swing.JRadioButton button(java.awt.Component c, String text)
  {
    if (c instanceof javax.swing.JRadioButton && text.equals(((javax.swing.JRadioButton) c).getText()))
      return (javax.swing.JRadioButton) c;
    if (c instanceof java.awt.Container)
      for (java.awt.Component k : ((java.awt.Container) c).getComponents())
        if (button(k, text) != null)
          return button(k, text);
    return null;
  }

  @Test
  void pastedSortingSettingsRestoreTheCopiedAttributeAndOrder() throws Exception
  {
    ComponentNode root = frame.getCurrentTab().getDataModel();
    run(() -> fire(root.getPopupMenu(), "Element Iterator"));
    xyz.sellevia.element.ForEachElement iterator =
        (xyz.sellevia.element.ForEachElement) ((ComponentNode) root.getChildAt(0)).getElement();

    // Copy Settings of the sorting tab in "by attribute" mode, then Paste Settings after the tab
    // was changed, brings back the mode, the attribute and the order.
    run(() -> {
      try {
        iterator.setTargetEt(frame.getDsm().selectElementTypes("book")[0]);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      xyz.sellevia.d.step.SortingPanel sorting = new xyz.sellevia.d.step.SortingPanel(frame, iterator);
      javax.swing.JComboBox<?> mode = find(sorting, javax.swing.JComboBox.class);
      xyz.sellevia.d.step.AttributePanel byAttribute = find(sorting, xyz.sellevia.d.step.AttributePanel.class);
      xyz.sellevia.renderer.AttributeTablePanel attributes = find(byAttribute, xyz.sellevia.renderer.AttributeTablePanel.class);
      javax.swing.JRadioButton ascending = button(byAttribute, "Ascending"), descending = button(byAttribute, "Descending");
      mode.setSelectedIndex(2);
      attributes.selectName("year");
      descending.doClick(0);

      sorting.copySettings();
      assertEquals("year", attributes.getSelectedName());
      mode.setSelectedIndex(0);
      attributes.selectName(null);
      ascending.doClick(0);

      sorting.pasteSettings();
      assertEquals(2, mode.getSelectedIndex());
      assertEquals("year", attributes.getSelectedName());
      assertTrue(descending.isSelected());
    });
  }

  private static <T> List<T> all(java.awt.Component c, Class<T> type, List<T> found)
  {
    if (type.isInstance(c))
      found.add(type.cast(c));
    else if (c instanceof java.awt.Container)
      for (java.awt.Component k : ((java.awt.Container) c).getComponents())
        all(k, type, found);
    return found;
  }

  @Test
  void anEnumerationStepKeepsItsExpressionApartFromItsCondition() throws Exception
  {
    // The element step dialog of an axis given by an expression shows the enumeration expression
    // and the matching condition each in its own editor; OK writes each back to its own query.
    xyz.sellevia.lpath.AxisStep step = new xyz.sellevia.lpath.AxisStep(frame.getDsm(), 16);
    step.getFormulaTemplate().updatePattern("findChildren(\"book\")");
    step.getFilter().updatePattern("hasAttr(\"year\")");
    run(() -> {
      xyz.sellevia.d.step.ElementStepDialog dialog = new xyz.sellevia.d.step.ElementStepDialog(
          new xyz.sellevia.renderer.TabbedDialog(frame, "Location Path"), step, null, true);
      List<String> shown = new Vector<>();
      ExprEditor condition = null;
      for (ExprEditor editor : all(dialog.getContentPane(), ExprEditor.class, new Vector<>())) {
        shown.add(editor.getExpression());
        if (editor.getExpression().startsWith("hasAttr"))
          condition = editor;
      }
      assertEquals(List.of("findChildren(\"book\")", "hasAttr(\"year\")"), shown.stream().sorted().toList());
      condition.setExpression("hasAttr(\"id\")");
      assertTrue(dialog.isApplicable());
    });
    assertEquals("findChildren(\"book\")", step.getFormulaTemplate().getPattern());
    assertEquals("hasAttr(\"id\")", step.getFilter().getPattern());
  }

  @Test
  void controlDialogsApplyOnOkAndAnImageExpressionOnlyThen() throws Exception
  {
    ComponentNode root = frame.getCurrentTab().getDataModel();
    run(() -> fire(root.getPopupMenu(), "Area Section"));
    ParagraphPane row = find(frame, ParagraphPane.class);
    // A separator control gets a separator's view; an image control (below) an image's.
    run(() -> fire(row.createPopupMenu(), "Separator Control"));
    DocTemplate t = frame.getTemplate();
    // Each dialog, as it shows, gets a text (the row's description, or the image's URL expression
    // followed by the editor's check button), then OK or Cancel.
    String[] edit = {"row", "OK"};
    closer.stop();
    Timer act = new Timer(100, e -> {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isShowing()) {
          xyz.sellevia.d.sources.SourcePanel source = find(w, xyz.sellevia.d.sources.SourcePanel.class);
          if (source == null)
            find(named(w, "DescriptionPanel"), javax.swing.JTextArea.class).setText(edit[0]);
          else {
            find(source, javax.swing.JComboBox.class).setSelectedIndex(1);
            ExprEditor url = find(source, ExprEditor.class);
            url.setExpression(edit[0]);
            for (javax.swing.JButton b : all(url, javax.swing.JButton.class, new Vector<>()))
              if ("Check Expression".equals(b.getToolTipText()))
                b.doClick(0);
          }
          for (javax.swing.JButton b : all(w, javax.swing.JButton.class, new Vector<>()))
            if (edit[1].equals(b.getText()))
              b.doClick(0);
        }
    });
    act.start();
    t.clearModified();
    run(() -> fire(row.createPopupMenu(), "Properties..."));
    assertTrue(t.isModified());

    edit[0] = "'a.png'";
    run(() -> fire(row.createPopupMenu(), "Image Control"));
    ImageFieldRow view = find(frame, ImageFieldRow.class);
    xyz.sellevia.element.ImageControl image = (xyz.sellevia.element.ImageControl) view.getElement();
    assertEquals("'a.png'", image.getImageUrlExpr().getPattern());
    // The editor's check button writes nothing: OK applies the edit and marks the template,
    // Cancel drops it.
    t.clearModified();
    edit[0] = "'b.png'";
    run(() -> fire(view.createPopupMenu(), "Properties..."));
    assertEquals("'b.png'", image.getImageUrlExpr().getPattern());
    assertTrue(t.isModified());
    edit[0] = "'c.png'";
    edit[1] = "Cancel";
    run(() -> fire(view.createPopupMenu(), "Properties..."));
    act.stop();
    assertEquals("'b.png'", image.getImageUrlExpr().getPattern());
  }

  @Test
  void aKeyCheckedInItsDialogIsKeptByItsOk() throws Exception
  {
    ComponentNode root = frame.getCurrentTab().getDataModel();
    run(() -> fire(root.getPopupMenu(), "Folder Section"));
    AbstractStockSection section = (AbstractStockSection) ((ComponentNode) root.getChildAt(0)).getElement();
    // The new target's dialog adds a key, whose dialog gets an expression, its check button and
    // OK; then the target's dialog is closed by OK.
    closer.stop();
    int[] step = {0};
    Timer act = new Timer(100, e -> {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isShowing() && w.getClass().getSimpleName().equals("KeyDialog")) {
          ExprEditor key = find(w, ExprEditor.class);
          key.setExpression("'k'");
          for (javax.swing.JButton b : all(key, javax.swing.JButton.class, new Vector<>()))
            if ("Check Expression".equals(b.getToolTipText()))
              b.doClick(0);
          for (javax.swing.JButton b : all(w, javax.swing.JButton.class, new Vector<>()))
            if ("OK".equals(b.getText()))
              b.doClick(0);
          return;
        }
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isShowing()) {
          java.awt.Component keys = named(w, "TargetKeysPanel");
          if (step[0]++ == 0)
            SwingUtilities.invokeLater(() -> ((java.awt.event.ActionListener) keys).actionPerformed(new ActionEvent(keys, 0, "New...")));
          else
            for (javax.swing.JButton b : all(w, javax.swing.JButton.class, new Vector<>()))
              if ("OK".equals(b.getText()))
                b.doClick(0);
        }
    });
    act.start();
    run(() -> {
      xyz.sellevia.renderer.SettingsPanel targets = (xyz.sellevia.renderer.SettingsPanel)
          named(new xyz.sellevia.ui.target.HypertextGroup(frame, section, true), "HyperTargetPanel");
      ((java.awt.event.ActionListener) targets).actionPerformed(new ActionEvent(targets, 0, "Generic Target..."));
      assertTrue(targets.hasChanged());
    });
    act.stop();
    xyz.sellevia.element.HyperTarget target = (xyz.sellevia.element.HyperTarget) section.getTargets().get(0);
    assertEquals("'k'", target.getKeys()[0].keyExpression.getPattern());
  }

  @Test
  void templateMenusOpenTheTemplatePropertiesDialog() throws Exception
  {
    for (String command : new String[] {"Properties...", "Parameters...", "Styles..."}) {
      dialogs.clear();
      run(() -> frame.actionPerformed(new ActionEvent(frame, 0, command)));
      assertEquals(List.of("TabbedDialog"), dialogs, command);
    }
  }

  @Test
  void aContextExpressionOpensTheMatchingTypeChooserInStandardMode() throws Exception
  {
    ComponentNode root = frame.getCurrentTab().getDataModel();
    run(() -> fire(root.getPopupMenu(), "Element Iterator"));
    xyz.sellevia.element.TemplateElement element =
        (xyz.sellevia.element.TemplateElement) ((ComponentNode) root.getChildAt(0)).getElement();
    element.getContextExpression().updatePattern("findChildren(\"book\")");
    // With a context expression, the chooser of the matching element types (opened by the
    // selector's button) shows the standard element types; its mode is read while it shows.
    List<Object> modes = new Vector<>();
    closer.stop();
    Timer look = new Timer(100, e -> {
      for (Window w : Window.getWindows())
        if (w instanceof xyz.sellevia.tree.ContextChooserDialog && w.isShowing()) {
          try {
            java.lang.reflect.Method mode = xyz.sellevia.tree.ElementTree.class.getDeclaredMethod("getMode");
            mode.setAccessible(true);
            modes.add(mode.invoke(all(w, xyz.sellevia.tree.ElementTree.class, new Vector<>()).get(0)));
          } catch (Exception x) {
            modes.add(x);
          }
          w.dispose();
        }
    });
    look.start();
    run(() -> {
      xyz.sellevia.renderer.TabbedDialog dialog = new xyz.sellevia.renderer.TabbedDialog(frame, "Properties");
      xyz.sellevia.ui.enabling.EnablingPanel panel = new xyz.sellevia.ui.enabling.EnablingPanel(frame, element, element.getContext());
      dialog.addTab(panel);
      for (xyz.sellevia.tree.ElementSelector selector : all(panel, xyz.sellevia.tree.ElementSelector.class, new Vector<>()))
        for (javax.swing.JButton b : all(selector, javax.swing.JButton.class, new Vector<>()))
          if ("Select Element Type".equals(b.getToolTipText()))
            selector.actionPerformed(new ActionEvent(b, 0, null));
    });
    look.stop();
    assertEquals(List.of(xyz.sellevia.tree.ContextDialogModes.STANDARD), modes);
  }
  @Test
  void aParameterOfACollapsedGroupIsRestoredByExpandingItsGroupOnly() throws Exception
  {
    // Groups "A" and "B" (enabled parameters) with their members "A.x" and "B.y".
    for (String name : new String[] {"A", "A.x", "B", "B.y"}) {
      xyz.sellevia.element.TemplateParam p = frame.getTemplate().createTemplateParam();
      p.getValues().setValueAt(1, name);
      p.getValues().setValueAt(1024, 2);
      p.getValues().setValueAt(768, !name.contains("."));
      p.load();
      frame.getTemplate().getParameters().add(p);
    }
    // "A.x" is stored as the selected parameter; both groups are collapsed by a press on their
    // toggle; restoring the selection shows "A.x" in its expanded group, "B.y" stays hidden.
    run(() -> {
      xyz.sellevia.d.formatting.ParametersPanel panel =
          new xyz.sellevia.d.formatting.ParametersPanel(frame, new xyz.sellevia.d.formatting.GeneralPage(frame));
      javax.swing.JTable table = find(panel, javax.swing.JTable.class);
      table.setRowSelectionInterval(1, 1);
      panel.store();
      for (int row : new int[] {0, 1})
        ((java.awt.event.MouseListener) table).mousePressed(new java.awt.event.MouseEvent(table,
            java.awt.event.MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON1_DOWN_MASK,
            3, table.getCellRect(row, 0, false).y + 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
      assertEquals(2, table.getRowCount());
      panel.restore();
      assertEquals(3, table.getRowCount());
      panel.store();
      assertEquals(1, table.getSelectedRow());
    });
    assertEquals("A.x", engine.getValue(3, frame.getTemplateName()));
  }
}
