package xyz.sellevia.xml;

import static org.junit.jupiter.api.Assertions.*;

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
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.sellevia.element.ParamDialog;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.inspector.PropertyItem;

/**
 * The generator window (Generator without -nodialog) on the README example, driven through its
 * buttons' action. Unlicensed, Run loads the template and stops at its licence check: the engine's
 * messages, then the error dialog, and nothing is written.
 */
class XmlGeneratorTest
{
    @TempDir
    Path dir;

    private XmlGenerator window;

    private final List<Dialog> dialogs = new ArrayList<>();

    private Object message;

    /** Presses the button through the window's action, closing the other dialogs it opens. */
    private void press(String text, BooleanSupplier done) throws Exception
    {
        Component button = find(window.window, c -> c instanceof AbstractButton
            && text.equals(((AbstractButton) c).getText()));
        dialogs.clear();
        SwingUtilities.invokeLater(() -> window.actionPerformed(new ActionEvent(button, 0, text)));
        await(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && !dialogs.contains(w)) {
                    dialogs.add((Dialog) w);
                    Component pane = find(w, c -> c instanceof JOptionPane);
                    message = pane != null ? ((JOptionPane) pane).getMessage() : null;
                    if (!(w instanceof ParamDialog))
                        SwingUtilities.invokeLater(w::dispose);
                }
            return done.getAsBoolean();
        });
    }

    private static void await(BooleanSupplier done) throws Exception
    {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(100))
            assertTrue(System.currentTimeMillis() < end, "timed out");
    }

    private static Component find(Container c, Predicate<Component> test)
    {
        for (Component child : c.getComponents()) {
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
        return dialogs.get(dialogs.size() - 1);
    }

    @Test
    void runStopsAtTheLicenceCheckAndExitEndsTheProgram() throws Exception
    {
        for (String f : new String[] { "books.tpl", "books.xmltype", "books.dtd", "books.xml" })
            Files.copy(Path.of("..", "examples", f), dir.resolve(f));
        Files.writeString(dir.resolve("sellevia.config"), "");
        String tpl = dir.resolve("books.tpl").toString(), xml = dir.resolve("books.xml").toString();
        Path out = dir.resolve("out"), settings = dir.resolve("generator.config");
        boolean[] ended = new boolean[1];
        Thread main = new Thread(() -> ended[0] = new Generator().start(new String[] {
            "-flexdocconfig", dir.resolve("sellevia.config").toString(), "-config", settings.toString(),
            "-template", tpl, "-d", out.toString(), xml }, null));
        main.setDaemon(true);
        main.start();
        await(() -> {
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && f.getTitle().equals("SelleVia/XML Generator"))
                    window = (XmlGenerator) ((AbstractButton) find(f, c -> c instanceof AbstractButton
                        && "Run".equals(((AbstractButton) c).getText()))).getActionListeners()[0];
            return window != null;
        });
        assertEquals(tpl, SwingUtils.getComboText(window.templateBox));
        assertEquals(xml, SwingUtils.getComboText(window.xmlFilesBox));

        press("Run", () -> dialogs.size() == 2 && !window.running);
        assertEquals(MathUtil.labels()[12], dialogs.get(0).getTitle());
        assertEquals("SelleVia/XML Generator", last().getTitle());
        assertFalse(Files.exists(out));

        press("Params...", () -> !dialogs.isEmpty() && last() instanceof ParamDialog);
        JTable params = (JTable) find(last(), c -> c instanceof JTable);
        assertEquals("title", ((PropertyItem) params.getValueAt(0, 0)).getKey());
        SwingUtilities.invokeAndWait(last()::dispose);

        SwingUtilities.invokeAndWait(() -> window.templateBox.setSelectedItem(""));
        press("Run", () -> dialogs.size() == 1 && !window.running);
        assertEquals("No template file specified", message);

        press("Exit", () -> !main.isAlive());
        assertTrue(ended[0]);
        assertTrue(Files.readString(settings).contains("books.tpl"), Files.readString(settings));
    }
}
