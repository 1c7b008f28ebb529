package xyz.sellevia.xml;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.HyperKey;
import xyz.sellevia.element.HyperTarget;
import xyz.sellevia.element.TemplateElement;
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
        // settings that fail to load before any template is known
        assertFalse(start("-nodialog", "-flexdocconfig", dir.toString(), "-format", "HTML",
            dir.resolve("books.xml").toString()));
        assertTrue(out.contains("Cannot open template: null") && out.contains("GENERATION FAILED"), out);
    }

    /**
     * Behind the licence check (Tools.classify answering kind 7 gives the template permission 2)
     * the example writes its document: the title parameter, the catalogue's name and one table
     * row per book in document order, in the markup and encoding the options ask for (a character
     * beyond the BMP as itself or one reference to its code point); a catalogue without books gets
     * no table.
     */
    @Test
    void behindTheLicenceCheckTheExampleWritesItsDocument() throws Exception
    {
        String[] common = example("HTML");
        Path empty = Files.writeString(dir.resolve("empty.xml"), "<catalog name=\"Empty Shelf \uD834\uDD1E\"/>");
        startBehind(concat(common, "-p:title=Books \uD834\uDD1E", "-o:html.output.markup=xhtml1",
            "-o:html.output.encoding=US-ASCII", "-d", dir.resolve("a").toString(),
            dir.resolve("books.xml").toString()));
        String html = Files.readString(dir.resolve("a/books.html"), StandardCharsets.US_ASCII);
        startBehind(concat(common, "-d", dir.resolve("b").toString(), empty.toString()));
        String none = Files.readString(dir.resolve("b/books.html"));
        assertTrue(html.startsWith("<?xml version=\"1.0\" encoding=\"US-ASCII\"?>"), html);
        assertTrue(html.contains("charset=US-ASCII\"/>"), html);
        assertEquals(BOOK_ROWS, rows(html, "<tr>(.*?)</tr>", "<td>(.*?)</td>"));
        assertTrue(text(html).startsWith("Books &#119070; Catalogue: Library Title"), text(html));
        assertEquals("Book Catalogue Catalogue: Empty Shelf \uD834\uDD1E", text(none));
        assertTrue(Files.readString(dir.resolve("a/stylesheet.css")).contains("table.a1 {"));
    }

    /**
     * Behind the licence check the example in RTF: the same text, read back by RTFEditorKit, the
     * book table as an RTF table of one row a book, the A4 page and its margins in twips; a
     * hyper-target on the book iteration gives a bookmark unless rtf.hypertext.bookmarks is off.
     * The data's characters are escaped: non-ASCII, braces and backslashes read back as written.
     */
    @Test
    void behindTheLicenceCheckTheExampleWritesRtf() throws Exception
    {
        String[] common = example("RTF");
        DocumentEngine engine = new DocumentEngine(new ErrorReporter(), common[2], null);
        XMLTypeProvider.registerDefaults(engine);
        DocTemplate template = new DocTemplate(engine);
        template.loadFromPath(common[4], null);
        HyperTarget target = template.createHyperTarget();
        target.setTargets(new HyperKey[] { new HyperKey("contextElement.id") });
        ((TemplateElement) template.getRootBlock().getChildren().get(2)).setTargets(new ArrayList<>(List.of(target)));
        template.save(new File(common[4]));
        String xml = dir.resolve("books.xml").toString();
        startBehind(concat(common, "-d", dir.resolve("a").toString(), xml));
        Path shop = Files.writeString(dir.resolve("shop.xml"), "<catalog name=\"Corner Shop &amp; Caf\u00e9 {\\}\">"
            + "<book><title>\u00dcber B\u00e4ume</title><author>J\u00fcrgen M\u00fcller</author><price>9</price></book>"
            + "<book><title>Tags &lt;and&gt; Trees</title><author>Al</author><price>1</price></book></catalog>");
        startBehind(concat(common, "-o:rtf.hypertext.bookmarks=false", "-d", dir.resolve("b").toString(), shop.toString()));
        String rtf = Files.readString(dir.resolve("a/books.rtf"));

        DefaultStyledDocument doc = new DefaultStyledDocument();
        new RTFEditorKit().read(new StringReader(rtf), doc, 0);
        assertEquals("Book Catalogue Catalogue: Library TitleAuthorPriceXML in PracticeAnn Smith29.90"
            + "Schemas ExplainedBob Jones35.00", doc.getText(0, doc.getLength()).replaceAll("\\s+", " ").trim());
        assertEquals(BOOK_ROWS, rows(rtf, "\\\\trowd(.*?)\\\\row", "\\{([^{}]*)\\}\\\\cell"));
        assertTrue(rtf.contains("\\paperw11908\\paperh16833\\margl849\\margr849\\margt1137\\margb1137"), rtf);
        assertTrue(rtf.contains("{\\*\\bkmkstart "), rtf);
        String other = Files.readString(dir.resolve("b/books.rtf"));
        assertFalse(other.contains("bkmk"));
        assertTrue(other.chars().allMatch(c -> c < 128), other);
        doc = new DefaultStyledDocument();
        new RTFEditorKit().read(new StringReader(other), doc, 0);
        assertEquals("Book Catalogue Catalogue: Corner Shop & Caf\u00e9 {\\} TitleAuthorPrice\u00dcber B\u00e4umeJ\u00fcrgen M\u00fcller9"
            + "Tags <and> TreesAl1", doc.getText(0, doc.getLength()).replaceAll("\\s+", " ").trim());
    }

    /**
     * Behind the licence check the example in plain text: a line a paragraph and a table row, the
     * cells apart by a space, in the encoding txt.encoding names; a full device fails the run.
     */
    @Test
    void behindTheLicenceCheckTheExampleWritesText() throws Exception
    {
        String[] common = example("TXT");
        startBehind(concat(common, "-p:title=B\u00fccher", "-o:txt.encoding=ISO-8859-1",
            "-d", dir.resolve("a").toString(), dir.resolve("books.xml").toString()));
        assertEquals(String.join(System.lineSeparator(), "B\u00fccher", "Catalogue:  Library",
            "Title Author Price", "XML in Practice Ann Smith 29.90", "Schemas Explained Bob Jones 35.00"),
            Files.readString(dir.resolve("a/books.txt"), StandardCharsets.ISO_8859_1));

        // a document that a full device refuses fails the run
        Path full = Files.createDirectories(dir.resolve("full"));
        Files.createSymbolicLink(full.resolve("books.txt"), Path.of("/dev/full"));
        try (MockedStatic<Tools> tools = mockStatic(Tools.class, CALLS_REAL_METHODS)) {
            tools.when(() -> Tools.classify(anyInt())).thenReturn(7);
            assertFalse(start(concat(common, "-d", full.toString(),
                dir.resolve("books.xml").toString())));
        }
        assertTrue(out.contains("Error writing " + full.resolve("books.txt"))
            && out.contains("GENERATION FAILED"), out);
    }

    private static final List<String> BOOK_ROWS = List.of("Title|Author|Price",
        "XML in Practice|Ann Smith|29.90", "Schemas Explained|Bob Jones|35.00");

    /** Copies the example into dir and returns the arguments that run its template in the format. */
    private String[] example(String format) throws IOException
    {
        for (String f : new String[] { "books.tpl", "books.xmltype", "books.dtd", "books.xml" })
            Files.copy(Path.of("..", "examples", f), dir.resolve(f));
        return new String[] { "-nodialog", "-flexdocconfig", dir.resolve("sellevia.config").toString(),
            "-template", dir.resolve("books.tpl").toString(), "-format", format };
    }

    /** Starts the generator behind the licence check: Tools.classify answering kind 7 gives the
     * template permission 2. */
    private void startBehind(String[] args)
    {
        try (MockedStatic<Tools> tools = mockStatic(Tools.class, CALLS_REAL_METHODS)) {
            tools.when(() -> Tools.classify(anyInt())).thenReturn(7);
            assertTrue(start(args), out);
        }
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

    /** The table's rows (row pattern), the text of each cell (cell pattern) joined by '|'. */
    private static List<String> rows(String document, String rowPattern, String cellPattern)
    {
        List<String> rows = new ArrayList<>();
        Matcher row = Pattern.compile(rowPattern).matcher(document);
        while (row.find()) {
            List<String> cells = new ArrayList<>();
            Matcher cell = Pattern.compile(cellPattern).matcher(row.group(1));
            while (cell.find())
                cells.add(cell.group(1).replaceAll("<[^>]*>", "").trim());
            rows.add(String.join("|", cells));
        }
        return rows;
    }
}
