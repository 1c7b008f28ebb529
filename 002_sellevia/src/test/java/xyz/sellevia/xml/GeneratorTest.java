package xyz.sellevia.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;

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
}
