/*
 * Checks three parts of the generator context's state in isolation: section variables traced and
 * removed by name prefix; a text sink that writes a line break only when not at a line start and
 * keeps its character count when its writer changes; and undo entries that count as equal by type
 * and depth alone.
 */
package xyz.sellevia.generator;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/**
 * Rules of the generator context's own state: template variables, the text sink, the undo stack.
 */
class GeneratorStateTest
{
    @Test
    void variablesAreRemovedAndTracedByNamePrefix()
    {
        BaseSection section = new BaseSection() {};
        section.setVar("a.x", 1);
        section.setVar("a.y", 2);
        section.setVar("b", 3);

        // Only names starting with "a." are traced, one "name = value" line each.
        assertEquals("a.x = 1\na.y = 2\n", section.traceVars("a."));
        assertEquals(2, section.removeVars("a."));
        assertFalse(section.hasVar("a.x"));
        assertTrue(section.removeVar("b"));
        assertFalse(section.removeVar("b"));
        // A null prefix removes nothing and returns 0.
        assertEquals(0, section.removeVars(null));
    }

    @Test
    void newLineBreaksOnlyOutsideALineStartAndCountsCarryAcrossWriters()
    {
        StringBuffer buf = new StringBuffer();
        TextOutput out = new TextOutput(buf);
        String nl = System.lineSeparator();

        out.write("x");
        out.newLine();
        // The second newLine comes at a line start and writes nothing; the raw text ends with a
        // line break, so the newLine after it writes nothing either.
        out.newLine();
        out.writeRaw("<p>" + nl);
        out.newLine();
        assertEquals("x" + nl + "<p>" + nl, buf.toString());

        StringWriter sw = new StringWriter();
        out.setWriter(new PrintWriter(sw, true));
        out.write("yz");
        out.lineBreak(true);
        assertEquals("yz" + nl, sw.toString());
        // charCount keeps counting across the writer change, so it equals both outputs together.
        assertEquals(buf.length() + sw.toString().length(), out.charCount);
    }

    @Test
    void undoEntriesOfOneKindAndDepthAreTheSameEntry()
    {
        UndoEntry a = new UndoEntry(), b = new UndoEntry(), c = new UndoEntry();
        a.depth = b.depth = c.depth = 2;
        a.type = b.type = 1;
        c.type = 2;
        a.value = "one";
        b.value = "other";

        java.util.Stack stack = new java.util.Stack();
        stack.push(a);
        // Stack.search compares with equals: b differs from a only in value and is found, while c
        // differs in type and gives -1.
        assertTrue(stack.search(b) > 0);
        assertTrue(stack.search(c) < 0);
    }
}
