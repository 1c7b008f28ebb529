/*
 * Tests the RTF writer twice: a tiny document written by hand into a buffer and read back with
 * Swing's RTFEditorKit, and a command-line run on the books example with one cell disabled. The
 * second test mocks Tools.classify during the run, then counts the cells in books.rtf.
 */
package xyz.sellevia.rtf;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import java.awt.Color;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.rtf.RTFEditorKit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

import xyz.sellevia.dsm.DsmManager;
import xyz.sellevia.element.AreaElement;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.FlexContainer;
import xyz.sellevia.element.RepeatingSection;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.generator.AbstractGenerator;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.util.Tools;
import xyz.sellevia.xml.Generator;
import xyz.sellevia.xml.XmlDocumentType;

/**
 * The font and color tables and the text escaping of the RTF writer make a document that an RTF
 * reader takes in with the text, font and color; a table row writes the cells it shows.
 */
class RtfWriterTest
{
    @Test
    void tablesAndEscapedTextReadBackWithRTFEditorKit(@TempDir Path dir) throws Exception
    {
        DocumentEngine engine = new DocumentEngine(new ErrorReporter(), dir.resolve("sellevia.config").toString(), null);
        RtfDocument generator = (RtfDocument) engine.createOutputFormat("RTF").createGenerator();
        RtfWriter writer = new RtfWriter(generator);
        // The context is private in AbstractGenerator; setStringBuffer sends the writes below into
        // rtf.
        Field f = AbstractGenerator.class.getDeclaredField("state");
        f.setAccessible(true);
        GeneratorContext state = (GeneratorContext) f.get(generator);
        StringBuffer rtf = new StringBuffer();
        state.setStringBuffer(rtf);

        // Arial is expected at index 0; Courier New gets a reference of its own, and the same
        // colour asked for twice gives the same reference.
        assertEquals("\\f0", writer.fontReference("Arial"));
        String font = writer.fontReference("Courier New");
        String color = writer.colorReference(new Color(200, 10, 20));
        assertEquals(color, writer.colorReference(new Color(200, 10, 20)));
        String text = "a{b}\\c \u00e9\u00a0";
        // Worked example: braces and the backslash each get a backslash, é becomes the control
        // word u233 with a ? fallback, the no-break space becomes \~, and the escape character
        // before x is dropped.
        assertEquals("a\\{b\\}\\\\c \\u233?\\~x", RtfGenerator.escapeHidden(text + "\u001bx"));

        // Header, font table, colour table, then one group using both references; the final }}
        // closes that group and the document.
        state.writeRaw("{\\rtf1\\ansi\\deff0");
        writer.fontTable.writeFontTable(state);
        writer.colorTable.writeTable(state);
        state.writeRaw("{" + font + "\\cf" + color + " " + RtfGenerator.escapeHidden(text) + "\\par}}");

        DefaultStyledDocument doc = new DefaultStyledDocument();
        new RTFEditorKit().read(new StringReader(rtf.toString()), doc, 0);
        // The paragraph end adds newlines to the Swing text, so they are removed before comparing.
        assertEquals(text, doc.getText(0, doc.getLength()).replace("\n", ""));
        AttributeSet attrs = doc.getCharacterElement(0).getAttributes();
        assertEquals("Courier New", StyleConstants.getFontFamily(attrs));
        assertEquals(new Color(200, 10, 20), StyleConstants.getForeground(attrs));
    }

    /**
     * The example's book rows with the author cell hidden by its condition: behind the licence
     * check each row is written with the cells left, in order.
     */
    @Test
    void aRowWithAHiddenCellKeepsItsOtherCells(@TempDir Path dir) throws Exception
    {
        // Resolved against the working directory, so an examples folder must sit beside the module
        // folder.
        for (String f : new String[] { "books.tpl", "books.xmltype", "books.dtd", "books.xml" })
            Files.copy(Path.of("..", "examples", f), dir.resolve(f));
        String config = dir.resolve("sellevia.config").toString();
        DocumentEngine engine = new DocumentEngine(new ErrorReporter(), config, null);
        ((DsmManager) engine.getDsmRegistry()).addEntry("xmltype", "XML Type Configuration Files (*.xmltype)",
            XmlDocumentType::new);
        File tpl = dir.resolve("books.tpl").toFile();
        DocTemplate t = new DocTemplate(engine);
        t.loadFromPath(tpl.getPath(), null);
        // Index 2 of the root block and the first child of the body group and of the area follow
        // the layout of books.tpl; a changed example breaks these casts.
        RepeatingSection books = (RepeatingSection) t.getRootBlock().getChildren().get(2);
        AreaElement row = (AreaElement) books.getBodyGroup().getChildren().get(0);
        FlexContainer cells = (FlexContainer) row.getArea().getChildren().get(0);
        ((TemplateElement) cells.getElements().get(1)).getEnablingCondition().setPattern("false");
        t.save(tpl);

        try (MockedStatic<Tools> tools = mockStatic(Tools.class, CALLS_REAL_METHODS)) {
            // Inside this block Tools.classify returns 7 for any argument, while other Tools
            // methods run their real code; the mock ends with the block.
            tools.when(() -> Tools.classify(anyInt())).thenReturn(7);
            assertTrue(new Generator().start(new String[] { "-nodialog", "-flexdocconfig", config,
                "-template", tpl.getPath(), "-format", "RTF", "-d", dir.toString(),
                dir.resolve("books.xml").toString() }, null));
        }
        String rtf = Files.readString(dir.resolve("books.rtf"));
        // A split with limit -1 keeps trailing parts, so parts minus one counts the cell closings:
        // 3 header cells plus 2 cells in each of 2 book rows gives 7.
        assertEquals(7, rtf.split("\\\\cell\\}", -1).length - 1, rtf);
        DefaultStyledDocument doc = new DefaultStyledDocument();
        new RTFEditorKit().read(new StringReader(rtf), doc, 0);
        assertEquals("Book Catalogue Catalogue: Library TitleAuthorPriceXML in Practice29.90Schemas Explained35.00",
            doc.getText(0, doc.getLength()).replaceAll("\\s+", " ").trim());
    }
}
