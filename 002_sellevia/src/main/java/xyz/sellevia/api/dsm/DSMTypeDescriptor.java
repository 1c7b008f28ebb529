/*
 * Describes a type by id, documentation, settings, URL, element type and query context;
 * descriptors are also comparable to one another.
 */
package xyz.sellevia.api.dsm;

import java.io.IOException;
import java.net.URL;

import xyz.sellevia.api.QueryContext;
import xyz.sellevia.api.util.DocumentSink;

public interface DSMTypeDescriptor extends Comparable, NamedItem {

  String getId();

  String getDocumentation();

  DocumentSink getSettings();

  URL getUrl();

  void setUrl(URL url) throws IOException;

  DSMElementType getElementType();

  QueryContext getContext();

}
