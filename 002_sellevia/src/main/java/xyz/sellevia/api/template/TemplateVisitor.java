package xyz.sellevia.api.template;

import java.util.Iterator;

import xyz.sellevia.api.util.DocumentSink;

/**
 * Entries are added and removed per document sink and scope name.
 */
public interface TemplateVisitor
{
	public Iterator getEntries();

	public void addEntry(DocumentSink sink, String scopeName);
	public void removeEntry(DocumentSink sink, String scopeName);
}
