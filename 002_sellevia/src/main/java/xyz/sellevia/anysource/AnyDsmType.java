/*
 * Describes the "any" data source type through a static key, a display name and a defaults sink
 * that points at a documentation resource. initialize must run before createDocument, because the
 * root of the new document takes elementType from it. initialize also creates the one custom
 * element type that every AnyElement reports.
 */
package xyz.sellevia.anysource;

import xyz.sellevia.api.dsm.AbstractDSMType;
import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMTypeDescriptor;
import xyz.sellevia.api.dsm.DSMElementType;
import xyz.sellevia.api.generator.ProgressIndicator;
import xyz.sellevia.api.util.DocumentSink;

/**
 * describes the "any" Data Source type
 */
public final class AnyDsmType extends AbstractDSMType {
  public static String getTypeKey() {return "#any";}
  public static String getDisplayName() {return "Any Data Source";}
  public static DocumentSink getDefaults() {
    DocumentSink defaults = new DocumentSink();
    defaults.put("doc.url", "res:/xyz/sellevia/resources/doc/refs/any_model_type.htm");
    return defaults;
  }

  DSMElementType elementType;
  CustomElementType customType;
  private AnyDsm dsm = null;

  // DSMType API ......................................................

  @Override
  public final void initialize(DSMTypeDescriptor manifest) {
    elementType = manifest.getElementType();
    customType = new CustomElementType();
  }

  @Override
  public final String getDefaultRootName() {return elementType.getDisplayName();}

  @Override
  public final DSMElementType[] getElementTypes() {
    return new DSMElementType[] {customType};
  }


  // the document is created once and reused
  @Override
  public final DSM createDocument(Object[] data, ProgressIndicator monitor) {
    // Lazily builds one AnyDsm for this type instance and returns that same document on every
    // later call; data and monitor are not read.
    if (dsm == null) dsm = new AnyDsm(this);
    return dsm;
  }

}
