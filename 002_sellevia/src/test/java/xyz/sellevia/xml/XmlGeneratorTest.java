/*
 * Starts the generator window on a daemon thread through Generator.start, using the README example
 * copied into a temporary directory. The window is found by its title, and its Run button's first
 * action listener is taken as the XmlGenerator. Each action runs while a closer thread records
 * every new dialog, keeps the message of the last JOptionPane and disposes everything except
 * parameter and property dialogs, until a condition holds or sixty seconds pass. The first test
 * covers the unlicensed Run, the Params dialog, an empty template and Exit; the second mocks
 * Tools.classify, edits both dialogs and checks the HTML and the settings restored from
 * generator.config.
 */
package xyz.sellevia.xml;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

import xyz.sellevia.element.ParamDialog;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.Tools;
import xyz.sellevia.util.inspector.PropertyDialog;
import xyz.sellevia.util.inspector.PropertyItem;

/**
 * The generator window (Generator without -nodialog) on the README example, driven through its
 * buttons' action. Unlicensed, Run loads the template and stops at its licence check: the engine's
 * messages, then the error dialog, and nothing is written; behind the check it writes the document.
 */
class XmlGeneratorTest
{
    @TempDir
    Path dir;

    /**
     * Set by open from the Run button's listener; it stays null until the window is found.
     */
    private XmlGenerator window;

    /**
     * Thread running Generator.start; Exit is awaited by waiting until this thread is no longer
     * alive.
     */
    private Thread main;

    /**
     * Result of Generator.start, written by the main thread when start returns.
     */
    private boolean ended;

    /**
     * Dialogs the closer has found during the current action, in the order found; cleared at the
     * start of each action.
     */
    private final List<Dialog> dialogs = new ArrayList<>();

    /**
     * Message of the most recently found dialog, or null when that dialog holds no JOptionPane.
     */
    private Object message;

