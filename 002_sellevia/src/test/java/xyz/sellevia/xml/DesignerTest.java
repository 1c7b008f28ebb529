package xyz.sellevia.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;

/**
 * Designer.main's command-line paths, which end with System.exit, run in a JVM of their own.
 */
class DesignerTest
{
    @TempDir
    Path dir;

    private String designer(int exitCode, String... args) throws Exception
    {
        List<String> command = new ArrayList<>(List.of(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), Designer.class.getName()));
        command.addAll(List.of(args));
        Path log = dir.resolve("designer.log");
        Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
            .redirectOutput(log.toFile()).start();
        if (!p.waitFor(60, TimeUnit.SECONDS))
            p.destroyForcibly();
        String out = Files.readString(log);
        Files.delete(log);
        assertEquals(exitCode, p.exitValue(), out);
        return out;
    }

    @Test
    void helpListsTheOptionsAndAnUnknownOptionFails() throws Exception
    {
        String help = designer(0, "-help");
        for (String option : new String[] { "-flexdocconfig", "-config", "-license", "-xmltype",
                "-xmlconfig", "-defaultcatalog", "-M", "-m:", "-updatetemplates", "-r", "-?" })
            assertTrue(help.contains(option), option);
        assertEquals(help, designer(0, "-?"));
        assertTrue(designer(1, "-bogus").contains("Error: Unknown option name '-bogus'"));
    }

    /** Unlicensed, processDirectory's SDK status check aborts the update before any file is read. */
    @Test
    void updateTemplatesStopsAtTheSdkStatusAndLeavesTheFiles() throws Exception
    {
        Path folder = Files.createDirectories(dir.resolve("templates/sub"));
        for (String f : new String[] { "books.xmltype", "books.dtd" })
            Files.copy(Path.of("..", "examples", f), dir.resolve(f));
        String config = dir.resolve("sellevia.config").toString();
        DocumentEngine engine = new DocumentEngine(new ErrorReporter(), config, null);
        XMLTypeProvider.registerDefaults(engine);
        DocTemplate template = new DocTemplate(engine);
        template.loadFromPath(Path.of("..", "examples", "books.tpl").toString(), null);
        template.save(dir.resolve("templates/a.tpl").toFile());
        Files.copy(dir.resolve("templates/a.tpl"), folder.resolve("b.tpl"));
        Files.writeString(dir.resolve("templates/broken.tpl"), "not a template");
        Map<Path, String> before = files(dir.resolve("templates"));

        String out = designer(0, "-flexdocconfig", config, "-updatetemplates", "templates", "-r");
        assertTrue(out.contains("Updating templates:\n"), out);
        assertTrue(out.endsWith("\n0 template(s) updated\n"), out);
        assertEquals(before, files(dir.resolve("templates")));
        new DocTemplate(engine).loadFromPath(folder.resolve("b.tpl").toString(), null);
    }

    private static Map<Path, String> files(Path folder) throws Exception
    {
        Map<Path, String> files = new TreeMap<>();
        try (Stream<Path> all = Files.walk(folder)) {
            for (Path f : (Iterable<Path>) all.filter(Files::isRegularFile)::iterator)
                files.put(f, Files.readString(f));
        }
        return files;
    }
}
