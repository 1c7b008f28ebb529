/*
 * Checks that a template assembled through its model survives saving and loading, that a saved
 * file altered afterwards is refused, that reading and saving an example template changes only the
 * lines allowed to change, that copied style overrides are independent, and that the template's
 * query context reports its DSM type. The tests that need a document type copy example files from
 * the examples directory beside the working directory into a temporary directory, then register
 * the xmltype extension with the engine's DSM manager before loading the books type.
 */
package xyz.sellevia.element;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateParamContext;
import xyz.sellevia.dsm.DsmManager;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.xml.XmlDocumentType;

/**
 * A template built through the model, as the designer builds it, saved with DocTemplate.save and
 * read back; a file changed after saving fails its checksum.
 */
class DocTemplateTest
{
    /**
     * JUnit gives each test a new empty directory, so copied files and saved templates of one test
     * never reach another.
     */
    @TempDir
    Path dir;

    @Test
    void aSavedTemplateReadsBackAndATamperedOneIsRefused() throws Exception
    {
        // The type configuration and its DTD must both sit in the directory that loadTypeFromFile
        // reads; the source path is relative to the working directory.
        for (String f : new String[] { "books.xmltype", "books.dtd" })
            Files.copy(Path.of("..", "examples", f), dir.resolve(f));
        DocumentEngine engine = new DocumentEngine(new ErrorReporter(),
            dir.resolve("sellevia.config").toString(), null);
        DsmManager types = (DsmManager) engine.getDsmRegistry();
        // Without this entry the manager has no factory for the .xmltype extension and the books
        // type could not be loaded.
        types.addEntry("xmltype", "XML Type Configuration Files (*.xmltype)", XmlDocumentType::new);
        DsmSchema schema = types.loadTypeFromFile("books", dir.toString());

        DocTemplate t = new DocTemplate(engine, schema);
        TemplateParam p = t.createTemplateParam();
        p.getValues().setValueAt(1, "title");
        p.getValues().setValueAt(1024, 2);
        p.getValues().setValueAt(1536, "Books");
        p.load();
        t.getParameters().add(p);
        ForEachElement books = (ForEachElement) t.createElementPrototype(3);
        t.getRootBlock().addElement(books);
        AreaElement row = (AreaElement) t.createElementPrototype(1);
        FlexContainer controls = (FlexContainer) t.createElementPrototype(8);
        row.getArea().addElement(controls);
        books.getHeader().addElement(row);
        DataControl expr = (DataControl) t.createElementPrototype(13);
        expr.getExpression().setPattern("getStringParam(\"title\")");
        controls.insertAt(0, expr);
        File file = dir.resolve("t.tpl").toFile();
        t.save(file);

        DocTemplate back = new DocTemplate(engine);
        // The reading template is built without a schema, so its type must come from the file, as
        // the check of the root entity type shows.
        back.loadFromPath(file.getPath(), null);
        assertEquals("catalog", back.getRootEntityType().getName());
        assertEquals("Books", back.getParameters().find("title").getDefaultValue());
        ForEachElement books2 = (ForEachElement) back.getRootBlock().getChildren().get(0);
        AreaElement row2 = (AreaElement) books2.getHeader().getChildren().get(0);
        FlexContainer controls2 = (FlexContainer) row2.getArea().getChildren().get(0);
        DataControl expr2 = (DataControl) controls2.getElements().get(0);
        assertEquals("getStringParam(\"title\")", expr2.getExpression().getPattern());
        // Loaded elements must answer with the template that read them.
        assertSame(back, expr2.getTemplateContext());

        // Replacing the first '20 with '19 alters the saved text without changing its structure,
        // so only the check on the file's content can reject it; loading must then throw
        // TemplateException.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replaceFirst("'20", "'19"));
        assertThrows(TemplateException.class,
            () -> new DocTemplate(engine).loadFromPath(file.getPath(), null));
    }

    /**
     * What -updatetemplates does to each template once past its SDK check
     * (DocumentEngine.processDirectory): read, back up, save. The example sets root, section and
     * style properties; only the change date, licence type and checksum lines may change.
     */
    @Test
    void aReSavedTemplateKeepsEveryProperty() throws Exception
    {
        for (String f : new String[] { "books.xmltype", "books.dtd", "books.tpl" })
            Files.copy(Path.of("..", "examples", f), dir.resolve(f));
        DocumentEngine engine = new DocumentEngine(new ErrorReporter(),
            dir.resolve("sellevia.config").toString(), null);
        DsmManager types = (DsmManager) engine.getDsmRegistry();
        types.addEntry("xmltype", "XML Type Configuration Files (*.xmltype)", XmlDocumentType::new);
        types.loadTypeFromFile("books", dir.toString());
        File file = dir.resolve("books.tpl").toFile();
        String before = Files.readString(file.toPath());

        DocTemplate t = new DocTemplate(engine);
        t.loadFromFile(file, null);
        // The backup is taken before saving over the file; the next assertion expects books.tpl~1
        // to hold exactly the text read before any change.
        PathUrlUtil.backupFile(file);
        t.save(file);
        assertEquals(before, Files.readString(dir.resolve("books.tpl~1")));
        // The multiline pattern matches each whole line whose key is one of these three entries;
        // blanking those lines in both texts leaves every other line to be compared exactly.
        String changing = "(?m)^(" + TemplateStrings.TEXTS[7] + "|" + TemplateStrings.TEXTS[9]
            + "|" + TemplateStrings.TEXTS[14] + ")=.*$";
        assertEquals(before.replaceAll(changing, ""), Files.readString(file.toPath()).replaceAll(changing, ""));
    }

    /**
     * An output directive takes clones of the style overrides it is given, as the designer hands
     * them over; each clone has an enabling condition of its own.
     */
    @Test
    void copiedOverridesOwnTheirEnablingCondition()
    {
        StyleOverride override = new StyleOverride();
        override.getEnablingCondition().setPattern("true");
        OutputDirective directive = new OutputDirective(null);
        directive.setChildren(Collections.enumeration(List.of(override)));
        // toChildArray hands back a copy, so the pattern change below must not reach the original
        // override.
        StyleOverride copy = directive.toChildArray(new StyleOverride[0])[0];
        copy.getEnablingCondition().setPattern("false");
        assertEquals("true", override.getEnablingCondition().getPattern());
        // The copied condition's parent is the copy itself, not the override it was taken from.
        assertSame(copy, copy.getEnablingCondition().getParent());
    }

    /** The context of a template's queries answers with the template's DSM type. */
    @Test
    void theQueryContextGivesTheTemplatesDsmType() throws Exception
    {
        for (String f : new String[] { "books.xmltype", "books.dtd" })
            Files.copy(Path.of("..", "examples", f), dir.resolve(f));
        DocumentEngine engine = new DocumentEngine(new ErrorReporter(),
            dir.resolve("sellevia.config").toString(), null);
        DsmManager types = (DsmManager) engine.getDsmRegistry();
        types.addEntry("xmltype", "XML Type Configuration Files (*.xmltype)", XmlDocumentType::new);
        DocTemplate t = new DocTemplate(engine, types.loadTypeFromFile("books", dir.toString()));

        TemplateParamContext context = (TemplateParamContext) t.getQueryContext().currentContext();
        // The lookup runs on another thread and fails after five seconds, so a lookup that never
        // returns fails the test instead of hanging it.
        assertSame(t.getDsmType(), assertTimeoutPreemptively(Duration.ofSeconds(5), context::getDsmType));
    }
}
