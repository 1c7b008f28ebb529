/*
 * Presents the DSM type of a schema scope as an element with the fixed name "DSM Type", whose
 * display name quotes the scope definition's name and whose documentation serves as its relation
 * text. Its members and written cross-references come from the scope's element types that are not
 * local. It is a type element that accepts and resolves no generator element, and it treats every
 * other non-primary element as its child type.
 */
package xyz.sellevia.dsm;

import java.util.List;

import xyz.sellevia.generator.GenElement;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.StringUtil;

/**
 * Element that represents the DSM type of a scope.
 */
public final class DsmTypeElement extends Element2
{
    public DsmTypeElement(DsmSchema dsmType, int index)
    {
        super(dsmType, index);

        this.name = "DSM Type";
        // The global name is the fixed name, so compareGlobalName sorts this element as "DSM
        // Type".
        this.globalName = name;
    }

    public final String buildDisplayName(boolean compressed)
    {
        return StringUtil.formatMessage("DSM Type \"%1%\"", scope.definition.getName());
    }

    public final String describeRelation(Element2 self, Element2 anchor)
    {
        return scope.definition.getDocumentation();
    }

    public final boolean isContainer()
    {
        // It counts as a container only when the scope has at least one element type.
        return (scope.getElementTypeCount() > 0);
    }

    public final List getMembersFiltered(boolean scoped, boolean reversed)
    {
        return scope.getNonLocalTypes(reversed);
    }

    public final boolean isTypeElement()
    {
        return true;
    }

    final boolean accepts(GenElement elem)
    {
        return false;
    }

    public final Element2 resolve(GenElement elem)
    {
        return null;
    }

    public final boolean hasChildType(Element2 elem)
    {
        // elem must not be null, and this element is excluded by identity.
        return (elem != this && !elem.isPrimary());
    }

    public final boolean isCoveredBy(Element2 elem)
    {
        return (elem != this && !elem.isPrimary());
    }

    public final void writeContent(IntHashMap xrefTable, boolean fullName)
    {
        // Content and body write the same entries.
        writeBody(xrefTable, fullName);
    }

    public final void writeBody(IntHashMap xrefTable, boolean fullName)
    {
        SchemaElementType[] elementTypes = scope.getElementTypes();

        for (int i = 0, n = elementTypes.length; i < n; i++)
        {
            SchemaElementType elem = elementTypes[i];

            // Local types are skipped; each other type goes into the table keyed by its own index.
            if (!elem.isLocal())
            {
                xrefTable.put(elem.index, elem);
            }
        }
    }
}
