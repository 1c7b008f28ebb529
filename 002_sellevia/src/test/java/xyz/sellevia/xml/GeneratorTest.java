package xyz.sellevia.xml;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.util.Tools;

/**
 * The console generator on the README example: unlicensed, every template has permission 0, so the
 * run loads the template and stops at AbstractGenerator.initTemplate with the template's own
 * licence message.
 */
class GeneratorTest
{
    @TempDir
    Path dir;

    private String out;

    private boolean start(String... args)
    {
        PrintStream stdout = System.out;
        String headless = System.getProperty("java.awt.headless");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            return new Generator().start(args, null);
        } finally {
            System.setOut(stdout);
            if (headless == null) System.clearProperty("java.awt.headless");
            else System.setProperty("java.awt.headless", headless);
            out = buf.toString();
        }
    }

    @Test
    void theExampleStopsAtTheLicenceCheckOfItsTemplate() throws Exception
    {
        for (String f : new String[] { "books.tpl", "books.xmltype", "books.dtd", "books.xml" })
            Files.copy(Path.of("..", "examples", f), dir.resolve(f));
        String config = dir.resolve("sellevia.config").toString();
        String tpl = dir.resolve("books.tpl").toString();
        Path outDir = dir.resolve("out");

        DocumentEngine engine = new DocumentEngine(new ErrorReporter(), config, null);
        XMLTypeProvider.registerDefaults(engine);
        DocTemplate template = new DocTemplate(engine);
        template.loadFromPath(tpl, null);
        assertEquals(0, template.getPermission());
        String licence = template.buildErrorMessage(null, false).split("\n")[0];

        Path args = Files.writeString(dir.resolve("args.txt"),
            "-nodialog -flexdocconfig '" + config + "'\n-template '" + tpl + "'");
        for (String format : new String[] { "HTML", "RTF", "TXT" }) {
            assertFalse(start("@" + args, "-format", format, "-p:title=My Books", "-bogus",
                "-d", outDir.toString(), dir.resolve("books.xml").toString()), format);
            assertTrue(out.contains("[WARNING] Unknown option name '-bogus'"), out);
            assertTrue(out.contains(licence) && out.contains("GENERATION FAILED"), out);
            assertFalse(Files.exists(outDir), format);
        }

        String missing = dir.resolve("missing.tpl").toString();
        assertFalse(start("-nodialog", "-flexdocconfig", config, "-template", missing,
            "-format", "HTML", dir.resolve("books.xml").toString()));
        assertTrue(out.contains("Cannot open template: " + missing), out);
        assertTrue(out.contains("GENERATION FAILED"), out);
    }

    /**
     * Behind the licence check (Tools.classify answering kind 7 gives the template permission 2)
     * the example writes its document: the title parameter, the catalogue's name and one table
     * row per book in document order, in the markup and encoding the options ask for; a catalogue
     * without books gets no table.
     */
    @Test
    void behindTheLicenceCheckTheExampleWritesItsDocument() throws Exception
    {
        for (String f : new String[] { "books.tpl", "books.xmltype", "books.dtd", "books.xml" })
            Files.copy(Path.of("..", "examples", f), dir.resolve(f));
        Path empty = Files.writeString(dir.resolve("empty.xml"), "<catalog name=\"Empty Shelf\"/>");
        String[] common = { "-nodialog", "-flexdocconfig", dir.resolve("sellevia.config").toString(),
            "-template", dir.resolve("books.tpl").toString(), "-format", "HTML" };
        String html, none;
        try (MockedStatic<Tools> tools = mockStatic(Tools.class, CALLS_REAL_METHODS)) {
            tools.when(() -> Tools.classify(anyInt())).thenReturn(7);
            assertTrue(start(concat(common, "-p:title=Books", "-o:html.output.markup=xhtml1",
                "-o:html.output.encoding=US-ASCII", "-d", dir.resolve("a").toString(),
                dir.resolve("books.xml").toString())), out);
            html = Files.readString(dir.resolve("a/books.html"), StandardCharsets.US_ASCII);
            assertTrue(start(concat(common, "-d", dir.resolve("b").toString(), empty.toString())), out);
            none = Files.readString(dir.resolve("b/books.html"));
        }
        assertTrue(html.startsWith("<?xml version=\"1.0\" encoding=\"US-ASCII\"?>"), html);
        assertTrue(html.contains("charset=US-ASCII\"/>"), html);
        assertEquals(List.of("Title|Author|Price", "XML in Practice|Ann Smith|29.90",
            "Schemas Explained|Bob Jones|35.00"), rows(html));
        assertTrue(text(html).startsWith("Books Catalogue: Library Title"), text(html));
        assertEquals("Book Catalogue Catalogue: Empty Shelf", text(none));
        assertTrue(Files.readString(dir.resolve("a/stylesheet.css")).contains("table.a1 {"));
    }

    private static String[] concat(String[] a, String... b)
    {
        List<String> all = new ArrayList<>(List.of(a));
        all.addAll(List.of(b));
        return all.toArray(new String[0]);
    }

    /** The text of the document's body, tags dropped and blanks joined. */
    private static String text(String html)
    {
        String body = html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>"));
        return body.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    /** The table's rows, the text of each cell joined by '|'. */
    private static List<String> rows(String html)
    {
        List<String> rows = new ArrayList<>();
        Matcher row = Pattern.compile("<tr>(.*?)</tr>").matcher(html);
        while (row.find()) {
            List<String> cells = new ArrayList<>();
            Matcher cell = Pattern.compile("<td>(.*?)</td>").matcher(row.group(1));
            while (cell.find())
                cells.add(cell.group(1).replaceAll("<[^>]*>", "").trim());
            rows.add(String.join("|", cells));
        }
        return rows;
    }
}
