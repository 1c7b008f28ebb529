/*
 * Drives TextLayout on a TextDocument of the TXT format, with the generator's private context sent
 * into a StringBuffer so every write can be compared. Expected strings use System.lineSeparator,
 * so they hold on any platform.
 */
package xyz.sellevia.txt;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.generator.AbstractGenerator;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;

/**
 * The plain-text writer: special characters to ASCII, indented continuation lines, the 80-column
 * rule and the blank lines of a vertical gap.
 */
class TextLayoutTest
{
    @Test
    void textIsConvertedIndentedAndRuled(@TempDir Path dir) throws Exception
    {
        DocumentEngine engine = new DocumentEngine(new ErrorReporter(), dir.resolve("sellevia.config").toString(), null);
        TextGenerator format = (TextGenerator) engine.createOutputFormat("TXT");
        format.loadOptions(new DocumentSink(), null, dir.toString());
        TextDocument doc = (TextDocument) format.createGenerator();
        TextLayout layout = new TextLayout(doc);
        Field f = AbstractGenerator.class.getDeclaredField("state");
        f.setAccessible(true);
        GeneratorContext state = (GeneratorContext) f.get(doc);
        StringBuffer out = new StringBuffer();
        state.setStringBuffer(out);
        String nl = System.lineSeparator();

        // Curly quotes become straight ones, the ellipsis becomes three dots, ©®™ become
        // (C)(R)(TM), the bullet becomes * and the no-break space a plain space.
        assertEquals("\"a\" 'b'... (C)(R)(TM) * x", layout.toAscii("\u201ca\u201d \u2018b\u2019\u2026 \u00a9\u00ae\u2122 \u2022\u00a0x"));

        layout.addIndentPoints(20);
        layout.addIndentChars(2);
        layout.writeLines(state, "x\ny");
        // The 20-point and 2-character indents together give four spaces, applied to the
        // continuation line y but not to the first line.
        assertEquals("x" + nl + "    y", out.toString());

        out.setLength(0);
        layout.reserveGap(25);
        layout.reserveGap(12);
        layout.flushGap(state);
        layout.flushGap(state);
        layout.writeRule(state);
        // Two line separators in all from both gaps, then the rule: 4 indent spaces plus 76 dashes
        // make 80 columns.
        assertEquals(nl + nl + "    " + "-".repeat(76), out.toString());
        // the text after a rule starts a line of its own
        layout.endIndent(state);
        layout.ensureIndent(state);
        state.writeText("x");
        assertEquals(nl + nl + "    " + "-".repeat(76) + nl + "    x", out.toString());
    }
}
