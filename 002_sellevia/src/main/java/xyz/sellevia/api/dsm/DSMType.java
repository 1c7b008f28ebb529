/*
 * Declares a document model driver type: initialisation from a descriptor, its element types,
 * document creation with progress reporting, image support, and translation between schema type
 * codes and Java classes.
 */
package xyz.sellevia.api.dsm;

import xyz.sellevia.api.generator.ProgressIndicator;

public interface DSMType {

  Class selfClass = DSMType.class;

  void initialize(DSMTypeDescriptor self) throws DSMException;

  String getDefaultRootName();

  DSMElementType[] getElementTypes();

  boolean isVersioned();

  Class[] getSupportedClasses(Class customElementClass);

  DSM createDocument(Object[] params, ProgressIndicator progressIndicator);

  DSMImageProvider getImageProvider();

  boolean isImageProvider(String name);

  Class getJavaClass(int typeCode);

  int getTypeCode(Class javaClass);
}