    /**
     * Starts the generator window (as Generator.main does without -nodialog) on a copy of the
     * README example, with its own main configuration and generator.config.
     */
    private void open(String... args) throws Exception
    {
        // Files.copy fails on an existing target, so a second open in the same test skips the
        // files already copied.
        for (String f : new String[] { "books.tpl", "books.xmltype", "books.dtd", "books.xml" })
            if (!Files.exists(dir.resolve(f)))
                Files.copy(Path.of("..", "examples", f), dir.resolve(f));
        Files.writeString(dir.resolve("sellevia.config"), "");
        // generator.config is not created here: the first start has none, and a later start reads
        // what Exit saved.
        List<String> all = new ArrayList<>(List.of("-flexdocconfig", dir.resolve("sellevia.config")
            .toString(), "-config", dir.resolve("generator.config").toString()));
        all.addAll(List.of(args));
        // Reset so that the wait finds the newly opened window and not one from an earlier open.
        window = null;
        main = new Thread(() -> ended = new Generator().start(all.toArray(new String[0]), null));
        // A daemon thread so that a window which never exits cannot keep the JVM running.
        main.setDaemon(true);
        main.start();
        await(() -> {
            // The cast assumes the Run button's first action listener is the XmlGenerator itself.
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && "SelleVia/XML Generator".equals(f.getTitle()))
                    window = (XmlGenerator) ((AbstractButton) find(f, c -> c instanceof AbstractButton
                        && "Run".equals(((AbstractButton) c).getText()))).getActionListeners()[0];
            return window != null;
        });
    }

    /** Presses the button through the window's action. */
    private void press(String text, BooleanSupplier done) throws Exception
    {
        Component button = find(window.window, c -> c instanceof AbstractButton
            && text.equals(((AbstractButton) c).getText()));
        // invokeLater rather than invokeAndWait, because the action may block on a modal dialog
        // that only the closer thread can dispose.
        act(() -> SwingUtilities.invokeLater(
            () -> window.actionPerformed(new ActionEvent(button, 0, text))), done);
    }

    /**
     * Does the action while another thread closes the message dialogs it opens (the action may
     * wait for them), keeping the parameter and option dialogs open, until done.
     */
    private void act(Runnable action, BooleanSupplier done) throws Exception
    {
        dialogs.clear();
        // The contains check registers each showing dialog only once, even though the loop polls
        // it repeatedly.
        Thread closer = new Thread(() -> await(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && !dialogs.contains(w)) {
                    dialogs.add((Dialog) w);
                    Component pane = find(w, c -> c instanceof JOptionPane);
                    message = pane != null ? ((JOptionPane) pane).getMessage() : null;
                    // Parameter and option dialogs stay open so the test can edit them and press
                    // OK.
                    if (!(w instanceof ParamDialog || w instanceof PropertyDialog))
                        SwingUtilities.invokeLater(w::dispose);
                }
            return done.getAsBoolean();
        }));
        closer.start();
        action.run();
        // The join is needed because await returns silently on time-out; the assertion below turns
        // that case into a failure.
        closer.join();
        assertTrue(done.getAsBoolean(), "timed out");
    }

    private static void await(BooleanSupplier done)
    {
        // Polls every 100 ms for at most 60000 ms; on time-out it returns without failing, and
        // callers check done again.
        for (long end = System.currentTimeMillis() + 60000;
                !done.getAsBoolean() && System.currentTimeMillis() < end; )
            LockSupport.parkNanos(100_000_000L);
    }

    private static Component find(Container c, Predicate<Component> test)
    {
        for (Component child : c.getComponents()) {
            // Depth-first search that returns the first match; the children of a matching
            // container are not searched.
            Component found = test.test(child) ? child
                : child instanceof Container ? find((Container) child, test) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @AfterEach
    void dispose()
    {
        if (window != null)
            SwingUtilities.invokeLater(window.window::dispose);
    }

    private Dialog last()
    {
        // Throws when no dialog has been seen yet, so the wait conditions check isEmpty before
        // calling this.
        return dialogs.get(dialogs.size() - 1);
    }

    @Test
    void runStopsAtTheLicenceCheckAndExitEndsTheProgram() throws Exception
    {
        String tpl = dir.resolve("books.tpl").toString(), xml = dir.resolve("books.xml").toString();
        Path out = dir.resolve("out");
        // The XML file comes last as a positional argument, after the template and output
        // directory options.
        open("-template", tpl, "-d", out.toString(), xml);
        assertEquals(tpl, SwingUtils.getComboText(window.templateBox));
        assertEquals(xml, SwingUtils.getComboText(window.xmlFilesBox));

        // Unlicensed, Run shows two dialogs: first the one titled labels()[12], then the error
        // dialog carrying the window's title.
        press("Run", () -> dialogs.size() == 2 && !window.running);
        assertEquals(MathUtil.labels()[12], dialogs.get(0).getTitle());
        assertEquals("SelleVia/XML Generator", last().getTitle());
        assertFalse(Files.exists(out));

        press("Params...", () -> !dialogs.isEmpty() && last() instanceof ParamDialog);
        JTable params = (JTable) find(last(), c -> c instanceof JTable);
        // The first row of the parameter table is the template's title parameter.
        assertEquals("title", ((PropertyItem) params.getValueAt(0, 0)).getKey());
        // Closed directly, so no parameter value is changed.
        SwingUtilities.invokeAndWait(last()::dispose);

        SwingUtilities.invokeAndWait(() -> window.templateBox.setSelectedItem(""));
        // With no template selected, Run shows a single message dialog and nothing more.
        press("Run", () -> dialogs.size() == 1 && !window.running);
        assertEquals("No template file specified", message);

        press("Exit", () -> !main.isAlive());
        assertTrue(ended);
        // Exit saved the template path in generator.config.
        assertTrue(Files.readString(dir.resolve("generator.config")).contains("books.tpl"));
    }

    /**
     * Behind the licence check (Tools.classify answering kind 7; the mock holds in the thread that
     * runs it, so the test runs the Run button's job itself) Run writes the document with the
     * title set in Params... and the HTML options set in Options... (markup, encoding, CSS in the
     * document), and the next start takes them all back from generator.config.
     */
    @Test
    void behindTheLicenceCheckRunWritesWhatTheDialogsSet() throws Exception
    {
        Path out = dir.resolve("out");
        open("-template", dir.resolve("books.tpl").toString(), "-d", out.toString(),
            dir.resolve("books.xml").toString());

        press("Params...", () -> !dialogs.isEmpty() && last() instanceof ParamDialog);
        edit("title", "My Books");
        press("Options...", () -> !dialogs.isEmpty() && last() instanceof PropertyDialog);
        // Non-string values are only valid for combo-box editors, because the text-editor branch
        // casts to String.
        edit("html.output.markup", 1, "html.output.encoding", "US-ASCII",
            "html.output.css.file", Boolean.FALSE);

        String html = runBehindTheCheck(out);
        assertTrue(html.startsWith("<?xml version=\"1.0\" encoding=\"US-ASCII\"?>"), html);
        assertTrue(html.contains("<style type=\"text/css\">"), html);
        // The CSS is embedded in the document, so no separate stylesheet file is written.
        assertFalse(Files.exists(out.resolve("stylesheet.css")));
        assertTrue(html.contains("<body><div>My Books</div>\n<div>Catalogue:  Library</div>"), html);
        assertTrue(html.contains("<td><div>XML in Practice</div></td><td><div>Ann Smith</div></td>"), html);
        assertTrue(message.toString().startsWith("GENERATION SUCCESSFUL\n1 document(s) generated"));
        assertTrue(message.toString().endsWith(out.resolve("books.html").toString()), message.toString());

        press("Exit", () -> !main.isAlive());
        // Opened without arguments, so the template and output directory must come from
        // generator.config.
        open();
        assertEquals(dir.resolve("books.tpl").toString(), SwingUtils.getComboText(window.templateBox));
        assertEquals(out.toString(), SwingUtils.getComboText(window.outputDirBox));
        Path again = dir.resolve("again");
        SwingUtilities.invokeAndWait(() -> window.outputDirBox.setSelectedItem(again.toString()));
        // Writing to a new directory gives identical HTML, which shows that the title and options
        // were restored too.
        assertEquals(html, runBehindTheCheck(again));
    }

    /** Sets rows (name, value, ...) of the open parameter or option dialog in their editors; OK. */
    private void edit(Object... rows) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            JTable table = (JTable) find(last(), c -> c instanceof JTable);
            // Rows are name/value pairs, and each name is searched for from row 0.
            for (int i = 0, row = 0; i < rows.length; i += 2, row = 0) {
                while (!rows[i].equals(((PropertyItem) table.getValueAt(row, 0)).getKey()))
                    row++;
                table.setValueAt(Boolean.FALSE, row, 2);
                table.editCellAt(row, 1);
                // The type of editor chosen decides whether the value is selected in a combo box
                // or set as text.
                Component editor = table.getEditorComponent();
                if (editor instanceof JComboBox)
                    ((JComboBox) editor).setSelectedItem(rows[i + 1]);
                else
                    ((JTextComponent) editor).setText((String) rows[i + 1]);
            }
        });
        // The default button is the dialog's OK.
        SwingUtilities.invokeAndWait(((JDialog) last()).getRootPane().getDefaultButton()::doClick);
        // An empty task flushes the events queued by OK's handlers before the test goes on.
        SwingUtilities.invokeAndWait(() -> { });
    }

    private String runBehindTheCheck(Path out) throws Exception
    {
        // CALLS_REAL_METHODS replaces only classify; the static mock holds only on this thread and
        // is closed at the end of the try block, so later starts see the real method.
        try (MockedStatic<Tools> tools = mockStatic(Tools.class, CALLS_REAL_METHODS)) {
            tools.when(() -> Tools.classify(anyInt())).thenReturn(7);
            // runGenerator runs on the test thread, where the mock applies, while the closer
            // disposes the result dialog and records its message.
            act(window::runGenerator, () -> !dialogs.isEmpty() && !window.running);
        }
        // The file is read after the mock is closed; the run has already finished once running is
        // false.
        return Files.readString(out.resolve("books.html"));
    }
}
