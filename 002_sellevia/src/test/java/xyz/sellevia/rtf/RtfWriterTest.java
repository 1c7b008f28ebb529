package xyz.sellevia.rtf;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.rtf.RTFEditorKit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.sellevia.generator.AbstractGenerator;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;

/**
 * The font and color tables and the text escaping of the RTF writer make a document that an RTF
 * reader takes in with the text, font and color.
 */
class RtfWriterTest
{
    @Test
    void tablesAndEscapedTextReadBackWithRTFEditorKit(@TempDir Path dir) throws Exception
    {
        DocumentEngine engine = new DocumentEngine(new ErrorReporter(), dir.resolve("sellevia.config").toString(), null);
        RtfDocument generator = (RtfDocument) engine.createOutputFormat("RTF").createGenerator();
        RtfWriter writer = new RtfWriter(generator);
        Field f = AbstractGenerator.class.getDeclaredField("state");
        f.setAccessible(true);
        GeneratorContext state = (GeneratorContext) f.get(generator);
        StringBuffer rtf = new StringBuffer();
        state.setStringBuffer(rtf);

        assertEquals("\\f0", writer.fontReference("Arial"));
        String font = writer.fontReference("Courier New");
        String color = writer.colorReference(new Color(200, 10, 20));
        assertEquals(color, writer.colorReference(new Color(200, 10, 20)));
        String text = "a{b}\\c \u00e9\u00a0";
        assertEquals("a\\{b\\}\\\\c \\u233?\\~x", RtfGenerator.escapeHidden(text + "\u001bx"));

        state.writeRaw("{\\rtf1\\ansi\\deff0");
        writer.fontTable.writeFontTable(state);
        writer.colorTable.writeTable(state);
        state.writeRaw("{" + font + "\\cf" + color + " " + RtfGenerator.escapeHidden(text) + "\\par}}");

        DefaultStyledDocument doc = new DefaultStyledDocument();
        new RTFEditorKit().read(new StringReader(rtf.toString()), doc, 0);
        assertEquals(text, doc.getText(0, doc.getLength()).replace("\n", ""));
        AttributeSet attrs = doc.getCharacterElement(0).getAttributes();
        assertEquals("Courier New", StyleConstants.getFontFamily(attrs));
        assertEquals(new Color(200, 10, 20), StyleConstants.getForeground(attrs));
    }
}
